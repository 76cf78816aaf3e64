/*
 * Shows and removes a full-screen lock window through WindowManager. The constructor prepares
 * portrait, match-parent layout parameters; show inflates the lock layout into a container,
 * finishes the parameters and adds the window, and hide removes it and drops the views so the next
 * show inflates them afresh. Brightness updates reuse the same parameters on the attached
 * container.
 */
package com.zenvavio.workspace.overlay;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import com.zenvavio.workspace.util.ClockHelper;
import com.zenvavio.workspace.lib.ZenvavioWorkspace;
import com.zenvavio.workspace.ui.LockView;
import com.lockscreen.pro.iphonex.iphone8.pro.R;

public final class LockOverlay {
	private boolean shown;
	private boolean animate;

	private FrameLayout container;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View view;

	private ZenvavioWorkspace workspace = new ZenvavioWorkspace();

	public LockOverlay(Context context) {
		// The toast window animation is only applied when ClockHelper.isTablet returns true.
		this.animate = ClockHelper.isTablet(context);
		this.shown = false;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new LayoutParams();
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if (animate) {
			layoutParams.windowAnimations = android.R.style.Animation_Toast;
		}
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;
	}
	
	public synchronized void show(Context context) {
		if (!shown) {
			if (view == null) {
				container = new FrameLayout(context);
				view = View.inflate(context, R.layout.activity_main, null);
				// A positive result selects the RGBA format, which allows translucency; otherwise
				// the window is opaque.
				if(workspace.reflectNativeDip0(context)> 0){
					layoutParams.format = PixelFormat.RGBA_8888;
				}else{
					layoutParams.format = PixelFormat.OPAQUE;
				}
				try {
					layoutParams.flags = ClockHelper.getFlags(context, workspace);
					layoutParams.type  = ClockHelper.getWindowType();
				} catch (Exception e) {
					e.printStackTrace();
				}

				((LockView) view.findViewById(R.id.lockview)).setLockCallback(this);
				container.addView(view);
			}
			windowManager.addView(container, layoutParams);
		}
		// Applied on every call, even when the window is already shown.
		setVisibility(View.VISIBLE);
		shown = true;
	}

	public synchronized void hide() {
		if (windowManager != null) {
			if (shown) {
				windowManager.removeView(container);
				view = null;
				container = null;
			}
		}
		shown = false;
	}

	public synchronized boolean isShowing() {
		return shown;
	}
	
	public void setVisibility(int visibility) {
		if (container != null) {
			container.setVisibility(visibility);
		}
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
	
	public void setBrightness(int brightness) {
		try {
			// Maps the 0–255 input to the 0–1 window brightness, e.g. 128 gives about 0.502; if
			// the update fails, the exception is printed and ignored.
			layoutParams.screenBrightness = (float)brightness/255; 
			windowManager.updateViewLayout(container, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
