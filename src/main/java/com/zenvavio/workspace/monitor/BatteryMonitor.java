/*
 * Reports battery status and charge percentage to a listener by registering a receiver for
 * battery-change broadcasts. Callers pair register with unregister on the same context; the
 * registered flag makes repeated calls of either one harmless.
 */
package com.zenvavio.workspace.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BatteryMonitor {
	private BroadcastReceiver receiver;
	
	public interface BatteryListener {
		public void onBatteryChanged(int status, int level);
	}
	
	private BatteryListener listener;
	
	private boolean registered = false;
	
	public BatteryMonitor() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					// Missing extras read as 0, and a missing scale as 100. The level is passed on
					// as a percentage of the scale.
					int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			        if (listener != null) {
			        	// Integer division truncates: level 45 on scale 200 gives 22.
			        	listener.onBatteryChanged(status, level * 100 / scale);
			        }
				}
			}
		};
	}
	
	public final void register(Context context) {
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			
			// Battery-change broadcasts are sticky, so the current values arrive soon after
			// registering.
			context.registerReceiver(receiver, filter); 
			
			registered = true;
		}
	}
	
	public final void unregister(Context context) {
		if (registered) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even if unregistering threw, so a later register can run again.
			registered = false;
		}
	}
	
	public final void setListener(BatteryListener listener) {
		this.listener = listener;
	}
}
