/*
 * Forwards signal strength changes from the telephony service to a listener and exposes the
 * network operator name. The telephony manager is only obtained in startListening, so
 * getOperatorName returns an empty string until that has run.
 */
package com.zenvavio.workspace.monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public final class SignalMonitor {
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;

	public interface SignalStrengthListener {
		public void onSignalStrengthChanged(SignalStrength signalStrength);
	}

	private SignalStrengthListener listener;

	private boolean listening = false;

	public SignalMonitor() {
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				if (listener != null) {
					listener.onSignalStrengthChanged(signalStrength);
				}
			}
		};
	}

	public final void startListening(Context context) {
		if (!listening) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The listening flag keeps repeated calls from registering again.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

			listening = true;
		}
	}
	
	public final void stopListening() {
		if (listening) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			// The listener is dropped here, so it must be set again after a restart; the manager
			// is kept, so the operator name stays available.
			listener = null;
			listening = false;
		}
	}
	
	public final String getOperatorName() {
		return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
	}
	
	public final void setListener(SignalStrengthListener listener) {
		this.listener = listener;
	}
}
