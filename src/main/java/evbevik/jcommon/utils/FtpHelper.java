/*
 * Wraps an Apache Commons Net FTPClient for connecting, listing, renaming, creating directories
 * and moving files in binary mode. connect() must succeed first. Most operations then call
 * prepair, which changes the shared client's working directory when given a path and sets binary
 * type, so later calls resolve relative names against wherever the last one left it. Names are
 * re-encoded from UTF-8 bytes into ISO-8859-1 strings before being sent. Transfers copy in 10 KB
 * chunks through the client's data streams, finish with completePendingCommand, and can count
 * bytes into a ProgressData.
 */
package evbevik.jcommon.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpHelper {

    /**
     * Public and also returned by getFtpClient, so callers can drive the same connection directly;
     * every helper method shares its working directory and state.
     */
    public FTPClient ftpClient = new FTPClient();
    private String hostname;
    private int port;
    private String username;
    private String password;

    public FTPClient getFtpClient() {
        return this.ftpClient;
    }

    public FtpHelper(String hostname, int port, String username, String password) {
        // Echoes each FTP command and reply to standard output; the true argument asks the
        // listener to hide the password during login.
        ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    /**
     * Returns true when already connected, without checking the session; otherwise true only after
     * a positive greeting and a successful login. A refused greeting or login disconnects and
     * returns false, and any exception also gives false.
     */
    public boolean connect() {
        boolean result = true;
        if (!ftpClient.isConnected()) {
            try {
                ftpClient.setConnectTimeout(10000);// 设置ftp连接超时时间，该接口需要先于connect()设置
                ftpClient.connect(hostname, port);
                ftpClient.setControlEncoding("UTF-8");
                int reply = ftpClient.getReplyCode();
                // A greeting outside the 2xx range, e.g. 421, closes the socket and reports
                // failure without trying to log in.
                if (!FTPReply.isPositiveCompletion(reply)) {
                    disconnect();
                    result = false;
                } else {
                    boolean success = ftpClient.login(username, password);
                    if (success) {
                        ftpClient.setDefaultTimeout(10000);// 设置FTPClient的默认操作超时时间
                    } else {
                        disconnect();
                        result = false;
                    }
                }
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Changes into relativePath when it is not blank, throwing an IOException that names the
     * encoded path if the server refuses; a blank path keeps the current directory. Buffer size
     * and binary file type are set on every call.
     */
    private void prepair(String relativePath) throws IOException {
        if (!JStrUtils.isBlank(relativePath)) {
            // Each UTF-8 byte becomes one char, so a three-byte character such as 中 turns into
            // three chars.
            String encodedPath = new String(relativePath.getBytes("UTF-8"), "iso-8859-1");
            boolean changed = ftpClient.changeWorkingDirectory(encodedPath);
            if (!changed) {
                throw new IOException("Bad path:'" + encodedPath + "'");
            }
        }

        ftpClient.setBufferSize(1024);
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
    }

    /**
     * oldName and newName are resolved inside folderPath; an empty folderPath, as in main, renames
     * inside the current directory.
     */
    public boolean rename(String folderPath, String oldName, String newName) throws IOException {
        prepair(folderPath);
        String encodedOldPath = null;
        String oldPath = oldName;
        encodedOldPath = new String(oldPath.getBytes("UTF-8"), "iso-8859-1");
        String encodedNewName = new String(newName.getBytes("UTF-8"), "iso-8859-1");
        return ftpClient.rename(encodedOldPath, encodedNewName);
    }

    public boolean makeDirectory(String parentFolderPath, String dirName) throws IOException {
        prepair(parentFolderPath);
        String encodedDirName = null;
        encodedDirName = new String(dirName.getBytes("UTF-8"), "iso-8859-1");
        return ftpClient.makeDirectory(encodedDirName);
    }

    /**
     * Skips prepair, so folderPath resolves against whatever directory the last prepair left, and
     * the file type is not set here.
     */
    public boolean makeDirectory(String folderPath) throws IOException {
        String encodedFolderPath = null;
        encodedFolderPath = new String(folderPath.getBytes("UTF-8"), "iso-8859-1");
        return ftpClient.makeDirectory(encodedFolderPath);
    }

    /**
     * Connects with fixed credentials, uploads one file and renames it back and forth; when
     * connecting fails it only disconnects.
     */
    public static void main(String[] args) throws Exception {
        FtpHelper helper = new FtpHelper("ftp.host.example", 21, "ftpuser", "PASSWORD_PLACEHOLDER");
        if (helper.connect()) {
            String a = "a";
            String b = "b";

            helper.upload("/xLive/test", a, "c://a", null);
            helper.rename("", a, b);
            helper.rename("", b, a);
            helper.rename("", a, b);
            helper.rename("", b, a);
            System.out.println("hello");
        } else {
            helper.disconnect();
        }
    }

    /**
     * progress.size takes the local file's length, which File.length gives as 0 when the file is
     * missing; processed grows by each chunk written.
     */
    public void upload(String relativePath, String name, String localFilePath, ProgressData progress)
            throws IOException {
        this.prepair(relativePath);
        if (progress != null) {
            progress.size = new File(localFilePath).length();
        }

        String encodedName = new String(name.getBytes("UTF-8"), "iso-8859-1");
        OutputStream os = ftpClient.storeFileStream(encodedName);
        // A refused store opens no data connection, so there is no transfer to complete.
        if (os == null) {
            throw new IOException("upload refused: " + ftpClient.getReplyString());
        }
        InputStream is = null;
        byte[] bytes = new byte[1024 * 10];
        try {
            is = new FileInputStream(localFilePath);

            while (true) {
                int read = is.read(bytes);
                if (read < 0) {
                    break;
                }

                os.write(bytes, 0, read);
                if (progress != null) {
                    progress.processed += read;
                }
            }
            os.flush();
        } finally {
            // The data stream is closed before completePendingCommand, so the server sees the end
            // of the file and sends the final transfer reply that call waits for.
            JIOUtils.safeClose(os);
            ftpClient.completePendingCommand();
            JIOUtils.safeClose(is);
        }
    }

    /**
     * Sends filePath unchanged, with no prepair and no ISO-8859-1 re-encoding, so it resolves
     * against the current working directory.
     */
    public boolean deleteFile(String filePath) throws IOException {
        return ftpClient.deleteFile(filePath);
    }

    public String[] listFiles(String relativePath) throws IOException {
        this.prepair(relativePath);

        // Lists the working directory set by prepair; names come back as the server's listing
        // gives them, with no decoding back from ISO-8859-1.
        FTPFile[] ftpFiles = ftpClient.listFiles();
        String[] files = new String[ftpFiles.length];
        for (int i = 0; i < ftpFiles.length; i++) {
            FTPFile file = ftpFiles[i];
            files[i] = file.getName();
        }

        return files;
    }

    /**
     * With a progress object, size is found by listing the directory and matching the name as
     * given, not encoded; with no match it stays 0.
     */
    public void download(String relativePath, String name, String localFilePath, ProgressData progress)
            throws IOException {
        this.prepair(relativePath);
        if (progress != null) {
            FTPFile[] ftpFiles = ftpClient.listFiles();
            for (FTPFile ftpFile : ftpFiles) {
                if (ftpFile.getName().equals(name)) {
                    progress.size = ftpFile.getSize();
                    break;
                }
            }
        }

        String encodedName = new String(name.getBytes("UTF-8"), "iso-8859-1");
        InputStream is = ftpClient.retrieveFileStream(encodedName);
        // A missing file or a refused retrieval opens no data connection; the local file is kept.
        if (is == null) {
            throw new IOException("download refused: " + ftpClient.getReplyString());
        }

        File localFile = new File(localFilePath);
        if (localFile.exists()) {
            localFile.delete();
        }
        OutputStream os = null;
        byte[] bytes = new byte[1024 * 10];
        try {
            os = new FileOutputStream(localFilePath);
            while (true) {
                int read = is.read(bytes);
                if (read < 0) {
                    break;
                }

                // processed counts bytes read before they are written, so it can run one chunk
                // ahead of the local file.
                if (progress != null) {
                    progress.processed += read;
                }
                os.write(bytes, 0, read);
            }
            os.flush();
        } finally {
            // Both streams are closed before completePendingCommand, which reads the server's
            // final reply for the retrieval.
            JIOUtils.safeClose(is);
            JIOUtils.safeClose(os);
            ftpClient.completePendingCommand();
        }
    }

    /**
     * Does nothing when not connected; an IOException while closing is swallowed, so callers need
     * no handling.
     */
    public void disconnect() {
        try {
            if (ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        } catch (IOException e) {

        }
    }

    /**
     * Byte counters filled in by upload and download, which write the private fields directly from
     * the enclosing class. size is the expected total and processed the bytes moved so far, e.g.
     * 20480 of 51200 after two 10 KB chunks.
     */
    public static class ProgressData {

        private long processed;
        private long size;


        public long getSize() {
            return size;
        }

        public long getProcessed() {
            return processed;
        }
    }

}
