package evbevik.jcommon.utils;

import java.io.File;

public class JFileUtils {

	public static final String TAG = "JFileUtils";

	/**
	 * 查询目录下文件总大小(包括子目录)
	 * @param file 目录或文件
	 * @return
	 */
	public static long getFileSize(File file) {
		long size = 0;
		if (file != null && file.exists()) {
			// For a plain file this is null: its own length is its size.
			File[] dataFiles = file.listFiles();
			if (dataFiles == null) {
				size = file.length();
			} else {
				for (File df : dataFiles) {
					if(df.isDirectory()){
						size += getFileSize(df);
					}
					// A directory's own length is added as well as its contents.
					size += df.length();
				}
			}
		}

		return size;
	}
	
	/**
	 * Convert bytes number to string.<br>
	 * Return like 15.2KB , 12.3M ...
	 * 
	 * @param length
	 * @return
	 */
	public static String getLengthText(long length) {
		String[] syn = { "B", "KB", "M", "G" };
		int i = 0;
		long o = 0;
		// The test is strictly greater, so 1024 stays "1024.0B". o is the first decimal,
		// truncated: 1536 gives "1.5KB". From about 1 TiB up it stays in G, e.g. "2048.0G".
		while (length > 1024 && i < syn.length - 1) {
			long lenBak = length;
			length /= 1024;
			o = (lenBak - 1024 * length) * 10 / 1024;
			i++;
		}
		String size = length + "." + o + syn[i];
		return size;
	}
	
	/**
	 * Deletes children first, because File.delete fails on a non-empty directory. Results are
	 * ignored.
	 */
	public static void deleteContent(File file) {
		if (file.isFile()) {
			file.delete();
		} else {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteContent(f);
				}
			}

			file.delete();
		}
	}
	
	/**
	 * 删除文件
	 * @param filePath 目标路径 
	 * @return
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// Removes only a file or an empty directory. Returns false if nothing exists at the path.
		if (file != null && file.exists()) {
			JLogUtils.i(TAG, "delete " + file);
			return file.delete();
		}
		return false;
	}

}
