/*
 * Keeps a file's lines in a list loaded by the constructor. Every change rewrites the whole file
 * as UTF-8.
 */
package evbevik.jcommon.utils;

import java.util.List;

public class TextLinesFile {
	private String filePath = null;
	/**
	 * -1 means no limit. Otherwise addLine drops index 0 once the size exceeds it. For example,
	 * with maxLines 3 and three lines, adding a fourth removes the first. Only one line is removed
	 * per add.
	 */
	private int maxLines = -1;
	private List<String> lines = null;

	public TextLinesFile(String filePath) {
		this.filePath = filePath;
		this.load();
	}

	public int getMaxLines() {
		return maxLines;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	private void load() {
		this.lines = JIOUtils.readLines(this.filePath, "utf-8");
	}

	private void save() {
		JIOUtils.writeLines(this.filePath, this.lines, "utf-8");
	}

	public String[] getLines() {
		String[] ds = new String[this.lines.size()];
		return this.lines.toArray(ds);
	}

	public void addLine(String line) {
		// A line already present is ignored, and nothing is saved.
		if (!this.lines.contains(line)) {
			this.lines.add(line);
			if (this.maxLines != -1) {
				if (this.lines.size() > this.maxLines) {
					this.lines.remove(0);
				}
			}
			save();
		}
	}

	public void deleteLine(String line) {
		if (this.lines != null) {
			this.lines.remove(line);
			save();
		}
	}

	public void clear() {
		this.lines.clear();
		save();
	}
}
