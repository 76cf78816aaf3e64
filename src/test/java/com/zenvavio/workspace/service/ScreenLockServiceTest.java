/*
 * Robolectric tests that start the lock service and check when it attaches a lock view to the
 * window manager: on screen-off, right after a boot start with the quick-lock extra, and around
 * phone calls. They also check whether it posts a foreground notification. Each helper that
 * broadcasts or starts the service then idles the main looper, so receivers and posted work have
 * run before any assertion reads window or notification state.
 */
package com.zenvavio.workspace.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.lockscreen.pro.iphonex.iphone8.pro.R;
import com.zenvavio.workspace.receiver.BootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The lock service: screen-off, boot, calls and its foreground notification. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns only an editor, so callers must commit before the service or boot receiver reads the
     * value.
     */
    private SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private ScreenLockService start(Intent intent) {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, the order the system
        // uses, so receivers set up in either are in place before any broadcast is sent.
        ScreenLockService service =
                Robolectric.buildService(ScreenLockService.class, intent).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    private boolean locked() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The lock counts as shown when any view is attached through the window manager, so an
        // empty list means unlocked.
        return !((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty();
    }

    private void callState(ScreenLockService service, int state) {
        // The broadcast carries no state extra, so the shadow's call state has to be set before it
        // is sent.
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    @Test
    public void screenOffLocksWhenTheLockIsOn() {
        start(new Intent(app, ScreenLockService.class));
        // Starting without the quick-lock extra does not lock by itself; only the screen-off
        // broadcast does.
        assertFalse(locked());
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(locked());
    }

    @Test
    public void bootStartsTheServiceWhichLocks() {
        prefs().putBoolean("key_active_locker", false).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        prefs().putBoolean("key_active_locker", true).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ScreenLockService.class.getName(), intent.getComponent().getClassName());
        // With the extra_quick_lock extra the start locks at once, with no screen-off needed.
        assertTrue(intent.hasExtra("extra_quick_lock"));
        start(intent);
        assertTrue(locked());
    }

    @Test
    public void callHidesTheLockAndIdleBringsItBack() {
        ScreenLockService service = start(new Intent(app, ScreenLockService.class));
        callState(service, TelephonyManager.CALL_STATE_IDLE);
        assertFalse(locked()); // an idle state alone does not lock
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(locked());

        // Ringing hides a shown lock and stops screen-off from locking; the idle that ends the
        // call brings it back, unlike the idle at the start.
        callState(service, TelephonyManager.CALL_STATE_RINGING);
        assertFalse(locked());
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(locked());
        callState(service, TelephonyManager.CALL_STATE_IDLE);
        assertTrue(locked());
    }

    @Test
    public void foregroundNotificationFollowsItsSetting() {
        ScreenLockService service = start(new Intent(app, ScreenLockService.class));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());

        // Robolectric resets preferences between tests, so the setting is turned off only here.
        // cancelAll clears the first start's notification, so a count of zero shows the second
        // start posted none.
        prefs().putBoolean("key_notification", false).commit();
        manager.cancelAll();
        service = start(new Intent(app, ScreenLockService.class));
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(0, shadowOf(manager).size());
    }
}
