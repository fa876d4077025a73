/*
 * Thin wrappers over org.json opt getters, which return defaults instead of throwing when a key is
 * missing: an empty string, zero, false, NaN or null.
 */
package evbevik.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{

    public static String getString(JSONObject jo, String name)
    {
        return jo.optString(name);
    }

    /**
     * putOpt skips a null name or value. A JSONException, for example on a non-finite number, is
     * rethrown as the unchecked InternalError.
     */
    public static void putSafe(JSONObject jo, String name, Object value)
    {
        try
        {
            jo.putOpt(name, value);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            throw new InternalError("put..." + name + "/" + value);
        }
    }

    public static int getInt(JSONObject jo, String name)
    {
        return jo.optInt(name);
    }

    public static boolean getBoolean(JSONObject jo, String name)
    {
        return jo.optBoolean(name);
    }

    public static float getFloat(JSONObject jo, String name)
    {
        // A missing key gives NaN from getDouble, and it stays NaN after the float cast.
        return (float) getDouble(jo, name);
    }

    public static double getDouble(JSONObject jo, String name)
    {
        return jo.optDouble(name);
    }

    public static JSONObject getJSONObject(JSONObject jo, String name)
    {
        return jo.optJSONObject(name);
    }

}
