/*
 * Static wrapper over the private preference file "Aessment_1" for booleans, strings and ints.
 * Every method first calls getSharedPreference, which opens the file once and caches it in a
 * static field. Each write uses commit, so the value is saved synchronously before the method
 * returns.
 */
package agree.agree.vhs.healthrun.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static SharedPreferences sp;

    public static void putBoolean(Context context, String key, boolean b) {
        getSharedPreference(context);
        sp.edit().putBoolean(key, b).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean dval) {
        getSharedPreference(context);
        return sp.getBoolean(key, dval);
    }

    public static void putString(Context context, String key, String s) {
        getSharedPreference(context);
        sp.edit().putString(key, s).commit();
    }

    public static String getString(Context context, String key, String dval) {
        getSharedPreference(context);
        return sp.getString(key, dval);
    }

    /**
     * Only the first call opens the file; the Context passed on later calls is ignored, and the
     * cached instance lives as long as the class.
     */
    public static void getSharedPreference(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences("Aessment_1", Context.MODE_PRIVATE);
        }
    }

    public static void putInt(Context context, String key, int value) {
        getSharedPreference(context);
        sp.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defVaule) {
        getSharedPreference(context);
        return sp.getInt(key, defVaule);
    }

    public static void remove(Context context, String key) {
        getSharedPreference(context);
        sp.edit().remove(key).commit();
    }

    public static void clear(Context context) {
        getSharedPreference(context);
        sp.edit().clear().commit();
    }
}
