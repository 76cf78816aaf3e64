/*
 * Sends play, pause, next and previous commands to media players. sendMediaCommand is the entry
 * point: from API 19 it broadcasts a simulated media key press through sendMediaKey, and when that
 * step is skipped or throws it falls back to the music service command broadcast.
 */
package com.zenvavio.workspace.controlcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

public class MediaControl {
	
	// Simulates a media button press as a key down / key up pair of ordered broadcasts
	private static boolean sendMediaKey(Context context, String command) {
		boolean success = false;
		// Unknown commands keep this default, so they act as play/pause toggles; below API 11,
		// "play" and "pause" also end up here.
		int keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
		if (command.equals("next")) {
			keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
		} else if (command.equals("previous")) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
		} else if (command.equals("pause") && SdkInfo.sdkInt >= 11) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
		} else if (command.equals("play") && SdkInfo.sdkInt >= 11) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
		} else if (command.equals("togglepause")) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
		}
		try {
			// The down event is stamped one millisecond before the up event, e.g. uptime 5000
			// gives down at 4999 and up at 5000.
			long eventTime = SystemClock.uptimeMillis() - 1;

			Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
			KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
			downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
			context.sendOrderedBroadcast(downIntent, null);
			eventTime += 1;

			Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
			KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyCode, 0);
			upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
			context.sendOrderedBroadcast(upIntent, null);
			Log.i("test","sendOrderBoaoraj=========");

			success = true;
		} catch (Exception excep) {
			excep.printStackTrace();
		}
		return success;
	}
	
	public static void sendMediaCommand(Context context, String command) {
		boolean sent = false;
		if (Build.VERSION.SDK_INT >= 19) {
			sent = sendMediaKey(context, command);
		}
		// Reached below API 19 or when the key broadcasts threw; the legacy command has no
		// separate play, so "play" becomes "togglepause".
		if (!sent) {
			Intent i = new Intent("com.android.music.musicservicecommand");
			if (command.equals("play")) {
				command = "togglepause";
			}
			i.putExtra("command", command);
			context.sendBroadcast(i);
		}
	}
}
