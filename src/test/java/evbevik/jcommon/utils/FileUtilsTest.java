/*
 * Runs the library's file helpers once each on small inputs written into a per-test temporary
 * folder. Each input is shaped to reach one edge case: an empty map value, a size past a tebibyte,
 * or a key repeated thousands of times in an index.
 */
package evbevik.jcommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The helper library's file utilities on plain input. */
public class FileUtilsTest {
    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so the fixed file
     * names below never clash between tests.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipFileReturnsTheFinishedArchiveLength() throws Exception {
        File source = folder.newFile("notes.txt");
        Files.write(source.toPath(), "hello zip".getBytes(StandardCharsets.UTF_8));
        File target = new File(folder.getRoot(), "notes.zip");
        long returned = JIOUtils.zipFile(source, target);
        // The returned value is checked against the archive's size on disk after the call, not
        // against the 9-byte input.
        assertEquals(target.length(), returned);
    }

    @Test
    public void aPlainFileNameHasItsParentAlready() {
        // A bare name has no parent directory to make, and the helper is expected to answer true
        // rather than fail.
        assertTrue(JIOUtils.ensureFileParentPath("plain.txt"));
    }

    @Test
    public void anEmptyValueSurvivesSaveAndLoad() {
        JStringMapSerializer serializer = new JStringMapSerializer(new File(folder.getRoot(), "map.txt").getPath());
        Map<String, String> saved = new HashMap<>();
        saved.put("name", "");
        saved.put("city", "x");
        assertTrue(serializer.saveToFile(saved));
        // For the maps to be equal, the empty value under name must come back as an empty string,
        // with its key kept.
        assertEquals(saved, serializer.loadFromFile(null));
    }

    @Test
    public void lengthTextStaysInGigabytesPastOneTebibyte() {
        assertEquals("1.5KB", JFileUtils.getLengthText(1536));
        // 2L << 40 is 2^41 bytes, which is 2048 x 2^30, so text for sizes past one tebibyte stays
        // in G with one decimal.
        assertEquals("2048.0G", JFileUtils.getLengthText(2L << 40));
    }

    @Test
    public void theCacheIndexKeepsTheNewestMappingOfAUrl() throws Exception {
        File cacheFolder = folder.newFolder("cache");
        StringBuilder index = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            index.append("http://a/logo=old.png\r\n");
        }
        // Only this last line names new.png, the one file created below, so an older mapping would
        // point at a file that does not exist.
        index.append("http://a/logo=new.png\r\n");
        Files.write(new File(cacheFolder, "resources.idx").toPath(), index.toString().getBytes(StandardCharsets.UTF_8));
        try (FileOutputStream out = new FileOutputStream(new File(cacheFolder, "new.png"))) {
            out.write(7);
        }
        JResourceLocalCache cache = new JResourceLocalCache(cacheFolder.getPath());
        assertEquals(new File(cacheFolder, "new.png").getPath(), new File(cache.exsitCache("http://a/logo")).getPath());
    }
}
