/*
 * Reads and writes a few app settings in three SharedPreferences files. VHS_JTYH_APP holds generic
 * pairs and the token, user_info holds the member id, and WELCOME holds the agreement flag and the
 * guide counter. Methods without a Context parameter use the static appContext, so setAppContext
 * must run before any of them. The methods that take a context work without it.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * PreferenceStore
 * 
 * 保存至Preference的通用类
 * 
 */
public class PreferenceStore {

    /** 应用Context*/
    private static Context appContext = null;

    private static final String RONGCLOUD_TOKEN = "rongcloudToken";

    /**
     * set Context
     */
    public static void setAppContext(final Context context) {
        appContext = context;
    }

    /**
     * A null appContext, meaning setAppContext has not run, throws NullPointerException here.
     */
    public static SharedPreferences getPrefs() {
        Context context = appContext.getApplicationContext();

        return context.getSharedPreferences("VHS_JTYH_APP", Context.MODE_PRIVATE);
    }

    public static void setAgreementRead(Context context, boolean read) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("WELCOME", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("readjxy", read);
        // commit writes synchronously and blocks the caller until the file is saved.
        edit.commit();
    }

    public static void setRongcloudToken(String token) {
        putValue(RONGCLOUD_TOKEN, token);
    }

    /**
     * Preferenceに情報を書き込み
     *
     * @param key      Preferenceキー
     * @param newValue 設定値
     */
    public static void putValue(String key, Object newValue) {
        // Only String, Integer, Long, Float and Boolean values are stored. Any other type, or
        // null, leaves the key unchanged but still commits an empty edit.
        SharedPreferences preferences = getPrefs();
        Editor editor = preferences.edit();

        if (newValue instanceof String) {
            editor.putString(key, (String) newValue);
        } else if (newValue instanceof Integer) {
            editor.putInt(key, (Integer) newValue);
        } else if (newValue instanceof Long) {
            editor.putLong(key, (Long) newValue);
        } else if (newValue instanceof Float) {
            editor.putFloat(key, (Float) newValue);
        } else if (newValue instanceof Boolean) {
            editor.putBoolean(key, (Boolean) newValue);
        }

        editor.commit();
    }

    /**
     * Preferenceからmember_idを取得
     */
    public static String getMemberId() {
        SharedPreferences preferences = appContext.getApplicationContext().getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // Returns "" when no member id has been saved.
        String member_id = preferences.getString("member_id", "");

        return member_id;
    }

    public static boolean isAgreementRead(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("WELCOME", Context.MODE_PRIVATE);

        return sp.getBoolean("readjxy", false);
    }

    /**
     * 获取引导页显示次数
     */
    public static int getGuideTimes(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("WELCOME", Context.MODE_PRIVATE);

        // Defaults to 1, so the first increase stores 2.
        return sp.getInt("guideTimes", 1);
    }

    public static String getRongcloudToken() {
        SharedPreferences sp = getPrefs();

        return sp.getString(RONGCLOUD_TOKEN, "");
    }

    public static void increaseGuideTimes(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("WELCOME", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("guideTimes", getGuideTimes(context) + 1);
        // apply updates memory at once and writes to disk in the background.
        edit.apply();
    }
}
