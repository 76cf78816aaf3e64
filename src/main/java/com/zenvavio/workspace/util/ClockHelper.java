package com.zenvavio.workspace.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;

import com.zenvavio.workspace.activity.Wallpaper;
import com.zenvavio.workspace.lib.ZenvavioWorkspace;
import com.zenvavio.workspace.ui.LockView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Shared helpers of the lock screen and its settings: formats, fonts, screen facts, the lock
 * window, the stored PIN and wallpaper, and the modes the settings screen switches.
 */
public final class ClockHelper {
    public static final String FORMAT_24_HOURS = "HH:mm";
    private static final String FONT = "Roboto.ttf";
    /**
     * Loaded on first use and kept for the life of the process.
     */
    private static Typeface typeface;

    private ClockHelper() {
    }

    /**
     * The date line under the clock, such as "Saturday, December 12", in the current locale.
     */
    public static String formatDate(Calendar calendar, Context context) {
        // The best pattern lets the locale choose the order and punctuation of weekday, month and
        // day.
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMd");
        return DateFormat.format(pattern, calendar).toString();
    }

    /**
     * The lock screen's font from the assets, loaded once.
     */
    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT);
        }
        return typeface;
    }

    /**
     * An asset decoded as a bitmap; null when it can't be read or isn't an image.
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // decodeStream gives null for data that is not an image. A missing asset throws
            // IOException, which also ends in null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getFilePath(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The lock window covers the whole screen, status bar included, and shows over the keyguard,
     * with the flag the native library adds.
     */
    public static int getFlags(Context context, ZenvavioWorkspace workspace) {
        // Whatever reflectNativeDip3 returns is ORed into the three fixed flags.
        return WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | workspace.reflectNativeDip3(context);
    }

    /**
     * From API 26 on, an app's window over others must be an application overlay.
     */
    public static int getWindowType() {
        return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }

    public static void launchActivity(Activity activity, Class<?> target, boolean finish) {
        activity.startActivity(new Intent(activity, target));
        if (finish) {
            activity.finish();
        }
    }

    /**
     * A PIN is set when one is stored under key_psw.
     */
    public static boolean hasPassword(Context context) {
        // A missing key and an empty stored string both mean no PIN.
        return !"".equals(Prefs.get(context, "key_psw", ""));
    }

    /**
     * 0..count-1 in random order, for the shuffled keypad.
     */
    public static Integer[] shuffledIndexes(int count) {
        Integer[] indexes = new Integer[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = i;
        }
        // Arrays.asList is backed by the array, so shuffling the list reorders indexes itself. A
        // count of 0 gives an empty array.
        Collections.shuffle(Arrays.asList(indexes));
        return indexes;
    }

    /**
     * The settings screen's complex layout: Hot Apps and the store entry, the ad banner, the rate
     * dialog on back and ads between sub-pages.
     */
    public static boolean isComplexMode(Context context) {
        // Off unless the settings have turned it on. Ads, the notification and the other defaults
        // below differ per key.
        return Prefs.get(context, "key_complex_layout", false);
    }

    public static boolean isAdsEnabled(Context context) {
        return Prefs.get(context, "key_show_ads", true);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The setting for the lock service's notification, which also animates the PIN dots.
     */
    public static boolean isClockEnabled(Context context) {
        return Prefs.get(context, "key_notification", true);
    }

    /**
     * The mode where the camera shortcut opens over the lock through ScreenLockActivity and the
     * lock screen's views fade with the panel.
     */
    public static boolean isActivityUnlockEnabled(Context context) {
        return Prefs.get(context, "key_activity_unlock", false);
    }

    /**
     * In the activity-unlock mode the lock screen's views fade as the panel moves; a hardware
     * layer keeps those alpha changes cheap.
     */
    public static void setupLockView(LockView lockView) {
        lockView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * The text cut to the characters that fit in the width.
     */
    public static String fitText(Paint paint, String text, int width) {
        // breakText counts the characters that fit from the start. A width too small for one
        // character gives "".
        return text.substring(0, paint.breakText(text, true, width, null));
    }

    /**
     * The chosen wallpaper: the gallery photo if one is set, else the built-in one; null where it
     * can't be read.
     */
    public static Bitmap getWallpaperBitmap(Context context) {
        String gallery = Prefs.get(context, "key_set_gallery", "");
        // A gallery path takes precedence over the built-in index.
        if (!"".equals(gallery)) {
            return BitmapFactory.decodeFile(gallery);
        }
        int index = Prefs.get(context, "key_set_wallpaper", 0);
        // An index outside wallpaperIds gives null rather than an exception.
        if (index < 0 || index >= Wallpaper.wallpaperIds.length) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), Wallpaper.wallpaperIds[index]);
    }

    /**
     * A blurred copy: three passes of a box blur across and down, which come close to a Gaussian.
     */
    public static Bitmap blurBitmap(Bitmap source, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // About a twentieth of the shorter side: 1080x1920 gives 54. A tiny image still gets
        // radius 1.
        int radius = Math.max(1, Math.min(width, height) / 20);
        int[] buffer = new int[pixels.length];
        // Each pass blurs across from pixels into buffer, then down from buffer back into pixels,
        // so the result is always in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            // Swapping length and lines with the steps turns rows into columns. Each line is a
            // column of height pixels, width apart.
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with its neighbours within the radius along one direction: step is the
     * distance between neighbours, lineStep the distance between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step,
                                int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // At the edges the window is cut off and n shrinks, so border pixels average fewer
                // neighbours instead of dark padding.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[start + k * step];
                    // An unsigned shift, so alpha above 127 is not read as negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Integer division rounds each channel down.
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
