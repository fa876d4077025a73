/*
 * Finds external storage roots by reading the kernel mount table, filters them, and picks a
 * primary root. findMounts parses /proc/mounts and filters by writability, free space and
 * listability. getAvailableRoots merges that result with the standard external storage directory.
 * getSystemStorageRoot and getPrimaryStorageRoot each pick one entry and add a trailing slash. A
 * static flag decides whether the 512 MiB filter applies, and getPrimaryStorageRoot changes it and
 * restores it around its own call.
 */
package evbevik.framework.android.utils;

import android.os.Environment;
import android.os.StatFs;

import evbevik.jcommon.utils.JCollectionUtils;
import evbevik.jcommon.utils.JStrUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FSUtils {
	/**
	 * True only for the fully mounted state; a read-only mount reports a different state and gives
	 * false.
	 */
	public static boolean checkHasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getSDCard() {
		return checkHasSDCard() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
	}

	/**
	 * Collects each vfat mount point findMounts sees; it is only appended to, so repeated calls
	 * add the same paths again.
	 */
	public static StringBuilder fatFileSystem = new StringBuilder();

	public static String[] findMounts(final boolean filterEmpty, final boolean filterLessThen512M, final boolean filterReadOnly) {
		InputStream fileIn = null;
		InputStreamReader isReader = null;
		BufferedReader reader = null;
		StringBuilder mounts = new StringBuilder();

		try {
			fileIn = new FileInputStream("/proc/mounts");
			isReader = new InputStreamReader(fileIn);
			reader = new BufferedReader(isReader);
			String str = null;

			while ((str = reader.readLine()) != null) {
				// A line such as "/dev/fuse /storage/emulated fuse rw,..." is cut before " fuse
				// rw" and then after its last space, leaving "/storage/emulated"; vfat lines are
				// cut the same way.
				if (str.contains("fuse rw")) {
					str = str.substring(0, str.indexOf("fuse rw") - 1);
					final int pos = str.lastIndexOf(" ");
					str = str.substring(pos + 1);
					mounts.append(str).append(",");
				} else if (str.contains("vfat rw")) {
					str = str.substring(0, str.indexOf("vfat rw") - 1);
					final int pos = str.lastIndexOf(" ");
					str = str.substring(pos + 1);
					mounts.append(str).append(",");

					fatFileSystem.append(str).append(",");
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
				isReader.close();
				fileIn.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

		String[] mountInfos = null;
		if (mounts.length() > 0) {
			mountInfos = mounts.toString().split(",");
			if (mountInfos != null && mountInfos.length > 0) {
				if (filterReadOnly) {
					mountInfos = removeReadOnly(mountInfos);
				}
				if (filterLessThen512M) {
					mountInfos = removeTotalSizeLessThen(mountInfos, 512 * 1024 * 1024);
				}

				if (filterEmpty) {
					mountInfos = filterEmpty(mountInfos);
				}

				return mountInfos;
			}
		}
		return null;
	}

	private static String[] removeTotalSizeLessThen(String[] paths, long sizeLessThen) {
		List<String> pathList = new ArrayList<String>();
		for (String path : paths) {
			// Compares free space, not total size, since the value comes from getAvailableSpace.
			long totalSize = getAvailableSpace(path);
			if (totalSize >= sizeLessThen) {
				pathList.add(path);
			}
		}
		return pathList.toArray(new String[pathList.size()]);
	}

	/* 取得剩余空间 */
	public static long getAvailableSpace(String path) {
		StatFs stat = new StatFs(path);
		// Both factors are widened to long first, so 1,000,000 free blocks of 4096 bytes give
		// 4,096,000,000 rather than an int overflow.
		return Long.valueOf(stat.getFreeBlocks()) * Long.valueOf(stat.getBlockSize());
	}

	private static String[] removeReadOnly(String[] infos) {
		List<String> writeable = new ArrayList<>();
		for (String info : infos) {
			File file = new File(info);
			if (file.canWrite()) {
				writeable.add(info);
			}
		}

		return writeable.toArray(new String[writeable.size()]);
	}

	/**
	 * Drops paths whose File.list() returns null, such as a path that is not a readable directory.
	 * An existing empty directory lists as an empty array and is kept. Null is written into the
	 * passed array itself before compacting.
	 */
	private static String[] filterEmpty(String[] infos) {
		String[] newInfos = infos;
		if (infos != null && infos.length > 0) {
			int size = 0;
			for (int i = 0; i < infos.length; i++) {
				File file = new File(infos[i]);
				String[] list = file.list();
				if (list != null) {
					size++;
				} else {
					infos[i] = null;
				}
			}

			newInfos = new String[size];
			int pos = 0;
			for (String info : infos) {
				if (info != null) {
					newInfos[pos++] = info;
				}
			}
		}
		return newInfos;
	}

	/**
	 * getPrimaryStorageRoot(true) clears this for its own call and then sets it back.
	 */
	private static boolean getAvailableRoots_arg_filterLessThen512M = true;

	public static void setGetAvailableRoots_arg_filterLessThen512M(boolean getAvailableRoots_arg_filterLessThen512M) {
		FSUtils.getAvailableRoots_arg_filterLessThen512M = getAvailableRoots_arg_filterLessThen512M;
	}

	public static String[] getAvailableRoots(StringBuffer retInfo) {
		String localRoot = getSDCard();
		String[] mountsRoot = findMounts(true, getAvailableRoots_arg_filterLessThen512M, true);

		// With no usable mount the result holds just the SD card path, which is null when none is
		// mounted, so the array is never empty.
		if (mountsRoot == null || mountsRoot.length == 0) {
			mountsRoot = new String[] { localRoot };
			if (retInfo != null) {
				retInfo.append('1');
			}
		} else if (!JStrUtils.isBlank(localRoot)) {
			if (retInfo != null) {
				retInfo.append('2');
				for (String root : mountsRoot) {
					retInfo.append(root).append(',');
				}
				retInfo.append('|').append(localRoot);
			}
			mountsRoot = JCollectionUtils.insert2Array(mountsRoot, localRoot);
		}
		return mountsRoot;
	}

	/**
	 * 取得一个可以使用的目录名，它在风格上与root一致; null when there is none (no SD card and no
	 * mount found)
	 */
	public static String getSystemStorageRoot() {
		String[] roots = getAvailableRoots(null);
		// getAvailableRoots returns at least one element, so index 0 exists, though it may be
		// null.
		String root = roots[0];

		if (root != null && !root.endsWith("/")) {
			root += "/";
		}

		return root;
	}

	/**
	 * 取得主要的存储路径
	 * @param byAvailableSpace 主要路径是否按可用空间最大的来
	 * @return main storage root, end with '/'; null when there is none
	 */
	public static String getPrimaryStorageRoot(boolean byAvailableSpace) {
		// The size filter is left out for this call only.
		boolean filterLessThen512M = getAvailableRoots_arg_filterLessThen512M;
		if (byAvailableSpace) {
			setGetAvailableRoots_arg_filterLessThen512M(false);
		}
		String[] roots = getAvailableRoots(null);
		// The flag is static, so restoring it right after the call keeps later getAvailableRoots
		// calls on the caller's setting.
		setGetAvailableRoots_arg_filterLessThen512M(filterLessThen512M);

		String root = null;
		if (byAvailableSpace) {
			root = getPathByAvailabeSpace(roots);
		} else {
			root = roots[roots.length - 1];
		}

		if (root != null && !root.endsWith("/")) {
			root += "/";
		}

		return root;
	}

	/**
	 * 按可用空间大小取得可用路径
	 */
	private static String getPathByAvailabeSpace(String[] roots) {
		String mainPath = null;
		if (roots != null) {

			// Starting at zero with a strict greater-than keeps the earliest root on ties and
			// falls back to index 0 when no root has free space; for 0, 2 GB and 1 GB the second
			// root wins.
			long maxAvailable = 0;
			int pathPosition = 0;
			for (int i = 0; i < roots.length; i++) {
				// A missing root (no SD card) has no space to measure.
				long ava = roots[i] == null ? 0 : getAvailableSpace(roots[i]);
				if (ava > maxAvailable) {
					maxAvailable = ava;
					pathPosition = i;
				}
			}
			mainPath = roots[pathPosition];
		}
		return mainPath;
	}

	/**
	 * 取得主要的存储路径
	 * @return main storage root, end with '/'; null when there is none
	 */
	public static String getPrimaryStorageRoot() {
		return getPrimaryStorageRoot(false);
	}
}
