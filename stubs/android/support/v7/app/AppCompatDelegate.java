/*
 * Stand-in for appcompat-v7's AppCompatDelegate, which no registry here serves. It holds only the
 * members DelegatePreferenceActivity calls and does their work through the activity's own window
 * and platform action bar. Content goes straight to the window, never back into the activity's
 * overridden setContentView, which would call this delegate again.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public final class AppCompatDelegate {
    private final Activity activity;
    private ActionBar actionBar;

    private AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * The callback is not used: the platform window reports its own events to the activity.
     */
    public static AppCompatDelegate create(Activity activity, Object callback) {
        return new AppCompatDelegate(activity);
    }

    /**
     * The platform inflater already builds every view the layouts name.
     */
    public void installViewFactory() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    /**
     * The activity's theme has a platform action bar; it is wrapped once and kept.
     */
    public ActionBar getSupportActionBar() {
        if (actionBar == null && activity.getActionBar() != null) {
            actionBar = new ActionBar(activity.getActionBar());
        }
        return actionBar;
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(activity);
    }

    public void setContentView(int layoutResID) {
        activity.getWindow().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        activity.getWindow().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().setContentView(view, params);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    public void onPostResume() {
    }

    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            actionBar.platformBar.setTitle(title);
        }
    }

    /**
     * Empty here; the library's delegate passes the change on to its action bar.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void invalidateOptionsMenu() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }
}
