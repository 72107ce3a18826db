/*
 * Reads and writes simple values in one private SharedPreferences file named after the package
 * plus "_preferences". The instance is cached in a static field on the first call. Writers use
 * commit, which writes synchronously, and its result is not checked.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpUtil {

    /**
     * Set once from whichever context first calls getPrefs; context arguments on later calls are
     * not used for the lookup.
     */
    private static SharedPreferences prefs;

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return  getPrefs(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string.
        return getPrefs(context).getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences p = getPrefs(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences p = getPrefs(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        // A null or empty key or value is silently ignored, so this method cannot store an empty
        // string or overwrite an existing value with one.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences p = getPrefs(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
