/*
 * Null and "" count as empty; a string of only whitespace counts as not empty.
 */
package evbevik.io;

public class StringUtils
{
    public static boolean isNotEmpty(String str)
    {
        return str != null && !"".equals(str);
    }

    public static boolean isEmpty(String str)
    {
        return !isNotEmpty(str);
    }
}
