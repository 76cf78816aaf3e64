/*
 * Image button that steps through three ringer modes on each click and applies the chosen mode to
 * the device through SystemControls.
 */
package com.zenvavio.workspace.controlcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ThreeStateButton extends ImageButton {
	public interface StateChangeListener {
		public void onStateChanged(int state);
	}
	
	/**
	 * Ringer mode value: 0 silent, 1 vibrate, 2 normal.
	 */
	private int state = 2;
	
	private StateChangeListener listener;
	
	public ThreeStateButton(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);     
		setState(state);
	}
	
	public ThreeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);    
        setState(state);
    }

    public ThreeStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        setState(state);
    }


	@Override
	public boolean performClick() {
		// Wraps 2 back to 0, so clicks go normal, silent, vibrate, normal; the state is passed
		// straight to AudioManager as the ringer mode.
		state++;
		if (state > 2) {
			state = 0;
		}
		setState(state);
		SystemControls.setRingerMode(getContext(), state);
		return super.performClick();
	}
	
	public final void setListener(StateChangeListener listener) {
		this.listener = listener;
	}
	
	public final void setState(int state) {
		// Values above 2 are ignored and not reported to the listener.
		if (state <= 2) {
			this.state = state;
			if (listener != null) {
				listener.onStateChanged(this.state);
			}
		}
	}
}
