/*
 * Decides whether to show the LockOverlay and handles a failed show. tryStartLocker returns during
 * any call, ringing or off-hook, and otherwise shows the overlay when key_active_locker is on
 * (default on) or force is set. With directShow, startLocker catches a SecurityException and opens
 * the system overlay-permission screen for this package.
 */
package com.zenvavio.workspace.effects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.zenvavio.workspace.overlay.LockOverlay;
import com.zenvavio.workspace.util.Prefs;

/**
 * Launches the {@link LockOverlay}.
 */
public final class LockLauncher {

    /**
     * Shows the locker only when no call is in progress and the user has
     * enabled "active locker" (or the caller forces it).
     */
    public final void tryStartLocker(final TelephonyManager telephonyManager, boolean force,
                                     final Context context, final LockOverlay lockOverlay,
                                     final boolean directShow) {
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        if (Prefs.get(context, "key_active_locker", true) || force) {
            startLocker(context, lockOverlay, directShow);
        }
    }

    /**
     * Without directShow, a SecurityException from show reaches the caller.
     */
    public static void startLocker(Context context, LockOverlay lockOverlay, boolean directShow) {
        if (!directShow) {
            lockOverlay.show(context);
            return;
        }

        try {
            lockOverlay.show(context);
        } catch (SecurityException e) {
            e.printStackTrace();
            Intent overlayPermission = new Intent(
                    "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:" + context.getPackageName()));
            overlayPermission.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(overlayPermission);
        }
    }
}
