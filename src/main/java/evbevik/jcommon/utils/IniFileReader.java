/*
 * Parses INI-style text into an ordered list of IniEntry sections, each holding its own key/value
 * map. Both readers treat a line starting with "[" as a new section named by the text between its
 * first and last characters. Every other kept line is read as key=value, split at the first "=".
 * They differ in how the file is read and which lines are skipped.
 */
package evbevik.jcommon.utils;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IniFileReader {

    /**
     * Reads through JIOUtils in UTF-8 and skips blank lines; "a=b=c" gives key "a" and value
     * "b=c", and a repeated key in one section keeps the last value.
     */
    public static List<IniEntry> readIniFile_UTF8(String filePath) {
        List<IniEntry> entries = new ArrayList<IniEntry>();
        List<String> allLines = JIOUtils.readLines(filePath, "utf-8");
        IniEntry entry = null;
        for (int i = 0; i < allLines.size(); i++) {
            String line = allLines.get(i);
            if (!JStrUtils.isBlank(line)) {
                if (line.startsWith("[")) {
                    String entryName = line.substring(1, line.length() - 1);
                    entry = new IniEntry(entryName);
                    entries.add(entry);
                } else {
                    int index = line.indexOf("=");
                    entry.entryData.put(line.substring(0, index), line.substring(index + 1));
                }
            }
        }

        return entries;
    }

    /**
     * Uses FileReader's platform default charset and skips only empty lines, so whitespace-only
     * lines are parsed as key lines; an exception is printed and the sections read so far are
     * returned.
     */
    public static List<IniEntry> readIniFile(String filePath) {
        FileReader fileReader = null;
        LineNumberReader mainReader = null;
        List<IniEntry> entries = new ArrayList<IniEntry>();

        try {
            fileReader = new FileReader(filePath);
            mainReader = new LineNumberReader(fileReader);

            String line = "";
            IniEntry entry = null;
            while ((line = mainReader.readLine()) != null) {
                if (line.equals("")) {
                    continue;
                }

                if (line.startsWith("[")) {
                    String entryName = line.substring(1, line.length() - 1);
                    entry = new IniEntry(entryName);
                    entries.add(entry);
                } else {
                    int index = line.indexOf("=");
                    entry.entryData.put(line.substring(0, index), line.substring(index + 1));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close(fileReader);
            close(mainReader);
        }

        return entries;
    }

    private static void close(Reader r) {
        if (r != null) {
            try {
                r.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The private constructor lets only the readers create entries; repeated section names become
     * separate entries.
     */
    public static class IniEntry {

        private Map<String, String> entryData = new HashMap<>();
        private String name;

        private IniEntry(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public String get(String name) {
            return entryData.get(name);
        }

        public void put(String name, String value) {
            entryData.put(name, value);
        }

        public Set<String> getKeys() {
            return this.entryData.keySet();
        }
    }
}
