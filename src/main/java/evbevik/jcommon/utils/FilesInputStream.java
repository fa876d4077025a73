package evbevik.jcommon.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads the given files back to back as one stream. Only the array form of read is supported.
 */
public class FilesInputStream extends InputStream {

    private InputStream currentInputStream;
    private int index = 0;
    private List<File> files;
    private long length;

    public FilesInputStream(List<File> files) {
        this.files = files;
        for (File file : files) {
            length += file.length();
        }
    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int available() throws IOException {
        // What is left to read, at most Integer.MAX_VALUE.
        return (int) Math.min(this.length, Integer.MAX_VALUE);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Loops so that when one file ends, the next one is read in the same call instead of
        // returning early.
        while (true) {
            if (currentInputStream == null) {
                // With an empty list this get throws on the first read.
                System.out.println("read/currentInputStream==null," + files.get(index).toString());
                currentInputStream = new FileInputStream(files.get(index));
            }

            int read = currentInputStream.read(b, off, len);
            if (read != -1) {
                length -= read;
                return read;
            }

            // Returns -1 only after the last file is exhausted; its stream stays open (close()
            // closes it), so later reads give -1 too.
            if (index == files.size() - 1) {
                return -1;
            }
            // current file is exhausted, continue with the next one
            currentInputStream = JIOUtils.safeClose(currentInputStream);
            index++;
        }
    }

    @Override
    public void close() throws IOException {
        if (currentInputStream != null) {
            currentInputStream = JIOUtils.safeClose(currentInputStream);
        }

        if (files != null) {
            // Once the list is dropped, a later read cannot reopen any file.
            files = null;
        }

        super.close();
    }

}
