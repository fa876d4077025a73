/*
 * Saves and loads a string map as a file of "key<separator>value" lines. saveToFile overwrites the
 * whole file. loadFromFile fills the given map, or a new one, and returns it.
 */
package evbevik.jcommon.utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

/**
 * String Map序列化对象
 * 
 */
public class JStringMapSerializer {
	private static String TAG = "JStringMapSerializer";
	private String lineSplit = "=";
	private String filePath;

	public JStringMapSerializer(String filePath) {
		this(filePath, "=");
	}

	public JStringMapSerializer(String filePath, String lineSplit) {
		this.filePath = filePath;
		this.lineSplit = lineSplit;
	}

	public String getFilePath() {
		return this.filePath;
	}

	/**
	 * @return true成功 false失败
	 */
	public boolean saveToFile(final Map<String, String> items) {
		FileOutputStream out = null;
		try {
			// Truncates any existing file rather than appending.
			out = new FileOutputStream(filePath);
			for (String key : items.keySet()) {
				// The separator is written literally but read back as a regex, so keys containing
				// it do not round-trip.
				String line = key + lineSplit + items.get(key) + "\r\n";
				out.write(line.getBytes());
			}
			out.flush();
		} catch (Exception e) {
			JLogUtils.i(TAG, "saveToFile", e);
			return false;
		} finally {
			JIOUtils.safeClose(out);
		}
		return true;
	}

	public Map<String, String> loadFromFile(Map<String, String> items) {
		if (items == null) {
			items = new HashMap<String, String>();
		}
		boolean fileNotFound = false;
		FileReader reader = null;
		try {
			reader = new FileReader(filePath);
			LineNumberReader lnreader = new LineNumberReader(reader);
			String line = null;
			while ((line = lnreader.readLine()) != null) {
				// lineSplit is a regex. A line without it throws, and the load returns null. Parts
				// after the second are ignored; an empty value stays as "".
				String[] items_ = line.split(lineSplit, -1);
				// A later duplicate key replaces an earlier one. Entries already put stay in the
				// caller's map even when null is returned.
				items.put(items_[0], items_[1]);
			}
			return items;
		} catch (Exception e) {
			JLogUtils.i(TAG, "loadFromFile", e);
			if (e instanceof FileNotFoundException) {
				fileNotFound = true;
			}
		} finally {
			JIOUtils.safeClose(reader);
		}
		// A missing file returns the map unchanged. Any other failure returns null.
		if (fileNotFound) {
			return items;
		}
		return null;
	}
}
