/*
 * Opens the camera from the lock screen while a touch-swallowing overlay covers the status bar,
 * then tears both down. onCreate looks for a still-image camera app; if one exists, it sends
 * command 8 to the running ScreenLockService, adds the overlay and starts that camera for a
 * result. The camera result, a back press and a CLOSE_SYSTEM_DIALOGS broadcast all go through
 * closeOverlay, which removes the overlay, sends command 0 and finishes. With no running service,
 * sendServiceCommand finishes the activity instead.
 */
package com.zenvavio.workspace.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenvavio.workspace.lib.ZenvavioWorkspace;
import com.zenvavio.workspace.service.ScreenLockService;

import java.util.List;

public class ScreenLockActivity extends Activity {

    private WindowManager windowManager;
    private StatusBarBlocker overlayView;

    /**
     * Any CLOSE_SYSTEM_DIALOGS broadcast closes the overlay and finishes the activity, whatever
     * its reason extra holds.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        private String reasonExtra = "reason";
        private String homeKeyValue = "homekey";

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                return;
            }

            String reason = intent.getStringExtra(this.reasonExtra);
            this.homeKeyValue.equals(reason);
            ScreenLockActivity.this.closeOverlay();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        getIntent();

        // Only the first matching camera activity is used, and its package is pinned in the launch
        // intent. With no camera app, nothing is shown and the activity stays open until back or a
        // system-dialog broadcast.
        PackageManager packageManager = getPackageManager();
        Intent cameraIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
        List<ResolveInfo> cameraInfo =
                packageManager.queryIntentActivities(cameraIntent, 0);
        if (cameraInfo != null && cameraInfo.size() > 0) {
            String cameraIntentPackageName = cameraInfo.get(0).activityInfo.packageName;
            sendServiceCommand(8);
            // Without a running service sendServiceCommand has finished the activity, so no overlay
            // is added that no camera result would remove. Otherwise the overlay is added before
            // the camera starts so the status bar is covered from the first frame.
            if (!isFinishing()) {
                showOverlay();
                launchCamera(cameraIntentPackageName);
            }
        }

        // Registered whether or not the camera started, to match the unconditional unregister in
        // onDestroy.
        registerReceiver(this.homeKeyReceiver,
                new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        closeOverlay();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(this.homeKeyReceiver);
            // Destroyed before closeOverlay ran, e.g. by the system while the camera is in front.
            if (this.overlayView != null) {
                this.windowManager.removeView(this.overlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void showOverlay() {
        // Errors here are only logged, and onCreate still starts the camera afterwards.
        try {
            this.overlayView = new StatusBarBlocker(this);
            // Full width and status-bar height, pinned to the top.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(this), WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);

            ZenvavioWorkspace lib = new ZenvavioWorkspace();
            int extraFlag = lib.reflectNativeDip3(this);
            params.flags |= extraFlag;
            params.gravity = Gravity.TOP;
            this.windowManager.addView(this.overlayView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the platform status_bar_height dimension and returns it in pixels. If getIdentifier
     * throws, the initial 24 is passed to getDimensionPixelSize in its place.
     */
    private static int getStatusBarHeight(Context context) {
        int resourceId = 24;

        try {
            resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Reaches the service through its static instance. With no instance the activity finishes,
     * which onCreate detects with isFinishing.
     */
    private void sendServiceCommand(int command) {
        try {
            ScreenLockService service = ScreenLockService.getInstance();
            if (service != null) {
                service.setLockVisibility(command);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If starting the camera throws, the overlay is removed at once so it is not left over the
     * status bar with no result to clear it.
     */
    private void launchCamera(String packageName) {
        try {
            Intent cameraIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (packageName != null) {
                cameraIntent.setPackage(packageName);
            }
            startActivityForResult(cameraIntent, 200);
        } catch (Exception e) {
            e.printStackTrace();
            closeOverlay();
        }
    }

    /**
     * overlayView is set to null after removal, so a repeated call or onDestroy does not remove it
     * twice. The service command and finish run even if removal failed.
     */
    private void closeOverlay() {
        try {
            if (this.overlayView != null) {
                this.windowManager.removeView(this.overlayView);
                this.overlayView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendServiceCommand(0);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back skips the default handling and goes through closeOverlay, so the service is told
        // and the overlay removed.
        closeOverlay();
    }

    // Empty view that swallows every touch it receives
    public static final class StatusBarBlocker extends ViewGroup {

        public StatusBarBlocker(Context context) {
            super(context);
        }

        @Override
        protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        @Override
        public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
            return true;
        }
    }
}
