/*
 * Writes bitmaps to JPEG files and reads files back as Base64 text, using StreamUtils to read and
 * close streams. Both file operations print the stack trace and return null on failure instead of
 * throwing.
 */
package evbevik.framework.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import evbevik.io.StreamUtils;
import evbevik.io.StringUtils;

public class BitmapUtils
{
    public static String saveBitmap(Bitmap bitmap, String baseDir, int quality, String fileName)
    {
        // baseDir is joined by plain concatenation, so it needs its own trailing separator. A null
        // or empty fileName gets a name made of pic_out_, the current milliseconds and .jpg.
        String path = baseDir + (StringUtils.isEmpty(fileName) ? ("pic_out_" + System.currentTimeMillis() + ".jpg") : fileName);
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            return path;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            StreamUtils.closeQuietly(fos);
        }
        return null;
    }

    public static final int ONE_M = 1024 * 1024;

    /**
     * 300 × 1,048,576 = 314,572,800 bytes; a larger file is not read and the method returns null.
     */
    public static final int MAX_IMG_SIZE = 300 * ONE_M;

    public static String readFileAsBase64(File file)
    {
        String base64 = null;
        if (file.length() <= MAX_IMG_SIZE)
        {
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(file);
                // The whole file is held in memory, and the Base64 text is about a third larger
                // than the bytes.
                base64 = encodeBase64(StreamUtils.readAll(fis));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                StreamUtils.closeQuietly(fis);
            }
        }
        return base64;
    }

    /**
     * android内置的Base64
     */
    public static String encodeBase64(byte[] bytes)
    {
        // NO_WRAP leaves out line breaks, so the result is a single line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

}
