/*
 * copy drains one stream into another, readAll builds on copy to return every byte, and the
 * closeQuietly overloads close a stream while discarding any exception.
 */
package evbevik.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
    public static int copy(InputStream source, OutputStream target) throws IOException
    {
        byte[] buffer = new byte[4096];
        int c = 0, ret = 0;
        // The loop ends only when read returns -1. Neither stream is closed here, so closing is
        // left to the caller.
        while ((c = source.read(buffer)) >= 0)
        {
            target.write(buffer, 0, c);
            // ret is an int, so the returned count wraps once more than Integer.MAX_VALUE bytes
            // are copied.
            ret += c;
        }
        return ret;
    }

    public static InputStream closeQuietly(InputStream is)
    {
        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (Exception e)
            {
            }
        }
        // The null result lets a caller write s = closeQuietly(s) to clear its reference in the
        // same statement.
        return null;
    }

    public static OutputStream closeQuietly(OutputStream os)
    {
        if (os != null)
        {
            try
            {
                os.close();
            }
            catch (Exception e)
            {
            }
        }
        return null;
    }

    public static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copy(in, baos);
        return baos.toByteArray();
    }
}
