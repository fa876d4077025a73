/*
 * Thin helpers over org.json: put turns a JSONException into an InternalError, and the getters use
 * opt methods that return defaults for missing keys instead of throwing.
 */
package evbevik.framework.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	
	public static void put(JSONObject jo, String name, Object val) {
		try {
			// putOpt does nothing when the name or the value is null.
			jo.putOpt(name, val);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new InternalError("put..."+name+"/"+val);
		}
	}
	
	public static String getString(JSONObject jo, String name) {
		// A missing key gives an empty string here, 0 from getInt and false from getBoolean.
		return jo.optString(name);
	}
	
	public static int getInt(JSONObject jo, String name) {
		return jo.optInt(name);
	}
	
	public static boolean getBoolean(JSONObject jo, String name) {
		return jo.optBoolean(name);
	}
	
	public static float getFloat(JSONObject jo, String name) {
		// A missing key yields NaN from optDouble, and it stays NaN after the cast.
		return (float) jo.optDouble(name);
	}
	
	public static JSONObject getJSONObject(JSONObject jo, String name) {
		return jo.optJSONObject(name);
	}
	
	public static JSONArray getJSONArray(JSONObject jo, String name) {
		return jo.optJSONArray(name);
	}
	
}
