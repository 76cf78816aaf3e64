package com.zenvavio.workspace.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preference helper: get reads a value, put writes one. Every value lives in the default
 * shared preferences, the same ones the settings screen writes, so its switches take effect.
 */
public final class Prefs {

    private Prefs() {
    }

    public static SharedPreferences of(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        // Like SharedPreferences itself, a key stored under another type throws ClassCastException
        // here.
        return of(context).getBoolean(key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        return of(context).getInt(key, defValue);
    }

    public static long get(Context context, String key, long defValue) {
        return of(context).getLong(key, defValue);
    }

    public static String get(Context context, String key, String defValue) {
        return of(context).getString(key, defValue);
    }

    public static void put(Context context, String key, boolean value) {
        // apply updates memory at once, so a following get sees the value; the disk write happens
        // later.
        of(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        of(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        of(context).edit().putLong(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        of(context).edit().putString(key, value).apply();
    }
}
