/*
 * Static helpers for file and stream I/O: copying streams, reading and writing text files,
 * concatenating files, zipping one file, serializing one object to a file and loading classpath
 * resources. The safeClose overloads close a reader, writer or stream, swallow any error and
 * return null. This lets a finally block close a variable and clear it in one assignment.
 * readInputStream and mergeFiles build on copyToOutputStream. mergeFiles, saveObject and
 * loadObject report failures through JLogUtils.i, while writeLines and readLines print the stack
 * trace and carry on.
 */
package evbevik.jcommon.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JIOUtils {
	/**
	 * Tag passed to JLogUtils.i by every logging call in this class.
	 */
	private static String TAG = "JIOUtils";
	
	public static boolean ensureFileParentPath(String filePath) {
		File folderFile = new File(filePath).getParentFile();
		// A plain name has no parent: it lies in the current directory, which exists. If the
		// parent already exists it must be a directory; otherwise mkdirs creates the whole missing
		// chain and returns false if it could not.
		return folderFile == null || (folderFile.exists() ? folderFile.isDirectory() : folderFile.mkdirs());
	}
	
	/**
	 * Closes r when it is not null and ignores any exception from close. The result is always null
	 * and has the argument's type, so callers can write reader = safeClose(reader).
	 */
	public static <T extends Reader> T safeClose(T r) {
		if (r != null) {
			try {
				r.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	public static <T extends Writer> T safeClose(T r) {
		if (r != null) {
			try {
				r.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	public static <T extends InputStream> T safeClose(T is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	public static <T extends OutputStream> T safeClose(T os) {
		if (os != null) {
			try {
				os.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Drains input to end of stream into memory and returns the bytes. The caller still owns
	 * closing input.
	 */
	public static byte[] readInputStream(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copyToOutputStream(input, output);
		return output.toByteArray();
	}

	/**
	 * Copies 4096 bytes at a time until read returns -1, then returns the total. It neither
	 * flushes nor closes either stream. The total is an int, so it wraps once more than
	 * Integer.MAX_VALUE bytes are copied.
	 */
	public static int copyToOutputStream(InputStream input, OutputStream output) throws IOException {
		int length = 0;
		byte[] buf = new byte[4096];
		int times = 0;
		while (true) {
			int readCount = input.read(buf);
			times++;
			if (readCount >= 0) {
				output.write(buf, 0, readCount);
				length += readCount;
			} else {
				return length;
			}
		}
	}

	/**
	 * FileReader decodes with the platform default charset. The reader is closed in finally, and a
	 * read error still propagates.
	 */
	public static String loadFileAsString(String filePath) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		try {
			while ((numRead = reader.read(buf)) != -1) {
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
			}
		} finally {
			reader.close();
		}
		return fileData.toString();
	}
	
	/**
	 * Concatenates srcFiles in array order into destFile, replacing it, and returns true on
	 * success. A source is deleted only after it is fully copied. If a later source fails, earlier
	 * ones are already gone and destFile holds a partial result; the error is logged and false
	 * returned.
	 */
	public static boolean mergeFiles(File[] srcFiles, File destFile, boolean deleteSrcFiles) {
		InputStream in = null;
		OutputStream destOut = null;
		long startTime = System.currentTimeMillis();
		try {
			if (destFile.exists()) {
				destFile.delete();
			}
			destOut = new FileOutputStream(destFile);
			for (File srcFile : srcFiles) {
				in = new FileInputStream(srcFile);
				JIOUtils.copyToOutputStream(in, destOut);
				// Each source is closed as soon as it is copied, so at most one source stream is
				// open when finally runs.
				in.close();
				if(deleteSrcFiles) {
					JLogUtils.i(TAG,"X->"+srcFile);
					srcFile.delete();
				}
			}
			destOut.flush();
			JLogUtils.i(TAG,"mergeFiles/token:"+(System.currentTimeMillis()-startTime));
			return true;
		} catch (Exception e) {
			JLogUtils.i(TAG,"mergeFiles",e);
			return false;
		} finally {
			if (in != null) {
				in = JIOUtils.safeClose(in);
			}
			if (destOut != null) {
				destOut = JIOUtils.safeClose(destOut);
			}
		}
	}
	
	
	
	/**
	 * Overwrites filePath with each entry followed by a line feed, encoded with the charset named
	 * by encode. Any failure, including an unknown charset name, is printed and swallowed, so the
	 * caller cannot tell whether the write succeeded.
	 */
	public static void writeLines(String filePath, List<String> entries, String encode) {
		FileOutputStream fileStream = null;
		OutputStreamWriter osw = null;
		BufferedWriter bufWriter = null;
		try {
			fileStream = new FileOutputStream(filePath, false);
			osw = new OutputStreamWriter(fileStream, encode);
			bufWriter = new BufferedWriter(osw);
			for (String entry : entries) {
				bufWriter.append(entry);
				bufWriter.append("\n");
			}
			bufWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			bufWriter = safeClose(bufWriter);
			fileStream = safeClose(fileStream);
			osw = safeClose(osw);
		}
	}
	
	/**
	 * Returns the lines in order, skipping empty ones and trimming the rest. A blank line of
	 * spaces is trimmed to an empty string but kept, so lines "a ", "" and "  " yield ["a", ""].
	 * On error the lines read so far are returned.
	 */
	public static List<String> readLines(String filePath, String encode) {
		List<String> entries = new ArrayList<String>();
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			fis = new FileInputStream(filePath);
			isr = new InputStreamReader(fis, encode);
			br = new BufferedReader(isr);

			String line = "";

			while ((line = br.readLine()) != null) {
				if (!line.equals("")) {
					line = line.trim();
					entries.add(line);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			br = safeClose(br);
			isr = safeClose(isr);
			fis = safeClose(fis);
		}
		return entries;
	}
	
	/**
	 * Tries the system class loader, then the thread's context class loader, and returns null if
	 * neither finds the path. Any exception is rethrown as an IOException naming the path.
	 */
	public static InputStream loadResource(String path) throws IOException {
		try {
			InputStream inputStream = ClassLoader.getSystemResourceAsStream(path);
			if (inputStream == null) {
				inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
			}
			return inputStream;
		} catch (Exception ex) {
			throw new IOException("load/xmlResourcePath=" + path, ex);
		}
	}
	
	/**
	 * Writes a zip holding one entry named after sourceFile without its directories, with the
	 * source's size and modification time. Returns the archive's size in bytes. Exceptions
	 * propagate after the streams are closed.
	 */
	public static long zipFile(final File sourceFile, final File targetFile) throws IOException {
		byte[] buf = new byte[1024];
		OutputStream os = null;
		ZipOutputStream zos = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			os = new FileOutputStream(targetFile);
			zos = new ZipOutputStream(os);
			String name = sourceFile.getName();
			ZipEntry ze = new ZipEntry(name);
			ze.setSize(sourceFile.length());
			ze.setTime(sourceFile.lastModified());
			zos.putNextEntry(ze);
			is = new FileInputStream(sourceFile);
			bis = new BufferedInputStream(is);
			while (true) {
				int readLen = bis.read(buf, 0, 1024);
				if (readLen == -1) break;
				zos.write(buf, 0, readLen);
			}//of while
			// The archive is complete only once its central directory is written.
			zos.finish();
			// FileOutputStream has no buffer of its own, so after finish the whole archive is
			// already on disk.
			return targetFile.length();
		} finally {
			zos = JIOUtils.safeClose(zos);
			os = JIOUtils.safeClose(os);
			bis = JIOUtils.safeClose(bis);
			is = JIOUtils.safeClose(is);
		}//of try
	}
	
	public static boolean saveObject(String filePath, Serializable s) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(filePath);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(s);
			oos.flush();
			fos.flush();
			return true;
		} catch (Exception e) {
			JLogUtils.i(TAG, "saveObject", e);
			return false;
		} finally {
			oos = safeClose(oos);
			fos = safeClose(fos);
		}
	}
	
	/**
	 * Returns null after logging on any failure, so a failed read looks the same as a stored null.
	 */
	public static Object loadObject(String filePath) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(filePath);
			ois = new ObjectInputStream(fis);
			Object o = ois.readObject();
			return o;
		} catch (Exception e) {
			JLogUtils.i(TAG, "loadObject", e);
			return null;
		} finally {
			ois = safeClose(ois);
			fis = safeClose(fis);
		}
	}
	
	/**
	 * Holds one file's state: a byte count, a finished flag or an error flag. Each factory sets
	 * the file and one of these. Both flags start false, and readByte stays 0 in the done and
	 * exception cases.
	 */
	public static class GetInfo {
		private File file;
		private int readByte;
		private boolean done=false;
		private boolean exception=false;
		
		public static GetInfo makeInfo(File file,int readByte){
			GetInfo info=new GetInfo();
			info.setReadByte(readByte);
			info.setFile(file);
			return info;
		}
		public static GetInfo makeDone(File file){
			GetInfo info=new GetInfo();
			info.setFile(file);
			info.setDone(true);
			return info;
		}
		
		public static GetInfo makeException(File file){
			GetInfo info=new GetInfo();
			info.setFile(file);
			info.setException(true);
			return info;
		}
		
		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		public int getReadByte() {
			return readByte;
		}

		public void setReadByte(int readByte) {
			this.readByte = readByte;
		}

		public boolean isDone() {
			return done;
		}

		public void setDone(boolean done) {
			this.done = done;
		}

		public boolean isException() {
			return exception;
		}

		public void setException(boolean exception) {
			this.exception = exception;
		}
	}
	
}
