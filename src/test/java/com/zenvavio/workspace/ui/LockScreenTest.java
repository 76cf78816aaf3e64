package com.zenvavio.workspace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lockscreen.pro.iphonex.iphone8.pro.R;
import com.zenvavio.workspace.activity.ScreenLockActivity;
import com.zenvavio.workspace.controlcenter.ControlLayout;
import com.zenvavio.workspace.service.ScreenLockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The lock screen the service shows: jobs 13-17, 19-21 and the lock screen's half of 22. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * Same value as MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, the action the camera shortcut is
     * expected to start.
     */
    static final String CAMERA = "android.media.action.STILL_IMAGE_CAMERA";
    /**
     * Indexed by digit, so KEYS[7] is the key for '7'; enterPin relies on this order.
     */
    private static final int[] KEYS = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4,
            R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};
    /**
     * Kept across tests, but Robolectric gives each test a new application, so showLock rebuilds
     * the service when the application has changed.
     */
    private static ServiceController<ScreenLockService> service;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app()).edit();
    }

    /** Lets time pass frame by frame, as on a device, so that animations run their course. */
    static void idle(long ms) {
        // A do-while, so idle(0) still runs one zero-length step and flushes tasks due now.
        // idle(40) runs steps of 16, 16 and 8 ms.
        do {
            long step = Math.min(16, ms);
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
            ms -= step;
        } while (ms > 0);
    }

    /**
     * Has the service show the lock, its binder answering LockView's bind, and returns the lock
     * window. Frames wait for the clock instead of moving it on by themselves.
     */
    static View showLock() {
        ShadowChoreographer.setPaused(true);
        Intent preview = new Intent(app(), ScreenLockService.class).putExtra("preview_cmd", true);
        // Reuse the service within one test so that showing the lock again keeps its state.
        if (service == null || service.get().getApplication() != app()) {
            service = Robolectric.buildService(ScreenLockService.class, preview).create();
            ScreenLockService s = service.get();
            // Every media source reports 300 ms of length and no preparation delay, so the unlock
            // sound can be prepared and started.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
            // A bind to ScreenLockService is answered with this instance's binder.
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(s, ScreenLockService.class),
                    new ComponentName(s, ScreenLockService.class), s.onBind(preview));
        }
        // Each call runs the preview command again on the same service, so a test may show the
        // lock several times.
        service.withIntent(preview).startCommand(0, 1);
        idle(20);
        return lockWindow();
    }

    /** The lock window, or null when none shows. */
    static View lockWindow() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The newest window is last: the lock, or a window added over it such as the status bar
        // blocker.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    static ViewPager pager(View lock) {
        return lock.findViewById(R.id.viewpager);
    }

    static void swipeTo(View lock, int page) {
        pager(lock).setCurrentItem(page);
        // Runs the tasks the page change posted.
        idle(0);
    }

    static void enterPin(View lock, String digits) {
        // A non-digit gives an index outside KEYS and throws.
        for (char c : digits.toCharArray()) lock.findViewById(KEYS[c - '0']).performClick();
    }

    static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * A touch on the control centre's layout; equal event times keep fling speed out of it. A
     * release is given time to settle.
     */
    static void touch(ControlLayout layout, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, layout.getWidth() / 2f, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
        // Up to 500 ms for the panel to settle.
        if (action == MotionEvent.ACTION_UP) idle(500);
    }

    /** Drags the panel up from the bottom by the given share of its height; releases if asked. */
    static void dragUp(View lock, float share, boolean release) {
        ControlLayout layout = lock.findViewById(R.id.sliding_layout);
        // Two pixels above the bottom edge, so the touch lands inside the layout.
        float bottom = layout.getHeight() - 2;
        // Child 1 is taken as the panel. With a layout 1000 high, a panel 600 high and share 0.4,
        // top is 998 - 240 = 758.
        float top = bottom - share * layout.getChildAt(1).getHeight();
        touch(layout, MotionEvent.ACTION_DOWN, bottom);
        touch(layout, MotionEvent.ACTION_MOVE, top);
        if (release) touch(layout, MotionEvent.ACTION_UP, top);
    }

    private static long vibration() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private static int face(View lock, int id) {
        return shadowOf(((ImageView) lock.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void swipeWithoutPinUnlocksWithVibrationAndSound() {
        swipeTo(showLock(), 0);
        assertNull(lockWindow());
        // The shadow reports the last vibration asked for: 50 ms on unlock, 400 ms on a wrong PIN.
        assertEquals(50, vibration());
        // Read by field name; renaming the field breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "unlockPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void swipeLeadsToPinPageAndRightPinUnlocks() {
        // commit, not apply, so the PIN is stored before the lock reads it.
        prefs().putString("key_psw", "1234").commit();
        View lock = showLock();
        swipeTo(lock, 0);
        assertEquals(0, pager(lock).getCurrentItem());
        enterPin(lock, "1234");
        // The window is still up right after the match and gone within 200 ms.
        assertNotNull(lockWindow());
        idle(200);
        assertNull(lockWindow());

        // The matched entry is cleared: handed the lock view again, one press enters one digit.
        PswView psw = lock.findViewById(R.id.psw_view);
        psw.setLockView(lock.findViewById(R.id.lockview));
        enterPin(lock, "1");
        idle(200);
        assertEquals(R.drawable.pin_btn_normal, face(lock, R.id.pin_2));
        assertNotNull(ReflectionHelpers.getField(psw, "lockView"));
    }

    @Test
    public void wrongPinShakesAndClearsAndCancelStepsBack() {
        prefs().putString("key_psw", "1234").commit();
        View lock = showLock();
        swipeTo(lock, 0);
        enterPin(lock, "1235");
        idle(200);
        assertNotNull(lockWindow());
        assertNotNull(lock.findViewById(R.id.pin_circle).getAnimation());
        // The wrong PIN's vibration replaces any earlier one.
        assertEquals(400, vibration());
        // Time for the shake to end and the entry to clear.
        idle(500);
        for (int dot : new int[] {R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4}) {
            assertEquals(R.drawable.pin_btn_normal, face(lock, dot));
        }

        TextView cancel = lock.findViewById(R.id.cancel);
        enterPin(lock, "1");
        assertEquals(R.drawable.pin_btn_press, face(lock, R.id.pin_1));
        // With a digit entered, the button deletes; with none, it reads the platform cancel text
        // and steps back a page.
        assertEquals("Delete", cancel.getText().toString());
        cancel.performClick();
        assertEquals(R.drawable.pin_btn_normal, face(lock, R.id.pin_1));
        assertEquals(app().getString(android.R.string.cancel), cancel.getText().toString());
        cancel.performClick();
        idle(0);
        // Page 1 is the slider page; going back there leaves the lock up.
        assertEquals(1, pager(lock).getCurrentItem());
        assertNotNull(lockWindow());
    }

    @Test
    public void clockShows24HourTimeAndTicksInto12HourFormat() {
        View lock = showLock();
        TextView time = lock.findViewById(R.id.digit_time);
        TextView amPm = lock.findViewById(R.id.time_am);
        assertNowIs("HH:mm", time);
        assertEquals(View.GONE, amPm.getVisibility());

        prefs().putBoolean("key_24_hours_format", false).commit();
        // Cleared so that only the tick can put the time back.
        time.setText("");
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(20);
        assertNowIs("h:mm", time);
        assertEquals(View.VISIBLE, amPm.getVisibility());
        String[] marks = new DateFormatSymbols().getAmPmStrings();
        // AM_PM is 0 or 1 and indexes getAmPmStrings directly.
        assertEquals(marks[Calendar.getInstance().get(Calendar.AM_PM)], amPm.getText().toString());
    }

    private static void assertNowIs(String pattern, TextView view) {
        String shown = view.getText().toString();
        String now = new SimpleDateFormat(pattern).format(new Date());
        // The minute before is also accepted, in case the minute turned between drawing and
        // checking: 9:59 shown at 10:00 passes.
        String before = new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - 60000));
        assertTrue(shown + " is not " + now, shown.equals(now) || shown.equals(before));
    }

    @Test
    public void statusBarShowsBatteryChargingAndWifi() {
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Level 100 of scale 200 is shown as 50%. Sticky, so a receiver registered later still
        // gets it.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        View lock = showLock();
        assertEquals("50%", ((TextView) lock.findViewById(R.id.bat_val)).getText().toString());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.charge_icon).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.wifi).getVisibility());

        // The green bar runs from the frame's inner left edge to the middle of the inner span.
        ImageView battery = lock.findViewById(R.id.bat_view);
        Bitmap image = ((BitmapDrawable) battery.getDrawable()).getBitmap();
        // Each scan stops on the first pixel unlike the centre, which is the frame's inner edge. A
        // row with no such edge would run off the bitmap and throw.
        int y = image.getHeight() / 2;
        int inside = image.getPixel(image.getWidth() / 2, y);
        int left = image.getWidth() / 2;
        int right = left;
        while (image.getPixel(left, y) == inside) left--;
        while (image.getPixel(right, y) == inside) right++;
        RectF bar = new RectF();
        int[] color = new int[1];
        // Only the last drawRect(RectF, Paint) call is kept, so only the last rectangle drawn is
        // checked.
        battery.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                bar.set(rect);
                color[0] = paint.getColor();
            }
        });
        assertEquals(Color.GREEN, color[0]);
        assertEquals(left, bar.left, 0f);
        // 50% charge ends the bar halfway across the inner span.
        assertEquals((left + right) / 2f, bar.right, 0f);
    }

    @Test
    public void sliderShimmersWhileScreenIsOnWithCustomText() {
        prefs().putString("key_sliding_text", "open up").commit();
        UnlockView slider = showLock().findViewById(R.id.unlock_view);
        // The slider puts "> " before the custom text.
        assertEquals("> open up", slider.getText().toString());
        idle(300);
        assertTrue(slider.getRender() > 0);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(300);
        assertEquals(0f, slider.getRender(), 0f);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(300);
        assertTrue(slider.getRender() > 0);
    }

    @Test
    public void cameraShortcutOpensCameraThroughPinOrOverTheLock() {
        showLock().findViewById(R.id.camera).performClick();
        assertEquals(CAMERA, nextActivity().getAction());
        assertNull(lockWindow());

        prefs().putString("key_psw", "1234").commit();
        View lock = showLock();
        lock.findViewById(R.id.camera).performClick();
        idle(0);
        // With a PIN, the camera waits on the PIN page until the right PIN is entered.
        assertNull(nextActivity());
        assertEquals(0, pager(lock).getCurrentItem());
        enterPin(lock, "1234");
        idle(200);
        assertEquals(CAMERA, nextActivity().getAction());
        assertNull(lockWindow());

        prefs().putBoolean("key_activity_unlock", true).commit();
        showLock().findViewById(R.id.camera).performClick();
        assertEquals(ScreenLockActivity.class.getName(), nextActivity().getComponent().getClassName());

        // ScreenLockActivity covers the status bar while the camera is in front, until it closes.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        // Something must resolve the camera action for ScreenLockActivity to start it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(CAMERA), camera);
        ActivityController<ScreenLockActivity> over = Robolectric.buildActivity(ScreenLockActivity.class).create();
        assertEquals(CAMERA, nextActivity().getAction());
        assertTrue(lockWindow() instanceof ScreenLockActivity.StatusBarBlocker);
        over.destroy();
        assertFalse(lockWindow() instanceof ScreenLockActivity.StatusBarBlocker);

        // Without a running service it closes at once and covers nothing.
        ReflectionHelpers.setStaticField(ScreenLockService.class, "instance", null);
        over = Robolectric.buildActivity(ScreenLockActivity.class).create();
        assertTrue(over.get().isFinishing());
        assertNull(nextActivity());
        assertFalse(lockWindow() instanceof ScreenLockActivity.StatusBarBlocker);
    }

    @Test
    public void blurredLayerFollowsThePanel() {
        View lock = showLock();
        View blurred = lock.findViewById(R.id.iv_image);
        ControlLayout layout = lock.findViewById(R.id.sliding_layout);
        assertEquals(0f, blurred.getAlpha(), 0f);
        dragUp(lock, 0.4f, false);
        // The offset is checked with slack below the 0.4 share dragged.
        assertTrue(layout.getSlideOffset() > 0.3f);
        assertEquals(layout.getSlideOffset(), blurred.getAlpha(), 0.001f);
        touch(layout, MotionEvent.ACTION_UP, layout.getHeight() - 2 - 0.8f * layout.getChildAt(1).getHeight());
        assertEquals(1f, layout.getSlideOffset(), 0f);
        // A wider tolerance than while dragging, since the release animates the panel.
        assertEquals(1f, blurred.getAlpha(), 0.05f);
        // A tap near the top closes the open panel.
        touch(layout, MotionEvent.ACTION_DOWN, 10);
        touch(layout, MotionEvent.ACTION_UP, 10);
        assertEquals(0f, blurred.getAlpha(), 0f);
    }

    /** A provider answering with its rows whose columns equal the selection's arguments. */
    public static class Table extends ContentProvider {
        /**
         * Rows are answered in the order they were added; the sort argument is ignored.
         */
        final List<Map<String, Object>> rows = new ArrayList<>();

        Table row(Object... pairs) {
            Map<String, Object> row = new HashMap<>();
            // Names and values alternate; an odd count throws. Values are compared by
            // String.valueOf, so 0 matches "0".
            for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], pairs[i + 1]);
            rows.add(row);
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only "column = ?" terms joined by " AND " are understood, taking arguments by
            // position; a null selection throws. A column the row lacks compares as "null".
            String[] terms = selection.split(" AND ");
            rows:
            for (Map<String, Object> row : rows) {
                for (int i = 0; i < terms.length; i++) {
                    String column = terms[i].replace("= ?", "").trim();
                    if (!String.valueOf(row.get(column)).equals(args[i])) continue rows;
                }
                Object[] values = new Object[projection.length];
                // A projected column the row lacks gives null.
                for (int i = 0; i < values.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Only query answers; the rest change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void unreadMessagesAndMissedCallsAreListedAndOpenMessaging() {
        View lock = showLock(); // no provider: an empty list
        assertEquals(0, ((ListView) lock.findViewById(R.id.notification_view)).getAdapter().getCount());
        swipeTo(lock, 0);

        long now = System.currentTimeMillis();
        ShadowContentResolver.registerProviderInternal("sms", new Table()
                .row("address", "5550001", "body", "Hi there", "date", now - 120000, "read", 0)
                .row("address", "5550002", "body", "See you", "date", now - 300000, "read", 0)
                .row("address", "5550003", "body", "Old one", "date", now - 600000, "read", 1));
        // Type 3 is CallLog.Calls.MISSED_TYPE and 1 INCOMING_TYPE. Only the new missed call is
        // expected in the list.
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new Table()
                .row("number", "5550004", "name", "Bob", "type", 3, "new", 1, "date", now - 3600000)
                .row("number", "5550005", "type", 1, "new", 1, "date", now)
                .row("number", "5550006", "type", 3, "new", 0, "date", now));
        ListView list = showLock().findViewById(R.id.notification_view);
        // Messages come newest first, then the call. 120000 ms back reads "2 minutes ago".
        String[][] rows = {{"5550001", "Hi there", "2 minutes ago"}, {"5550002", "See you", "5 minutes ago"},
                {"Bob", app().getString(R.string.missed_call), "1 hour ago"}};
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            int[] ids = {R.id.name, R.id.msg, R.id.when};
            for (int j = 0; j < 3; j++) {
                assertEquals(rows[i][j], ((TextView) row.findViewById(ids[j])).getText().toString());
            }
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent sms = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550001", sms.getDataString());
        assertNull(lockWindow());

        prefs().putString("key_psw", "1234").commit();
        lock = showLock();
        ((ListView) lock.findViewById(R.id.notification_view)).performItemClick(null, 2, 2);
        idle(0);
        assertNull(nextActivity());
        assertEquals(0, pager(lock).getCurrentItem());
        enterPin(lock, "1234");
        idle(200);
        assertEquals("smsto:5550004", nextActivity().getDataString());
        assertNull(lockWindow());
    }

    @Test
    public void openLockHidesItselfAfterFiveMinutes() {
        showLock();
        // The stub integrity check always fails, so the lock hides at 300000 ms: still up at
        // 299000 ms and gone a second later.
        idle(299000);
        assertNotNull(lockWindow());
        idle(1000);
        assertNull(lockWindow());
    }
}
