/*
 * Stand-in for the app's wrapper of an ad service, which is not rebuilt here. It keeps the
 * members MainActivity and AdPreferenceActivity call. No ad is ever had: isReady is false and
 * nothing shows. Each request is only written to the log under the tag "AdManager".
 */
package com.zenvavio.workspace.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.zenvavio.workspace.util.ads.AdCallback;

public final class AdManager {
    private static final String TAG = "AdManager";

    /**
     * The screen to tell through AdCallback when an ad it showed is closed; null unregisters. No
     * ad is ever shown here, so none is ever told.
     */
    public static void setActivity(AdCallback activity) {
    }

    public static boolean isReady() {
        return false;
    }

    public static void showAd() {
        Log.i(TAG, "showAd");
    }

    public static void showBanner(Context context, String adUnitId) {
        Log.i(TAG, "showBanner " + adUnitId);
    }

    public static void loadBanner(Context context, String adUnitId) {
        Log.i(TAG, "loadBanner " + adUnitId);
    }

    public void init(Activity activity, String adId, String appId, boolean testing) {
        Log.i(TAG, "init " + appId);
    }

    public void loadBanner(Activity activity, String adUnitId, LinearLayout container) {
        Log.i(TAG, "loadBanner " + adUnitId);
    }

    public void loadInterstitial() {
        Log.i(TAG, "loadInterstitial");
    }

    public void showInterstitial() {
        Log.i(TAG, "showInterstitial");
    }

    public void showHotApps() {
        Log.i(TAG, "showHotApps");
    }

    public void onStateChanged(int state) {
    }
}
