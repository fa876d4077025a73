/*
 * Runs the system logcat binary as a child process, streams its output into a file, and manages
 * files named with a common prefix in that file's directory. start launches the process through
 * execCommand, which copies the output on a background thread, and stop destroys it. The process
 * field is non-null only between a successful start and a stop, and deleteLogFile refuses to run
 * while it is set. Toast feedback is shown only when silent is false.
 */
package com.zx.android.api.impl.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import evbevik.framework.util.ToastUtils;
import evbevik.jcommon.utils.JIOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AdbLogcatUtils {

	private static final String FILE_NAME_PREFIX = "adb_logcat_output_";
	/**
	 * Produces 14-digit timestamps, so names that share manufacturer, model and release sort in
	 * time order.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	private boolean silent = true;

	/**
	 * The file that logcat output is written to; its parent directory is where listLogFiles looks
	 * for prefixed files.
	 */
	private String logFilePath;

	private Process process;
	private Context context;

	public AdbLogcatUtils(Context context, String logFilePath) {
		this.context = context;
		this.logFilePath = logFilePath;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Deletes every prefixed file in the log directory whatever its age, and ignores failed
	 * deletions.
	 */
	public void tryDeleteOldestLogFiles() {
		for (File file : listLogFiles()) {
			file.delete();
		}
	}

	/**
	 * Returns the most recently modified prefixed file, or null when there is none.
	 */
	public String getLastestLogFilePath() {
		File[] files = listLogFiles();
		return files.length == 0 ? null : files[0].getAbsolutePath();
	}

	/**
	 * Returns only names that start with the prefix, sorted newest first. listFiles gives null
	 * when the directory is missing or unreadable, and that becomes an empty array, so callers can
	 * loop and check length without a null check.
	 */
	private File[] listLogFiles() {
		File file = new File(logFilePath);
		File parent = file.getParentFile();

		File[] files = parent.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(FILE_NAME_PREFIX);
			}
		});

		if (files == null) {
			files = new File[0];
		} else {
			// newest first
			Arrays.sort(files, new Comparator<File>() {

				@Override
				public int compare(File lhs, File rhs) {
					// Negating the comparison puts newer times first: for times 200 and 100
					// compareTo gives 1, negated to -1, so the 200 file sorts first.
					return -Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
				}
			});
		}

		return files;
	}

	public boolean isLogging() {
		return process != null;
	}

	/**
	 * Starts logcat only when no process is held. If exec fails, process stays null, so a later
	 * start tries again.
	 */
	public void start() {
		if (process != null) {
			if (!silent) {
				ToastUtils.showToast(context, "loging is running...");
			}
		} else {
			process = execCommand("/system/bin/logcat", logFilePath);
			if (!silent) {
				ToastUtils.showToast(context, process != null ? "started..." : "start failed...");
			}
		}
	}

	/**
	 * After destroy the copy thread stops reading and closes the file in its finally block.
	 */
	public void stop() {
		if (process != null) {
			process.destroy();
			process = null;

			if (!silent) {
				ToastUtils.showToast(context, "stoped...");
			}
		} else {
			if (!silent) {
				ToastUtils.showToast(context, "not found any process for fetch sys log");
			}
		}
	}

	/**
	 * Deletion is refused while logging, because the copy thread still has the file open.
	 */
	public void deleteLogFile() {
		if (process != null) {
			if (!silent) {
				ToastUtils.showToast(context, "you must stop log first");
			}
		} else {
			boolean b = false;
			try {
				File f = new File(logFilePath);
				b = f.delete();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (!silent) {
					ToastUtils.showToast(context, b ? "deleted..." : "delete failed");
				}
			}
		}
	}

	/**
	 * Opens the log in a text viewer through a file URI. The FLAG_ACTIVITY_NEW_TASK flag added in
	 * getTextFileIntent lets this start from a context that is not an activity.
	 */
	public void viewLogFile() {
		File file = new File(logFilePath);
		if (!file.exists()) {
			if (!silent) {
				ToastUtils.showToast(context, "Not found file.");
			}
		} else {
			Intent i = getTextFileIntent(logFilePath, false);
			context.startActivity(i);
		}
	}

	/**
	 * Builds prefix + manufacturer-model-release-timestamp.log. For a device reporting Maker, X1
	 * and 9, the result is adb_logcat_output_Maker-X1-9- followed by 14 digits and .log.
	 */
	public static String genLogFileName(Context context) {
		StringBuffer sb = new StringBuffer(FILE_NAME_PREFIX);
		sb.append(android.os.Build.MANUFACTURER).append("-");
		sb.append(android.os.Build.MODEL).append("-");
		sb.append(android.os.Build.VERSION.RELEASE).append("-");
		sb.append(sdf.format(new Date(System.currentTimeMillis())));
		sb.append(".log");

		return sb.toString();
	}

	public static Intent getTextFileIntent(final String path, boolean isUri) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// True treats path as a URI string, false as a file path.
		if (isUri) {
			Uri uri1 = Uri.parse(path);
			intent.setDataAndType(uri1, "text/plain");
		} else {
			Uri uri2 = Uri.fromFile(new File(path));
			intent.setDataAndType(uri2, "text/plain");
		}
		return intent;
	}

	/**
	 * Starts the command and, when outputFilePath is given, copies its standard output to that
	 * file on a new thread until the stream ends. Returns null if exec throws. The synchronized
	 * lock covers only the exec call, because the copy thread keeps running after this method
	 * returns.
	 */
	public static synchronized Process execCommand(String command, final String outputFilePath) {
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(command);

			if (outputFilePath != null) {
				final Process p2 = p;
				// copies the process output into the file in the background
				new Thread(new Runnable() {

					@Override
					public void run() {
						InputStream is = null;
						OutputStream os = null;
						try {
							is = p2.getInputStream();
							os = new FileOutputStream(outputFilePath);

							JIOUtils.copyToOutputStream(is, os);
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							JIOUtils.safeClose(os);
							JIOUtils.safeClose(is);
						}
					}
				}).start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			p = null;
		}

		return p;
	}
}
