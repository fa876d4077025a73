/*
 * Static logger with three switches, all false until set. useLog gates everything. useBoxLog
 * appends messages to a daily text file through the BoxLog singleton, and useSysLog forwards them
 * to the ISysLogger given to setSysLogger. The folder set by setLogFileFolderPath is shared with
 * BoxLog's file and cleanup methods.
 */
package evbevik.jcommon.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class JLogUtils {
	private static String logFileFolderPath = null;
	private static ISysLogger sysLogger = null;

	private static boolean useLog;
	private static boolean useSysLog;
	private static boolean useBoxLog;
	
	

	public static void setSysLogger(ISysLogger sysLogger) {
		JLogUtils.sysLogger = sysLogger;
	}

	public static void setLogFileFolderPath(String s) {
		System.out.println("s=" + s);
		logFileFolderPath = s;
	}

	public static boolean isUseLog() {
		return useLog;
	}

	public static void setUseLog(boolean b) {
		JLogUtils.useLog = b;
	}
	
	public static boolean isUseSysLog() {
		return useSysLog;
	}

	public static void setUseSysLog(boolean b) {
		JLogUtils.useSysLog = b;
	}
	
	public static boolean isUseBoxLog() {
		return useBoxLog;
	}

	public static void setUseBoxLog(boolean b) {
		JLogUtils.useBoxLog = b;
	}


	public static void i(String TAG, String log) {
		i(TAG, log, null);
	}

	/**
	 * Both targets can fire for one call. The file gets the stack trace as text, while the system
	 * logger gets the exception itself and is skipped while none is installed.
	 */
	public static void i(String TAG, String log, Exception ex) {
		if (!useLog) {
			return;
		}
		if (useBoxLog) {
			if (ex != null) {
				try {
					log = log + "\r\n" + getExceptionStackTrace(ex) ;
				} catch (Exception t) {
					if (sysLogger != null) {
						sysLogger.e(TAG, "", t);
					}//of if
				}//of try
			} // of if
			BoxLog.getInstance().addLog(TAG, log);
		}//of if
		
		if(useSysLog&& sysLogger!=null){
			if(ex!=null){
				sysLogger.e(TAG, log,ex);
			}else{
				sysLogger.i(TAG,log);
			}//of if
		}//of if
	}

	/**
	 * A null throwable gives an empty string.
	 */
	private static String getExceptionStackTrace(Throwable e) {
		String s="";
		if (e != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			s = sw.toString();
		} // of if
		return s;
	}

	public static interface ISysLogger {
		public abstract void i(String TAG, String log);

		public abstract void e(String TAG, String log, Exception ex);

	}

	public static class BoxLog {
		private static BoxLog instance;
		
		
		
		/**
		 * Sorts the folder's files oldest first by modification time and deletes all but the
		 * newest keepCount. With 5 files and keepCount 2, indexes 0 to 2 are deleted; a keepCount
		 * of at least the file count deletes nothing.
		 */
		public static void clearLogFiles(int keepCount){
			File logFileFolder=new File(getLogFileFolderPath());
			if(logFileFolder!=null&&logFileFolder.exists()&&logFileFolder.isDirectory()){
				File[] files=logFileFolder.listFiles();
				Arrays.sort(files, new Comparator<File>() {
					
					@Override
					public int compare(File o1, File o2) {
						return new Long(o1.lastModified()).compareTo(new Long(o2.lastModified()));
					}
				});
				for(int i=0;i<files.length-keepCount;i++){
					files[i].delete();
				}//of for
			}//of if
		}//of clearLogFiles
		
		
		public static void clearLogFiles(){
			clearLogFiles(0);
		}//of clearLogFiles
		
		public static String getLogFileFolderPath() {
			return JLogUtils.logFileFolderPath;
		}

		/**
		 * Lazily creates the single instance, which keeps no state of its own.
		 */
		public static BoxLog getInstance() {
			if (instance == null) {
				instance = new BoxLog();
			}
			return instance;
		}

		public void addLog(String tag, String logStr) {
			if (tag == null || tag.length() == 0) {
				addLog(logStr);
			} else {
				addLog(tag+"  "+logStr);
			}
			
		}

		public void addLog(String logStr) {
			FileOutputStream fos = null;
			try {
				File file = checkLogFileIsExist(getLogFileFolderPath());
				if (file != null){
					fos = new FileOutputStream(file, true);
					// Each record is the locale-formatted time, a tab and the text, encoded as GBK
					// and ended with CR LF. The file is reopened in append mode on every call.
					fos.write((new Date().toLocaleString() + "\t" + logStr).getBytes("gbk"));
					fos.write("\r\n".getBytes("gbk")); // 换行
				}//of if
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(fos!=null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Creates the folder if needed and returns the file named by today's yyyy-MM-dd date plus
		 * .txt. The name is joined to savePath as plain text, so savePath needs a trailing
		 * separator to place the file inside the folder. A failed createNewFile is only printed,
		 * and the file is still returned.
		 */
		public File checkLogFileIsExist(String savePath) {
			File file = null;
			try {
				File tempFile = new File(savePath);
				if (!tempFile.exists()) {
					tempFile.mkdirs();
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String dateStr = sdf.format(new Date());
				file = new File(savePath + dateStr + ".txt");
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				file = null;
			}
			return file;
		}

	}//of class BoxLog

}
