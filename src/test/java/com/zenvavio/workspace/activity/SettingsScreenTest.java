/*
 * Each test opens MainActivity through Robolectric, clicks one entry in its preference list by
 * title, and checks the result from outside. It reads the app shadow's queues of started and
 * stopped activities and services, the default shared preferences, the window manager shadow's
 * views and the log tag AdManager. The lock screen is reached by clicking preview, running the
 * recorded ScreenLockService start by hand, then taking the newest window with a lockview. open
 * drains the service start each launch makes, so later checks of that queue see only the starts
 * that clicks cause. Colours are compared at the centre pixel of screen-sized bitmaps.
 */
package com.zenvavio.workspace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lockscreen.pro.iphonex.iphone8.pro.R;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.zenvavio.workspace.service.ScreenLockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The settings screen's entries (jobs 1-11, and MainActivity's half of 22), each from its click. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void lockSwitchStopsAndStartsTheServiceAndOffDoesNotLock() {
        MainActivity main = open();
        // Built by hand because Robolectric only records service starts; this gives a running
        // service for the switch to stop and for screen-off broadcasts to reach.
        Robolectric.buildService(ScreenLockService.class).create();
        click(main, R.string.active_screen_lock); // on by default: now off
        // getNextStoppedService pops the recorded stopService calls, so the switch turning off
        // must stop the service.
        assertEquals(ScreenLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        screenOff();
        // With the switch off, a screen-off broadcast adds no lock window.
        assertNull(lockWindow());

        click(main, R.string.active_screen_lock); // on again
        assertEquals(ScreenLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        screenOff();
        // Once the switch is back on, the same broadcast brings the lock window up.
        assertNotNull(lockWindow());
    }

    @Test
    public void pinSwitchSetsThePinAndSwitchingItOffClearsIt() {
        MainActivity main = open();
        click(main, R.string.active_psw_title);
        // Built from the intent the click started, so the page gets exactly the extras
        // MainActivity sent.
        PswActivity pin = Robolectric.buildActivity(PswActivity.class, nextActivity(PswActivity.class)).setup().get();
        enter(pin, "2580");
        // Lets the delayed work after the first entry run before the confirming entry.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        enter(pin, "2580");
        assertEquals("2580", prefs.getString("key_psw", ""));
        assertTrue(pin.isFinishing());

        // Opened from the intent the PIN page started, as the return to settings would.
        MainActivity back = open(nextActivity(MainActivity.class));
        assertTrue(((TwoStatePreference) back.findPreference("enable_psw")).isChecked());
        click(back, R.string.active_psw_title);
        // Switching the PIN off leaves an empty string rather than removing the key; the null
        // default would show a removal.
        assertEquals("", prefs.getString("key_psw", null));
    }

    @Test
    public void changePinOpensThePinPage() {
        MainActivity main = open();
        click(main, R.string.change_psw_title);
        nextActivity(PswActivity.class);
    }

    @Test
    public void previewShowsTheLockAtOnceEvenWithTheLockOff() {
        // commit writes at once, before the settings screen reads the switch.
        prefs.edit().putBoolean("key_active_locker", false).commit();
        previewLock(); // asserts the lock window shows
    }

    @Test
    public void builtInWallpaperIsPreviewedStoredAndShownOnTheLock() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the preview decodes at once
        // An old gallery path is stored first, so the test can see that picking a built-in
        // wallpaper clears it.
        prefs.edit().putString("key_set_gallery", "/data/old.jpg").commit();
        MainActivity main = open();
        click(main, R.string.change_wallpaper);
        Wallpaper picker = Robolectric.buildActivity(Wallpaper.class, nextActivity(Wallpaper.class)).setup().get();
        ((GridView) picker.findViewById(R.id.small_icon)).performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        int bg3 = centre(BitmapFactory.decodeResource(app.getResources(), R.drawable.bg_3));
        // Guards the check: if bg_3 and bg_0 matched at the centre, the preview comparison could
        // pass with the wrong image.
        assertNotEquals(centre(BitmapFactory.decodeResource(app.getResources(), R.drawable.bg_0)), bg3);
        // Robolectric's ViewAnimator shadow loses track of which child ImageSwitcher fills.
        ImageSwitcher switcher = picker.findViewById(R.id.switcher);
        Drawable preview = ((ImageView) switcher.getChildAt(0)).getDrawable();
        // Checks whichever of the two children holds a drawable.
        assertEquals(bg3, centre(preview != null ? preview : ((ImageView) switcher.getChildAt(1)).getDrawable()));

        picker.findViewById(R.id.ok).performClick();
        assertEquals(3, prefs.getInt("key_set_wallpaper", 0));
        assertEquals("", prefs.getString("key_set_gallery", null));
        nextActivity(MainActivity.class);
        assertTrue(picker.isFinishing());
        // The lock's background must show bg_3 at its centre, so the stored index reaches the lock
        // screen.
        assertEquals(bg3, centre(previewLock().findViewById(R.id.backgroud).getBackground()));
    }

    @Test
    public void galleryWallpaperIsPickedCroppedToTheScreenStoredAndShown() throws IOException {
        MainActivity main = open();
        click(main, R.string.gallery_wallpaper);
        // The click asks for an image with a request code that Crop later matches in
        // onActivityResult.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);

        Uri source = Uri.parse("content://media/external/images/media/7");
        // Feeds a chosen image back as the gallery would; MainActivity answers by starting the
        // crop.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(source));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(source, crop.intent.getData());
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The aspect is the screen's pixel size, so the crop comes out at the screen's
        // proportions.
        assertEquals(screen.widthPixels, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(screen.heightPixels, crop.intent.getIntExtra("aspect_y", 0));
        File photo = new File(app.getFilesDir(), "photo.jpg");
        // The crop must write into photo.jpg in the app's files directory, the path later stored.
        assertEquals(Uri.fromFile(photo), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // A failed crop shows the exception's message as a toast and stores nothing.
        shadowOf(main).receiveResult(crop.intent, Crop.RESULT_ERROR,
                new Intent().putExtra("error", new IOException("Image too large")));
        assertEquals("Image too large", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("key_set_gallery"));

        // The crop activity never runs here, so the test writes the output file itself;
        // BitmapFactory decodes by content, so PNG data in a .jpg name still reads.
        Bitmap cropped = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888); // what the crop writes
        cropped.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A successful result stores the file's path; the green centre then shows the lock draws
        // that file.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(photo.getAbsolutePath(), prefs.getString("key_set_gallery", ""));
        assertEquals(Color.GREEN, centre(previewLock().findViewById(R.id.backgroud).getBackground()));
    }

    @Test
    public void pickedTextColourColoursTheLockScreenTexts() {
        MainActivity main = open();
        click(main, R.string.color_chooser);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView colours = dialog.getListView();
        // Nothing is stored yet, so the dialog checks the entry for white, which is index 0.
        assertEquals(0, colours.getCheckedItemPosition()); // white, the default, is marked
        // Index 2 is red in ColorChooser's list: white, black, red.
        colours.performItemClick(null, 2, 2);
        assertEquals(Color.RED, prefs.getInt("key_text_color", 0));
        // The click handler stores the colour and dismisses the dialog in the same step.
        assertFalse(dialog.isShowing());

        View lock = previewLock();
        assertEquals(Color.RED, ((TextView) lock.findViewById(R.id.digit_time)).getCurrentTextColor());
        // Both the clock and the date line take the stored colour.
        assertEquals(Color.RED, ((TextView) lock.findViewById(R.id.time_date)).getCurrentTextColor());
    }

    @Test
    public void shareRateAndMoreAppsStartStoreAndShareIntents() {
        MainActivity main = open();
        String store = "market://details?id=" + main.getPackageName();
        click(main, R.string.share_title);
        // null skips the page check, since a chooser intent names no component.
        Intent chooser = nextActivity(null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // endsWith, so the check does not depend on the start of the link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName()));

        click(main, R.string.rate_us);
        assertView(store, nextActivity(null));
        // Rating also marks the app as rated, which the back-press test relies on.
        assertTrue(prefs.getBoolean("key_go_rate", false));

        click(main, R.string.more_app);
        // Only the start is checked, since the query holds the encoded app name.
        assertTrue(nextActivity(null).getDataString().startsWith("market://search?q="));
    }

    @Test
    public void complexLayoutAsksToRateOnBackAndSpacesInterstitialsFiveMinutes() {
        prefs.edit().putBoolean("key_complex_layout", true).commit();
        MainActivity main = open();
        // In the complex layout, the entry titled "Slide to unlcok" opens another package's store
        // page.
        click(main, "Slide to unlcok");
        assertView("market://details?id=com.example.screenlock", nextActivity(null));

        main.onBackPressed(); // not rated yet: the rate dialog instead of leaving
        assertFalse(main.isFinishing());
        // The positive button is the one that goes to rating; idling runs what it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("key_go_rate", false));
        assertView("market://details?id=" + main.getPackageName(), nextActivity(null));
        assertTrue(main.isFinishing());
        // Leaving through the rate dialog shows no interstitial.
        assertFalse(adLog().contains("showInterstitial"));

        MainActivity second = open();
        second.onBackPressed(); // rated: leaves, with an interstitial
        assertTrue(second.isFinishing());
        // A positive key_up_time means the interstitial's time was recorded when it was shown.
        assertTrue(prefs.getLong("key_up_time", 0) > 0);
        MainActivity third = open();
        third.onBackPressed(); // within five minutes: leaves without one
        assertTrue(third.isFinishing());
        // Still one: the third leave came within five minutes, so it added none.
        assertEquals(1, adLog().stream().filter("showInterstitial"::equals).count());
        // 300001 ms is one more than five minutes' 300000 ms, so the next leave is past the gap.
        prefs.edit().putLong("key_up_time", System.currentTimeMillis() - 300001).commit();
        open().onBackPressed(); // five minutes on: another
        assertEquals(2, adLog().stream().filter("showInterstitial"::equals).count());
    }

    @Test
    public void turnOffSystemLockOpensTheSystemScreenLockSettings() {
        MainActivity main = open();
        click(main, R.string.turn_off_screen_title);
        // The system's screen lock settings are opened through DevicePolicyManager's
        // set-new-password action.
        assertEquals("android.app.action.SET_NEW_PASSWORD", nextActivity(null).getAction());
    }

    @Test
    public void lockScreenFollowsTheSettingsItReads() {
        View lock = previewLock();
        // Defaults: camera shown, notification view shown, AM/PM hidden in the 24-hour format, and
        // the default slide text after "> ".
        assertEquals(View.VISIBLE, lock.findViewById(R.id.camera).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.notifi_view).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.time_am).getVisibility());
        assertEquals("> " + app.getString(R.string.slide_to_unlock),
                ((TextView) lock.findViewById(R.id.unlock_view)).getText().toString());

        prefs.edit().putBoolean("key_camera", false).putBoolean("key_statu_bar", true)
                .putBoolean("key_24_hours_format", false).putString("key_sliding_text", "Hi")
                .putBoolean("key_vibrate", false).commit();
        lock = previewLock();
        assertEquals(View.GONE, lock.findViewById(R.id.camera).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.notifi_view).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.time_am).getVisibility());
        assertEquals("> Hi", ((TextView) lock.findViewById(R.id.unlock_view)).getText().toString());

        ((ViewPager) lock.findViewById(R.id.viewpager)).setCurrentItem(0); // swipe to unlock
        // Unlocking removes the lock's view from the window manager.
        assertFalse(windowViews().contains(lock));
        // With vibration off, unlocking vibrates for 0 ms.
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        String longText = "Slide this way to open the phone and see what came in while it was locked";
        prefs.edit().putString("key_sliding_text", longText).commit();
        TextView slider = previewLock().findViewById(R.id.unlock_view);
        String shown = slider.getText().toString();
        // A text too long for the screen is cut: what shows is a prefix of "> " plus the text,
        // longer than the arrow alone, shorter than the text, and no wider than the screen.
        assertTrue(shown.length() > 2 && ("> " + longText).startsWith(shown) && shown.length() < longText.length());
        assertTrue(slider.getPaint().measureText(shown) <= app.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void adsAreAskedForWhenAllowedAndGatedActionsRunAtOnceWithoutAnAd() {
        open();
        // With ads allowed, an interstitial is loaded as the simple layout opens.
        assertTrue(adLog().contains("loadInterstitial"));
        assertFalse(adLog().contains("loadBanner YOUR_AD_UNIT_ID")); // the simple layout has no banner

        // Clears the log so the checks below see only the second opening.
        ShadowLog.clear();
        prefs.edit().putBoolean("key_complex_layout", true).commit();
        MainActivity main = open();
        assertTrue(adLog().contains("loadBanner YOUR_AD_UNIT_ID"));
        assertTrue(adLog().contains("loadInterstitial"));
        click(main, "Hot Apps");
        // Hot Apps exists only in the complex layout, and is handed to the ad manager.
        assertTrue(adLog().contains("showHotApps"));
        click(main, R.string.preview); // a sub-page: no ad is ready, so at once
        // The preview start carries preview_cmd, which tells it apart from the start every launch
        // makes.
        assertTrue(shadowOf(app).getNextStartedService().hasExtra("preview_cmd"));
    }

    @Test
    public void noAdsAreAskedForWhenNotAllowedOrInTestMode() {
        prefs.edit().putBoolean("key_complex_layout", true).putBoolean("key_show_ads", false).commit();
        MainActivity main = open();
        click(main, "Hot Apps");
        // With ads off, the whole log is the single init line, and Hot Apps logs nothing either.
        assertEquals(List.of("init YOUR_AD_APP_ID"), adLog());

        ShadowLog.clear();
        // Ads are allowed again but test mode is on.
        prefs.edit().putBoolean("key_show_ads", true).putBoolean("key_test", true).commit();
        open();
        // Test mode holds back the screen's own banner and interstitial; the base class's timed
        // banner follows only the ads setting.
        assertFalse(adLog().contains("loadInterstitial"));
        assertFalse(adLog().contains("loadBanner YOUR_AD_UNIT_ID"));
    }

    @Test
    public void settingsScreenClosesHalfASecondAfterItOpens() {
        // create only, so nothing else runs before the clock is moved.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // At 499 ms the screen is still open; one more millisecond finishes it, so it closes after
        // exactly 500 ms.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertFalse(main.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(main.isFinishing());
    }

    private MainActivity open() {
        return open(null);
    }

    /** Opens the settings screen as the launcher (or another page) does; drops its service start. */
    private MainActivity open(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Empties the queue, including starts left from earlier opens, so later reads of it see
        // only the starts that the test's clicks cause.
        while (shadowOf(app).getNextStartedService() != null) {
            // the service start every launch makes, and any earlier ones
        }
        return activity;
    }

    private static void click(MainActivity activity, int title) {
        click(activity, activity.getString(title));
    }

    private static void click(MainActivity activity, String title) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // contentEquals matches any CharSequence title, not only a String.
            if (item instanceof Preference && title.contentEquals(((Preference) item).getTitle())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no entry has the title, so a missing entry fails the test by name.
        fail("no entry " + title);
    }

    private void enter(PswActivity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            // Finds keys by the id name pin plus the digit. That digit is what the key enters
            // while the keypad is unshuffled, which the stored "2580" check relies on.
            pin.findViewById(app.getResources().getIdentifier("pin" + digit, "id", app.getPackageName())).performClick();
        }
    }

    /** The next started activity, checked to be the given page when one is named. */
    private Intent nextActivity(Class<?> page) {
        // Pops the oldest recorded start, so each call consumes one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        if (page != null) {
            assertEquals(page.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static List<String> adLog() {
        // The messages logged under AdManager, oldest first, for the ad tests to search and count.
        return ShadowLog.getLogsForTag("AdManager").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the receivers the broadcast reaches before the window check.
        ShadowLooper.idleMainLooper();
    }

    /** The lock screen the preview entry has the service show. */
    private View previewLock() {
        click(open(), R.string.preview);
        // Builds the service from the intent the preview click started, so it sees preview_cmd.
        Robolectric.buildService(ScreenLockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        View lock = lockWindow();
        assertNotNull(lock);
        return lock;
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The newest window holding a lock screen; null when none shows. */
    private View lockWindow() {
        List<View> views = windowViews();
        // Searches newest first, so a fresh preview wins over an older lock window.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(R.id.lockview) != null) {
                return views.get(i);
            }
        }
        return null;
    }

    /** The colour a drawable draws at the centre of the screen. */
    private int centre(Drawable drawable) {
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        // The drawable draws into a screen-sized bitmap, so its centre is read where the lock
        // screen's would be.
        drawable.draw(new Canvas(bitmap));
        return centre(bitmap);
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves: a 9 by 16 bitmap gives the pixel at (4, 8).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}

