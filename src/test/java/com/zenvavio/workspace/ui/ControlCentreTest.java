/*
 * Robolectric tests for the panel dragged up over the lock screen's main page. They cover how its
 * slide offset follows a drag and collapses, whether its toggles and sliders reach the system or
 * the lock window, how shortcuts launch an activity and remove the lock, how a PIN holds a
 * shortcut back, and which media keys the music buttons broadcast. Showing the lock, dragging,
 * touching, PIN entry and idling come from static helpers shared with LockScreenTest.
 */
package com.zenvavio.workspace.ui;

import static com.zenvavio.workspace.ui.LockScreenTest.CAMERA;
import static com.zenvavio.workspace.ui.LockScreenTest.app;
import static com.zenvavio.workspace.ui.LockScreenTest.dragUp;
import static com.zenvavio.workspace.ui.LockScreenTest.enterPin;
import static com.zenvavio.workspace.ui.LockScreenTest.idle;
import static com.zenvavio.workspace.ui.LockScreenTest.lockWindow;
import static com.zenvavio.workspace.ui.LockScreenTest.nextActivity;
import static com.zenvavio.workspace.ui.LockScreenTest.pager;
import static com.zenvavio.workspace.ui.LockScreenTest.prefs;
import static com.zenvavio.workspace.ui.LockScreenTest.showLock;
import static com.zenvavio.workspace.ui.LockScreenTest.swipeTo;
import static com.zenvavio.workspace.ui.LockScreenTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lockscreen.pro.iphonex.iphone8.pro.R;
import com.zenvavio.workspace.controlcenter.ControlLayout;
import com.zenvavio.workspace.controlcenter.ToggleImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The control centre that slides up over the lock screen's main page, and its controls. */
@RunWith(RobolectricTestRunner.class)
public class ControlCentreTest {
    private static AudioManager audio() {
        return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * idle(0) lets whatever the click posted run before the caller asserts.
     */
    private static void click(View lock, int id) {
        lock.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void panelSlidesUpAndCollapses() {
        // Music is marked active before the lock is built, so the play toggle can show checked
        // once the panel opens.
        shadowOf(audio()).setIsMusicActive(true);
        // The PIN gives the pager a page 0 left of the main page, which the closing swipe at the
        // end lands on.
        prefs().putString("key_psw", "1234").commit();
        View lock = showLock();
        ControlLayout layout = lock.findViewById(R.id.sliding_layout);
        View panel = layout.getChildAt(1);
        int[] hidden = {R.id.camera_layout, R.id.notification_view, R.id.unlock_view};

        dragUp(lock, 0.7f, false);
        float offset = layout.getSlideOffset();
        assertTrue(offset > 0.6f && offset < 0.8f);
        // Translation follows the offset linearly: a 400 px panel at offset 0.7 sits 400 × 0.3 =
        // 120 px below its open position.
        assertEquals(panel.getHeight() * (1 - offset), panel.getTranslationY(), 1f);
        for (int id : hidden) assertEquals(View.INVISIBLE, lock.findViewById(id).getVisibility());
        // Mid-drag the play toggle is still unchecked; it reflects the active music only after the
        // panel has fully opened.
        assertFalse(((ToggleImageButton) lock.findViewById(R.id.music_play)).isChecked());
        // Releasing where the 70% drag ended, 2 px above the bottom less 70% of the panel height,
        // settles the panel fully open with no translation left.
        touch(layout, MotionEvent.ACTION_UP, layout.getHeight() - 2 - 0.7f * panel.getHeight());
        assertEquals(1f, layout.getSlideOffset(), 0f);
        assertEquals(0f, panel.getTranslationY(), 0f);
        assertTrue(((ToggleImageButton) lock.findViewById(R.id.music_play)).isChecked());

        // A tap above the open panel closes it; so does a swipe to the other page.
        touch(layout, MotionEvent.ACTION_DOWN, 10);
        touch(layout, MotionEvent.ACTION_UP, 10);
        assertEquals(0f, layout.getSlideOffset(), 0f);
        // Collapsing shows the camera, notification and unlock views again.
        for (int id : hidden) assertEquals(View.VISIBLE, lock.findViewById(id).getVisibility());
        dragUp(lock, 0.7f, true);
        assertEquals(1f, layout.getSlideOffset(), 0f);
        View pager = pager(lock);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Events 1000 ms apart keep the release velocity near zero while the finger travels from x
        // = 20 to 80% of the pager width.
        float[] xs = {20, 60, pager.getWidth() * 0.8f, pager.getWidth() * 0.8f};
        for (int i = 0; i < actions.length; i++) { // a slow swipe to the right, over the panel
            MotionEvent event = MotionEvent.obtain(0, i * 1000L, actions[i], xs[i], pager.getHeight() / 3f, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
        // Half a second lets the scroll settle; turning the page also collapsed the panel.
        idle(500);
        assertEquals(0f, layout.getSlideOffset(), 0f);
        assertEquals(0, pager(lock).getCurrentItem());
    }

    @Test
    public void togglesRingerVolumeBrightnessAndFlashReachTheSystem() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi and Bluetooth start off, so each single click must switch them on.
        wifi.setWifiEnabled(false);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        View lock = showLock();
        dragUp(lock, 1f, true);

        click(lock, R.id.toggle_wifi);
        assertTrue(wifi.isWifiEnabled());
        click(lock, R.id.toogle_bluetooth);
        assertTrue(bluetooth.isEnabled());
        click(lock, R.id.toogle_orientation);
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

        // Each row is the ringer mode the next click should reach and its icon, so three clicks go
        // silent, vibrate, normal.
        int[][] cycle = {{AudioManager.RINGER_MODE_SILENT, R.drawable.mode_mute},
                {AudioManager.RINGER_MODE_VIBRATE, R.drawable.mode_vibrate},
                {AudioManager.RINGER_MODE_NORMAL, R.drawable.mode_ring}};
        for (int[] step : cycle) {
            click(lock, R.id.toggle_mute);
            assertEquals(step[0], audio().getRingerMode());
            assertEquals(step[1], shadowOf(((ImageView) lock.findViewById(R.id.toggle_mute)).getDrawable()).getCreatedFromResId());
        }

        ((SeekBar) lock.findViewById(R.id.seekbar_volumn)).setProgress(5);
        // Volume progress maps one to one onto the music stream index.
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) lock.findViewById(R.id.skb_layout_slideup_brightness)).setProgress(51);
        // Brightness is progress over 255, applied to the lock window itself: 51 / 255 = 0.2.
        assertEquals(0.2f, ((WindowManager.LayoutParams) lockWindow().getLayoutParams()).screenBrightness, 0.001f);

        click(lock, R.id.imv_flash);
        // The open camera is read by reflection from the lock view's field to inspect its flash
        // mode.
        Camera camera = ReflectionHelpers.getField(lock.findViewById(R.id.lockview), "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        click(lock, R.id.imv_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void shortcutsStartTheirAppAndUnlock() {
        ComponentName calculator = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
        // The calculator gets a MAIN/LAUNCHER filter so a launcher lookup in the package manager
        // can find it.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(calculator);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(calculator, launcher);

        // Without a PIN each shortcut starts its activity and removes the lock window at once, so
        // every click needs a freshly shown lock.
        click(showLock(), R.id.imv_calculator);
        assertEquals(calculator, nextActivity().getComponent());
        assertNull(lockWindow());
        click(showLock(), R.id.imv_timmer);
        assertEquals("android.intent.action.SET_ALARM", nextActivity().getAction());
        assertNull(lockWindow());
        click(showLock(), R.id.imv_camera);
        assertEquals(CAMERA, nextActivity().getAction());
        assertNull(lockWindow());
    }

    @Test
    public void shortcutsWithPinRunOnlyAfterTheRightPin() {
        prefs().putString("key_psw", "1234").commit();
        View lock = showLock();
        dragUp(lock, 1f, true);
        // With a PIN the shortcut is held back: the panel closes, the pager moves to page 0 for
        // PIN entry, and no activity starts yet.
        click(lock, R.id.imv_timmer);
        idle(300);
        assertEquals(0, pager(lock).getCurrentItem());
        assertEquals(0f, ((ControlLayout) lock.findViewById(R.id.sliding_layout)).getSlideOffset(), 0f);
        assertNull(nextActivity());
        enterPin(lock, "1234");
        idle(200);
        // The right PIN runs the held shortcut and removes the lock window.
        assertEquals("android.intent.action.SET_ALARM", nextActivity().getAction());
        assertNull(lockWindow());

        // Leaving the PIN page drops the pending shortcut: the PIN then only unlocks.
        lock = showLock();
        click(lock, R.id.imv_camera);
        // Cancel returns the pager to the main page, page 1.
        click(lock, R.id.cancel);
        assertEquals(1, pager(lock).getCurrentItem());
        swipeTo(lock, 0);
        enterPin(lock, "1234");
        idle(200);
        assertNull(nextActivity());
        assertNull(lockWindow());
    }

    @Test
    public void musicButtonsSendMediaKeysAndPlayersNameTheTrack() {
        View lock = showLock();
        dragUp(lock, 1f, true);
        click(lock, R.id.music_prev);
        click(lock, R.id.music_play);
        click(lock, R.id.btn_layout_slideup__next);
        List<Integer> keys = new ArrayList<>();
        // Robolectric records every broadcast, so filtering for media-button intents gives the key
        // events in the order sent.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction())) {
                KeyEvent key = sent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Key-downs are stored as the key code and key-ups as its negative, so one list
                // checks order and direction: pressing then releasing next gives next, -next.
                keys.add(key.getAction() == KeyEvent.ACTION_DOWN ? key.getKeyCode() : -key.getKeyCode());
            }
        }
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PREVIOUS, -KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_PLAY, -KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_NEXT, -KeyEvent.KEYCODE_MEDIA_NEXT), keys);

        // idle(20) lets the metachanged broadcast be delivered before the track title is read.
        app().sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Blue Monday"));
        idle(20);
        assertEquals("Blue Monday", ((TextView) lock.findViewById(R.id.music_name)).getText().toString());
    }
}
