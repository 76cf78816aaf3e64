package android.support.v7.internal.view.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preference helper: a reads a value, b writes one. Every value lives in the default
 * shared preferences, the same ones the settings screen writes, so its switches take effect.
 */
public final class d {

    private d() {
    }

    public static SharedPreferences a(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean a(Context context, String key, boolean defValue) {
        return a(context).getBoolean(key, defValue);
    }

    public static int a(Context context, String key, int defValue) {
        return a(context).getInt(key, defValue);
    }

    public static long a(Context context, String key, long defValue) {
        return a(context).getLong(key, defValue);
    }

    public static String a(Context context, String key, String defValue) {
        return a(context).getString(key, defValue);
    }

    public static void b(Context context, String key, boolean value) {
        a(context).edit().putBoolean(key, value).apply();
    }

    public static void b(Context context, String key, int value) {
        a(context).edit().putInt(key, value).apply();
    }

    public static void b(Context context, String key, long value) {
        a(context).edit().putLong(key, value).apply();
    }

    public static void b(Context context, String key, String value) {
        a(context).edit().putString(key, value).apply();
    }
}
