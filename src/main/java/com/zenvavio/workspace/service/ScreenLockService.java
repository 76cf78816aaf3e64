/*
 * Keeps the lock screen running as a sticky service and decides when to show it. onCreate fetches
 * the system services, builds the one LockOverlay that every start path shares, publishes the
 * static instance and registers ScreenStateReceiver. onStartCommand starts the locker for
 * quick-lock, preview or screen-off requests, then goes foreground with a notification at most
 * once per service life. The receiver starts the locker on each screen-off, and hides the overlay
 * during a call until the call state is idle again. onDestroy undoes the foreground state, the
 * receiver registration and the unlock player.
 */
package com.zenvavio.workspace.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.zenvavio.workspace.activity.MainActivity;
import com.zenvavio.workspace.effects.LockLauncher;
import com.zenvavio.workspace.util.ClockHelper;
import com.zenvavio.workspace.util.Prefs;
import com.zenvavio.workspace.overlay.LockOverlay;
import com.lockscreen.pro.iphonex.iphone8.pro.R;

import java.util.ArrayList;

public class ScreenLockService extends Service {
    /**
     * A string resource id is reused as the notification id; startForeground, notify and cancel
     * must all use this same value.
     */
    private static final int APP_ID = R.string.space;

    /* SDK version read at class load */
    private static final int OS_VERSION = Integer.valueOf(Build.VERSION.SDK);

    /* ---- Static variable  ---- */
    private static ScreenLockService instance;

    /* ---- services ---- */
    private LockLauncher lockLauncher;
    private TelephonyManager telephonyManager;
    private PowerManager powerManager;
    private NotificationManager notificationManager;

    /* ---- views ----  */
    private LockOverlay lockOverlay;

    /* ---- flags ---- */
    /**
     * set when the lock was hidden because the call state is not idle
     */
    private boolean pausedByCall;
    /**
     * True from API 23; computed in onCreate and passed to every locker start.
     */
    private boolean marshmallowOrLater;
    /**
     * True below API 18; then the notification is posted whatever the clock setting is.
     */
    private boolean legacyNotification;
	/**
	 * Ensures onStartCommand posts the foreground notification at most once; onDestroy clears it.
	 */
	private boolean foregroundStarted;

    /* ---- others ---- */
    private ScreenStateReceiver screenStateReceiver;
    /**
     * Created lazily by prepareUnlockSound and released in onDestroy.
     */
    private MediaPlayer unlockPlayer;

    public ScreenLockService() {
        new Handler();
        new ArrayList<Object>();
        this.lockLauncher = new LockLauncher();
		this.foregroundStarted = false;
    }

