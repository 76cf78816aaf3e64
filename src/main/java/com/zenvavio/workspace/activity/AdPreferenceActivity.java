/*
 * Base preference screen that optionally loads a preferences XML, sets up the support action bar
 * and shows or loads a banner ad no more than once per five minutes. setPendingText either shows a
 * ready ad, recording the time under key_ad_time that onCreate reads back, or passes the text
 * straight to handlePending; after an ad, onAdClosed passes it instead.
 */
package com.zenvavio.workspace.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.zenvavio.workspace.util.AdManager;
import com.zenvavio.workspace.util.ClockHelper;
import com.zenvavio.workspace.util.Prefs;
import com.zenvavio.workspace.util.ads.AdCallback;
import com.lockscreen.pro.iphonex.iphone8.pro.R;

public abstract class AdPreferenceActivity extends DelegatePreferenceActivity implements AdCallback {
    private String pendingText;
    private boolean adsEnabled;
    private Handler handler = new Handler();
    private boolean adLoaded = false;
    private boolean homeUpEnabled = true;
    private int preferencesResource = -1;
    /**
     * Shows the ad and stamps key_ad_time, the value that gates the banner in onCreate.
     */
    private Runnable adTimeRunnable = new Runnable() {
        @Override
        public final void run() {
            AdManager.showAd();
            Prefs.put(AdPreferenceActivity.this, "key_ad_time", System.currentTimeMillis());
        }
    };

    public AdPreferenceActivity() {
    	
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: it sets up the AppCompatDelegate that getSupportActionBar below relies
        // on.
        super.onCreate(savedInstanceState);
        // setPreferencesResource has to be called before this point; -1 means no XML is added.
        if (preferencesResource != -1) {
            addPreferencesFromResource(preferencesResource);
        }
         adsEnabled = ClockHelper.isAdsEnabled(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        // Reads the flag set by disableHomeUp, so that call must also come before onCreate.
        actionBar.setDisplayHomeAsUpEnabled(homeUpEnabled);
        AdManager.setActivity(this);
        // only when more than five minutes have passed since the last ad
        long time_diff = System.currentTimeMillis() - Prefs.get(this, "key_ad_time", 0L);
        // With nothing stored, the default 0 makes time_diff equal to the current epoch time, far
        // above 300000 ms, so on first run only the ads flag and the network decide.
        if (time_diff > 300000 && adsEnabled && ClockHelper.isNetworkAvailable(this)) {
            // adLoaded is read only here, so markAdLoaded changes this choice only if it is called
            // before onCreate.
            if (adLoaded) {
                AdManager.showBanner(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
            } else {
                AdManager.loadBanner(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
            }
        }
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        }
        return super.onMenuItemSelected(featureId, item);
    }

    public final void disableHomeUp(boolean disable) {
        homeUpEnabled = !disable;
    }

    public final void setPreferencesResource(int resource) {
        preferencesResource = resource;
    }

    protected void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onDestroy() {
        // Clears the activity registered in onCreate and drops any queued run of adTimeRunnable.
        AdManager.setActivity(null);
        handler.removeCallbacks(adTimeRunnable);
        super.onDestroy();
    }

    /*
     * Handles the pending text, if any
     */
    @Override
    public final void onAdClosed() {
        if (pendingText != null) {
            handlePending(pendingText);
        }
    }

    public final void markAdLoaded(boolean showFullscreen) {
        adLoaded = true;
    }

    /**
     * If an ad is ready, it is shown now on the calling thread and the text is left for
     * onAdClosed. Otherwise the text is handled immediately.
     */
    public final void setPendingText(String text) {
        pendingText = text;
        if (AdManager.isReady()) {
            // Runs synchronously rather than through the handler; the text stays in pendingText
            // for onAdClosed.
            adTimeRunnable.run();
        } else {
            handlePending(text);
        }
    }

    /*
     * Implemented by subclasses to handle the pending text
     */
    public abstract void handlePending(String text);


}
