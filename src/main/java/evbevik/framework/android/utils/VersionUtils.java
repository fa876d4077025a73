/*
 * Opens a URL through a view intent and compares dotted version strings of up to three numeric
 * parts.
 */
package evbevik.framework.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class VersionUtils {

	public static void openWebPage(Context context, String wepPageUrl) {
		Uri uri = Uri.parse(wepPageUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// Throws ActivityNotFoundException when no installed app handles the view intent; the URL
		// is not checked first.
		context.startActivity(it);
	}

	/**
	 * Returns 1 when version1 is newer, 0 when equal and -1 otherwise, including an empty
	 * version1; a non-empty version1 against an empty version2 gives 1. Missing parts count as 0,
	 * so "1.10" beats "1.2.3" because 10 > 2 in the minor slot.
	 */
	public static int compareVersion(String version1, String version2) {
		int result = -1;
		if (!TextUtils.isEmpty(version1)) {

			if (TextUtils.isEmpty(version2)) {
				result = 1;
			} else {
				final int[] ver1 = new int[3];
				final int[] ver2 = new int[3];
				parseVersion(version1, ver1);
				parseVersion(version2, ver2);
				if (ver1[0] > ver2[0]) {
					result = 1;
				} else if (ver1[0] >= ver2[0]) {
					if (ver1[1] > ver2[1]) {
						result = 1;
					} else if (ver1[1] >= ver2[1]) {
						if (ver1[2] > ver2[2]) {
							result = 1;
						} else if (ver1[2] >= ver2[2]) {
							result = 0;
						}
					}
				}
			}
		}
		return result;
	}

	private static void parseVersion(String version, int[] vers) {
		if (version != null) {
			int index1 = version.indexOf('.');
			if (index1 != -1) {
				vers[0] = Integer.parseInt(version.substring(0, index1));
			}
			int incedIndex = index1;
			index1 = version.indexOf('.', incedIndex + 1);
			if (index1 != -1) {
				vers[1] = Integer.parseInt(version.substring(incedIndex + 1, index1));
			} else if (incedIndex != -1) {
				// two-part version such as "1.2": the rest is the minor number
				vers[1] = Integer.parseInt(version.substring(incedIndex + 1));
				return;
			}

			incedIndex = index1;
			index1 = version.indexOf('.', incedIndex + 1);
			if (index1 == -1) {
				vers[2] = Integer.parseInt(version.substring(incedIndex + 1, version.length()));
			} else {
				vers[2] = Integer.parseInt(version.substring(incedIndex + 1, index1));
			}
		}
	}
}