    /**
     * Set in onCreate, so this is null before the first creation; onDestroy leaves it pointing at
     * the old service.
     */
    public static ScreenLockService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder whose getService returns this service to a client in the
        // same process.
        return new ServiceBinder();
    }

    /**
     * @see android.app.Service#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        // These fields are set in onCreate, which the platform runs before the first
        // onStartCommand.
        LockLauncher controller = this.lockLauncher;
        PowerManager powerManager = this.powerManager;
        TelephonyManager manager = this.telephonyManager;
        LockOverlay lockOverlay = this.lockOverlay;
        boolean marshmallowOrLater = this.marshmallowOrLater;
        final ScreenLockService service = this;

        if (null != intent) {
            // Screen state is not checked on this path; the boolean passed on is true only for a
            // preview request.
            if (intent.hasExtra("extra_quick_lock") ||
                    intent.hasExtra("preview_cmd")) { // Start from the quick lock key...
                controller.tryStartLocker(manager, intent.hasExtra("preview_cmd"),
                        service, lockOverlay, marshmallowOrLater);
            } else if (intent.hasExtra("screen_cmd")) { // Start from the screen event, only need to process when screen is off.
                boolean isScreenOn = powerManager.isScreenOn();
                if (!isScreenOn)
                    controller.tryStartLocker(manager, false, service, lockOverlay, marshmallowOrLater);
            }
        }
		
		/* Show the foreground notification for this app */
        try {
            // Needs the locker preference on (default true), no earlier foreground start, and
            // either an old platform or the clock setting; the same platform-or-clock test in
            // onCreate decides whether notificationManager exists.
            if (Prefs.get(this, "key_active_locker", true) && !this.foregroundStarted
                    && (legacyNotification || ClockHelper.isClockEnabled(this))) {
                Notification notification = null;
                NotificationManager notificationManager = this.notificationManager;
                if (notificationManager != null) {
                    // From API 18 a full notification that opens MainActivity is built; below that
                    // only a bare minimum-priority one.
                    if (Integer.valueOf(Build.VERSION.SDK) >= 18) {
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                                new Intent(this, MainActivity.class),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        String title = this.getResources().getString(R.string.app_name);
                        NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
                        // API 21 and later use the white lock icon with an accent colour; older
                        // versions use the launcher icon.
                        if (Build.VERSION.SDK_INT >= 21) {
                            nb.setContentIntent(pendingIntent).setColor(0x607d8b).setSmallIcon(R.drawable.white_lock)
                                    .setWhen(System.currentTimeMillis()).setAutoCancel(false)
                                    .setContentTitle(title).setContentText("Touch to open")
                                    .setPriority(NotificationCompat.PRIORITY_MIN);
                        } else {
                            nb.setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher)
                                    .setWhen(System.currentTimeMillis()).setAutoCancel(false)
                                    .setContentTitle(title).setContentText("Touch to open")
                                    .setPriority(NotificationCompat.PRIORITY_MIN);
                        }
                        notification = nb.build();

                        // Assigning replaces any flags the builder set with the foreground-service
                        // flag alone.
                        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
                    } else {
                        NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
                        nb.setPriority(NotificationCompat.PRIORITY_MIN);
                        notification = nb.build();
                    }
                    startForeground(APP_ID, notification);
                    // notify reposts the same notification under the id that startForeground used.
                    notificationManager.notify(APP_ID, notification);
                }
                // Also set when notificationManager is null, so later starts never retry the
                // notification.
                this.foregroundStarted = true;
            }
        }catch (Exception e){
            // A failure leaves foregroundStarted false, so the next start command tries again;
            // START_STICKY is returned either way.
            e.printStackTrace();
        }

        // The system recreates a killed sticky service and may pass a null intent, which skips the
        // locker branch but still reaches the notification block.
        return Service.START_STICKY;
    }

    /**
     * @see Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        this.telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        this.getSystemService(Context.ACTIVITY_SERVICE);
        this.powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // One overlay per service, shared by onStartCommand and the call handling in the receiver.
        this.lockOverlay = new LockOverlay(this);
        instance = this;


        // Build.VERSION.SDK is a string, so it is parsed; 23 is Android 6.0.
        this.marshmallowOrLater = Integer.valueOf(Build.VERSION.SDK) >= 23;

        this.screenStateReceiver = new ScreenStateReceiver();

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        actionFilter.addAction(Intent.ACTION_SCREEN_ON);
        actionFilter.addAction(Intent.ACTION_SCREEN_OFF);
        actionFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Priority only orders delivery of ordered broadcasts; 1000 is
        // IntentFilter.SYSTEM_HIGH_PRIORITY.
        actionFilter.setPriority(1000);
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // this is done here and paired with unregisterReceiver in onDestroy.
        this.registerReceiver(this.screenStateReceiver, actionFilter);

        legacyNotification = Integer.valueOf(Build.VERSION.SDK) < 18;
        // When neither holds, notificationManager stays null and onStartCommand posts no
        // notification.
        if (legacyNotification || ClockHelper.isClockEnabled(this))
            this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * @see Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Stop the foreground notification.
            try {
                // stopForeground(true) removes the notification, and cancel clears the copy posted
                // by notify.
                if (this.foregroundStarted) {
                    NotificationManager notificationManager = this.notificationManager;
                    if (notificationManager != null) {
                        stopForeground(true);
                        notificationManager.cancel(APP_ID);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.foregroundStarted = false;
            this.unregisterReceiver(this.screenStateReceiver);
            if (this.unlockPlayer != null) {
                this.unlockPlayer.release();
                this.unlockPlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prepare for the unlock sound.
     */
    public final void prepareUnlockSound() {
        if (this.unlockPlayer == null) {
            // MediaPlayer.create returns null if the sound cannot be prepared, which leaves the
            // field null so a later call tries again.
            this.unlockPlayer = MediaPlayer.create(this, R.raw.unlock);
        }
    }

    /**
     * Play the unlock sound.
     */
    public final void playUnlockSound() {
        try {
            // Needs prepareUnlockSound first; without a player the NullPointerException is caught
            // and only logged, so no sound plays.
            this.unlockPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hide or show the lock overlay
     */
    public final void setLockVisibility(int visible) {
        // Takes View.VISIBLE, INVISIBLE or GONE; does nothing while lockOverlay is unset.
        if (this.lockOverlay != null)
            this.lockOverlay.setVisibility(visible);
    }

    public final class ServiceBinder extends Binder {
        private ScreenLockService service;

        public ServiceBinder() {
            this.service = ScreenLockService.this;
        }

        public final ScreenLockService getService() {
            return this.service;
        }
    }

    final class ScreenStateReceiver extends BroadcastReceiver {
        private ScreenLockService service;

        private ScreenStateReceiver() {
            this.service = ScreenLockService.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Nothing to do when the screen turns on.
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                /**
                 * While a call is active, hide the lock
                 * and restore it once the call state is idle again.
                 */
                if (service.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    // Only a lock that a call hid is brought back, through the static
                    // LockLauncher.startLocker rather than tryStartLocker.
                    if (service.pausedByCall) {
                        service.pausedByCall = false;
                        LockLauncher.startLocker(service, this.service.lockOverlay, this.service.marshmallowOrLater);
                    }
                } else if (this.service.lockOverlay.isShowing()) {
                    this.service.lockOverlay.hide();
                    service.pausedByCall = true;
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Every screen-off asks the launcher to start the lock, never as a preview.
                this.service.lockLauncher.tryStartLocker(this.service.telephonyManager, false,
                        context, this.service.lockOverlay, this.service.marshmallowOrLater);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // Do nothing.
            }
        }
    }
}
