/*
 * Stand-in for the app's wrapper of its native library, which is not part of the project. The
 * native code is the app's integrity gate and holds values it keeps hidden; this stand-in never
 * passes the gate and puts no plain value in place of the hidden ones.
 */
package com.zenvavio.workspace.lib;

import android.content.Context;

public class ZenvavioWorkspace {

    /**
     * The integrity check: 0 or less fails it. Without the native library it always fails, so
     * MainActivity closes after half a second and an open lock screen hides itself after five
     * minutes.
     */
    public int reflectNativeDip0(Context context) {
        return 0;
    }

    /**
     * The extra lock-window flag the native code adds: none without it.
     */
    public int reflectNativeDip3(Context context) {
        return 0;
    }

    /**
     * The ad id the native code hides: none without it.
     */
    public static String getAd() {
        return null;
    }
}
