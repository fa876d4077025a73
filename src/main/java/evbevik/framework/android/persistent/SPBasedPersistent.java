/*
 * Persists values in two private SharedPreferences files: typed settings under the given name, and
 * serialized objects under the same name with an underscore in front. put and get map a value's
 * class to the matching typed accessor. putObject and getObject round-trip a Serializable object
 * through Java serialization and Base64Utils into a stored string, and clear empties both files.
 * Writes use commit(), which blocks until stored and reports success.
 */
package evbevik.framework.android.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import evbevik.jcommon.utils.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SPBasedPersistent {
    private SharedPreferences settings;
    private SharedPreferences objects;

    public SPBasedPersistent(Context context, String name) {
        settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        objects = context.getSharedPreferences("_" + name, Context.MODE_PRIVATE);
    }

    /**
     * A null value returns false without writing; a value of a type other than the five handled
     * ones still commits an empty edit, so the result can be true with nothing stored.
     */
    public boolean put(String key, Object value) {
        if (value == null) {
            return false;
        }
        SharedPreferences.Editor editor = settings.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, value.toString());
        }
        return editor.commit();
    }

    public Object get(String key, Class clazz) {
        return get(key, clazz, null);
    }

    /**
     * Picks the accessor by the class's full name. A missing key yields the given default, or -1,
     * false or an empty string when the default is null; any other class returns null. A default
     * of the wrong type throws ClassCastException.
     */
    public Object get(String key, Class clazz, Object defaultValue) {
        String clazzName = clazz.getName();
        Object result = null;
        if (clazzName.equals("java.lang.Integer")) {
            result = settings.getInt(key, defaultValue == null ? Integer.parseInt("-1") : (Integer) defaultValue);
        } else if (clazzName.equals("java.lang.Long")) {
            result = settings.getLong(key, defaultValue == null ? Long.parseLong("-1") : (Long) defaultValue);
        } else if (clazzName.equals("java.lang.Float")) {
            result = settings.getFloat(key, defaultValue == null ? Float.parseFloat("-1") : (Float) defaultValue);
        } else if (clazzName.equals("java.lang.Boolean")) {
            result = settings.getBoolean(key, defaultValue == null ? Boolean.parseBoolean("false")
                    : (Boolean) defaultValue);
        } else if (clazzName.equals("java.lang.String")) {
            result = settings.getString(key, defaultValue == null ? "" : defaultValue.toString());
        }
        return result;
    }

    public boolean clear() {
        // The non-short-circuit & makes sure the objects file is cleared even when clearing the
        // settings file fails.
        return settings.edit().clear().commit() & objects.edit().clear().commit();
    }

    /**
     * obj and everything it references must be Serializable; otherwise writeObject throws, the
     * stack trace is printed and false is returned.
     */
    public boolean putObject(Object obj, String key) {
        try {
            // 创建字节输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);

            final byte[] bytes = baos.toByteArray();

            final String objBase64String = new String(Base64Utils.encode(bytes));

            SharedPreferences.Editor editor = objects.edit();
            editor.putString(key, objBase64String);

            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Object getObject(String key) {
        try {
            // A stored string that cannot be decoded or deserialized, including one for a class
            // that has since changed incompatibly, is caught and returns null.
            final String productBase64 = objects.getString(key, "");

            //读取字节
            byte[] base64Bytes = Base64Utils.decode(productBase64);

            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);

            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
