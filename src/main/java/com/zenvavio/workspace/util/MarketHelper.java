package com.zenvavio.workspace.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lockscreen.pro.iphonex.iphone8.pro.R;

/**
 * Store and share intents for this app: its store page, a share chooser and a store search.
 */
public final class MarketHelper {
    private static final String STORE_WEB = "https://play.google.com/store/apps/";
    /**
     * Null until init runs, so init must come before rateApp or shareApp.
     */
    private static String appPackage;

    private MarketHelper() {
    }

    /**
     * Remembers the package whose store page rating and sharing point at.
     */
    public static void init(Activity activity) {
        appPackage = activity.getPackageName();
    }

    public static void rateApp(Activity activity) {
        openStorePage(activity, appPackage);
    }

    public static void shareApp(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The shared text is always the web link, which opens without the store app.
        send.putExtra(Intent.EXTRA_TEXT, STORE_WEB + "details?id=" + appPackage);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_title)));
    }

    public static void showMoreApps(Activity activity) {
        // Uri.encode escapes spaces and symbols in the app name for the query.
        view(activity, "search?q=" + Uri.encode(activity.getString(R.string.app_name)));
    }

    public static void openStorePage(Activity activity, String packageName) {
        view(activity, "details?id=" + packageName);
    }

    /**
     * Opens the store app at the given query; without one, the same page in a browser.
     */
    private static void view(Activity activity, String query) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(STORE_WEB + query)));
        }
    }
}
