/*
 * Keeps at most one logcat capture running, held in a static field and written to a file in the
 * external storage root. startLog does nothing unless BuildConfig.DEBUG is set, and stopLog clears
 * the field so a later start creates a fresh capture.
 */
package com.zx.android.api.impl;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zx.android.api.impl.utils.AdbLogcatUtils;

import java.io.File;

public class AdbLogcatHelper {

	private static AdbLogcatUtils ins = null;

	public static void stopLog() {
		if (ins != null) {
			ins.stop();
			ins = null;
		}
	}

	public static boolean startLog(Context context) {

		if (BuildConfig.DEBUG) {
			if (ins != null) {
				Log.e("", "startLog...ins!=null.................");
			} else {
				Log.i("PLUG-IN", "CLASSLOADER:" + AdbLogcatHelper.class.getClassLoader());

				File fileFolder = Environment.getExternalStorageDirectory();
				String filePath = fileFolder.getAbsolutePath() + "/" + AdbLogcatUtils.genLogFileName(context);
				Log.e("---------->", filePath);

				ins = new AdbLogcatUtils(context, filePath);
				ins.start();
			}
		}

		// Returns true even when no capture was started.
		return true;
	}

}
