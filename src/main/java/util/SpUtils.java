/*
 * Wraps SharedPreferences in MODE_PRIVATE with the value type picked at runtime. put stores a
 * Boolean as a boolean and any other value as a String. get chooses its getter from the type of
 * the default value. getAll returns the file's whole map.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Reads and writes String and Boolean values in the SharedPreferences file that each call names.
 */
public class SpUtils {

    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        // A value that is neither Boolean nor String fails the String cast with
        // ClassCastException.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply writes to disk in the background, but reads through the same preferences see the
        // new value right away.
        editor.apply();
    }

    public static Object get(Context context, String file, String key, Object defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // The default picks the getter, so get(..., false) returns a Boolean, which is why callers
        // can cast it; a null default takes the String path.
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        }
        return preferences.getString(key, (String) defaultValue);
    }

    public static Map getAll(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
    }
}
