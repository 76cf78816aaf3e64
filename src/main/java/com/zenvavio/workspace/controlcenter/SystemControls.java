/*
 * Static helpers that read and change device settings for a control panel: ringer mode through
 * AudioManager, auto-rotate and screen brightness through Settings.System, and Wi-Fi and Bluetooth
 * through their managers. Each call fetches the service, adapter or setting anew instead of
 * keeping it.
 */
package com.zenvavio.workspace.controlcenter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;

public final class SystemControls {
	
	private final static Handler HANDLER = new Handler();
	
	public static int getRingerMode(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		return audioManager.getRingerMode();
	}
	
	public static void setRingerMode(Context context, int state) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setRingerMode(state);
	}
	
	public static void setAutoRotate(Context context, boolean rotate) {
		Settings.System.putInt(context.getContentResolver(),
		        Settings.System.ACCELEROMETER_ROTATION, rotate ? 1 : 0);
	}
	
	public static boolean isAutoRotateEnabled(Context context) {
		// A missing setting is read as 0, so this reports disabled rather than throwing.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}
	
	public static void setWifiEnabled(Context context, boolean enabled) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The manager is only called when the current state differs from the request.
		if (enabled && !wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		} else if (!enabled && wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}
	
	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	public static boolean isBluetoothEnabled() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		return bluetoothAdapter.isEnabled();
	}
	
	public static boolean setBluetoothEnabled(boolean enabled) {
		// Starts true so a request that matches the current state reports success; otherwise the
		// result comes from enable() or disable(), which tell whether the change was started.
		boolean success = true;
		
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isEnabled = bluetoothAdapter.isEnabled();
		if (enabled && !isEnabled) {
			success = bluetoothAdapter.enable();
		} else if (!enabled && isEnabled) {
			success = bluetoothAdapter.disable();
		}
		
		return success;
	}
	
	public final static int getScreenBrightness(Context context) {
		// Stays 0 when the brightness setting is not found; otherwise the value is on the system's
		// 0–255 scale.
		int screenBrightness = 0;
		
		try {
			screenBrightness = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException snfe) {
			snfe.printStackTrace();
		}
		
		return screenBrightness;
	}
	
}
