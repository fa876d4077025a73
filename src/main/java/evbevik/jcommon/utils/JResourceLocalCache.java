/*
 * Stores content as files under a cache folder and keeps a url-to-file-name index, both in memory
 * and in a "resources.idx" file in that folder that is only ever appended to. The constructor
 * creates the folder and loads the index. cache writes a stream to a new file and records the
 * entry in both maps, and when autoSaveIndex is on it appends pending entries through saveIndex.
 * exsitCache and readCache look up the index and resolve the file name against the folder. The
 * cache, saveIndex, exsitCache and readCache methods synchronize on the instance.
 */
package evbevik.jcommon.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * save local cache file
 * 
 */
public class JResourceLocalCache {
	private static String TAG = "JResourceLocalCache";
	/**
	 * Full index in insertion order. loadIndex relies on this order: it evicts the first key as
	 * the oldest. The maxEntries limit is applied only while loading.
	 */
	private Map<String, String> resources = new LinkedHashMap<String, String>();
	/**
	 * Entries not yet written to the index file. saveIndex appends them and then empties this map.
	 */
	private Map<String, String> resources_newer = new HashMap<String, String>();
	private String cacheFolder;

	private int maxEntries = 2000;

	private boolean autoSaveIndex = true;
	/**
	 * Written literally by saveIndex but used as a regex by loadIndex. A url that contains it
	 * splits into more than two parts, and that line is skipped on load.
	 */
	private String lineSplit = "=";

	public JResourceLocalCache(String cacheFolder) {
		this(cacheFolder, "=");
	}

	public JResourceLocalCache(String cacheFolder, String lineSplit) {
		super();
		this.lineSplit = lineSplit;
		this.cacheFolder = cacheFolder;
		// lineSplit has to be set before this call, because it is the only load. A later
		// setLineSplit affects only lines written afterwards.
		loadIndex(getIndexFilePath());
	}

	public void setLineSplit(String lineSplit) {
		this.lineSplit = lineSplit;
	}

	public boolean isAutoSaveIndex() {
		return autoSaveIndex;
	}

	public void setAutoSaveIndex(boolean autoSaveIndex) {
		this.autoSaveIndex = autoSaveIndex;
	}

	public int getMaxEntries() {
		return maxEntries;
	}

	public void setMaxEntries(int maxEntries) {
		this.maxEntries = maxEntries;
	}

	final String getIndexFilePath() {
		return cacheFolder + "/" + "resources.idx";
	}

	public synchronized void saveIndex() {
		FileOutputStream out = null;
		try {
			// Opened in append mode, so a url cached again gets a second line. loadIndex then
			// keeps the later one.
			out = new FileOutputStream(getIndexFilePath(), true);
			for (String key : resources_newer.keySet()) {
				String line = key + lineSplit + resources_newer.get(key)
						+ "\r\n";
				out.write(line.getBytes());
			}
			out.flush();
			// Cleared only after a successful write. If the write fails, the entries stay pending
			// and are retried by the next call.
			resources_newer.clear();
		} catch (Exception e) {
			JLogUtils.i(TAG, "saveIndex", e);
		} finally {
			JIOUtils.safeClose(out);
		}
	}

	private void loadIndex(String filePath) {
		FileReader reader = null;
		resources.clear();
		resources_newer.clear();

		try {
			// Creates the folder for later cache writes. A missing index file throws, gets logged,
			// and leaves the index empty.
			new File(cacheFolder).mkdirs();
			reader = new FileReader(filePath);
			LineNumberReader lnreader = new LineNumberReader(reader);
			String line = null;
			while ((line = lnreader.readLine()) != null) {
				String[] items = line.split(lineSplit);
				if (items.length == 2) {
					// The file is appended to, so a later line is newer: it moves its url to the
					// newest end, and past maxEntries the oldest url is dropped. Loading happens
					// in the constructor, so setMaxEntries has no effect on the index already
					// loaded.
					resources.remove(items[0]);
					resources.put(items[0], items[1]);
					if (resources.size() > this.maxEntries) {
						resources.remove(resources.keySet().iterator().next());
					}
				}
			}
		} catch (Exception e) {
			JLogUtils.i(TAG, "loadCacheIndex", e);
		} finally {
			JIOUtils.safeClose(reader);
		}
	}

	private String genLocalCacheFileName(String url, String cacheFileSuffix) {
		// Uses the url hash plus the current millis. For example, hash 12345 at 1000 ms with
		// suffix "png" gives "12345_1000.png". Re-caching a url therefore makes a new file.
		String md5 = "" + url.hashCode() + "_" + System.currentTimeMillis();
		if (cacheFileSuffix != null) {
			md5 += "." + cacheFileSuffix;
		}
		return md5;
	}

	public synchronized String cache(InputStream inputStream, String url,
			String cacheFileSuffix, int[] length_out) {
		JLogUtils.i(TAG, "start build local cache file....");
		String fileName = genLocalCacheFileName(url, cacheFileSuffix), fullPath = cacheFolder
				+ "/" + fileName;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fullPath);
			// length_out, when not null, is a one-element array that receives the byte count.
			int len = JIOUtils.copyToOutputStream(inputStream, out);
			if (length_out != null) {
				length_out[0] = len;
			}
			out.flush();
			// The index is updated only after the copy and flush have succeeded.
			resources.put(url, fileName);
			resources_newer.put(url, fileName);
			if (this.autoSaveIndex) {
				this.saveIndex();
			}
			return fullPath;
		} catch (IOException e) {
			JLogUtils.i(TAG, "cache", e);
			// On failure the url is dropped from both maps, including any earlier entry for it.
			// The partial file is deleted and null is returned.
			resources.remove(url);
			resources_newer.remove(url);
			JIOUtils.safeClose(out);
			(new File(fullPath)).delete();
			return null;
		} finally {
			JIOUtils.safeClose(out);
		}
	}

	public String cache(byte[] data, String url) {
		return this.cache(data, url, null, null);
	}

	public String cache(byte[] data, String url, String cacheFileSuffix,
			int[] length_out) {
		return this.cache(new ByteArrayInputStream(data), url,
				cacheFileSuffix, length_out);
	}

	/**
	 * Return Null if Cache file is not exist
	 */
	public synchronized String exsitCache(String url) {
		String fileName = resources.get(url);
		if (fileName != null) {
			String cache_file_path = this.cacheFolder + "/" + fileName;
			File cacheFile = new File(cache_file_path);
			// An empty file counts as no cache.
			if (cacheFile.isFile() && cacheFile.exists()
					&& cacheFile.length() > 0) {
				return cache_file_path;
			}
		}
		return null;
	}

	public synchronized byte[] readCache(String url) {
		byte[] bs = null;
		// Returns null for an unknown url or a failed read. Unlike exsitCache, it does not check
		// the file length.
		String filePath = resources.get(url);
		if (filePath != null) {
			filePath = this.cacheFolder + "/" + filePath;
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(filePath);
				bs = JIOUtils.readInputStream(inputStream);
			} catch (Exception e) {
				JLogUtils.i(TAG, "readImage", e);
			} finally {
				JIOUtils.safeClose(inputStream);
			}
		}
		return bs;
	}

	public void clear() {

	}
}
