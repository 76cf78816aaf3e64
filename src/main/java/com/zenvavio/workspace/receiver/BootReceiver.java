/*
 * On any broadcast it receives, starts ScreenLockService with the extra_quick_lock extra when the
 * key_active_locker preference is true, which is also its default when unset.
 */
package com.zenvavio.workspace.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvavio.workspace.service.ScreenLockService;
import com.zenvavio.workspace.util.Prefs;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Start the lock service after boot if the locker is active.
		if (Prefs.get(context, "key_active_locker", true)) {
			Intent service = new Intent(context, ScreenLockService.class);
			service.putExtra("extra_quick_lock", true);
			service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(service);
		}
	}
}
