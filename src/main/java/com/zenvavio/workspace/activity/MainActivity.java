/*
 * Settings screen built from the main_settings preferences that starts the lock service, routes
 * taps on preference rows by their displayed title, and stores choices through Prefs. onCreate
 * reads a complex-or-simple flag from ClockHelper, and that flag decides which extra rows exist,
 * whether a banner loads and how back presses behave. Plain rows pass through
 * onPreferenceTreeClick to setPendingText or handlePending, while switch rows start or stop
 * ScreenLockService or open PswActivity. A gallery wallpaper takes two results: the picker result
 * starts a crop into a fixed file, and the crop result stores that file's path.
 */
package com.zenvavio.workspace.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvavio.workspace.lib.ZenvavioWorkspace;
import com.zenvavio.workspace.service.ScreenLockService;
import com.zenvavio.workspace.util.AdManager;
import com.zenvavio.workspace.util.ClockHelper;
import com.zenvavio.workspace.util.MarketHelper;
import com.zenvavio.workspace.util.Prefs;
import com.lockscreen.pro.iphonex.iphone8.pro.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class MainActivity extends AdPreferenceActivity implements ColorChooser.OnColorChosenListener {

    /**
     * Request code for the image picker; onActivityResult turns its OK result into the crop step.
     */
    private static final int REQ_PICK_PHOTO = 9162;
    /**
     * Request code for the crop step; its OK result stores photoPath under key_set_gallery.
     */
    private static final int REQ_CROP = 6709;
    /**
     * Third request code accepted by onActivityResult; its OK result stores photoPath under
     * key_my_photo.
     */
    private static final int MODE_SET_WALLPAPER = 3;
    /**
     * Set once in onCreate from ClockHelper.isComplexMode; it picks the layout, the Hot Apps and
     * store rows, the banner and the back-press path.
     */
    private boolean complexLayout;
    private AdManager adManager;
    /**
     * Path of the cropped photo, set when the picker result arrives and read again when the crop
     * result comes back in a later callback.
     */
    private String photoPath;

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        AlertDialog dialog = null;
        switch (dialogId) {
            case 2:
                final MainActivity activity = this;
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.rate_title)
                        .setMessage(R.string.rate_msg)
                        .setPositiveButton(R.string.rate_yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        Prefs.put(activity, "key_go_rate", true);
                                        MarketHelper.rateApp(activity);
                                        activity.finish();
                                    }
                                })
                        .setNegativeButton(R.string.rate_latter,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        activity.finish();
                                    }
                                }).create();
                break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQ_PICK_PHOTO && resultCode == Activity.RESULT_OK) {
            Uri source = intent.getData();
            String photoName = "photo.jpg";
            // Kept in a field because the crop result comes back in a separate call that must know
            // which file was written.
            this.photoPath = ClockHelper.getFilePath(this, photoName);
            Uri output = Uri.fromFile(new File(ClockHelper.getFilePath(this, photoName)));
            int width = ClockHelper.getScreenWidth(this);
            int height = ClockHelper.getScreenHeight(this);
            // The aspect is the screen's own, e.g. 1080 by 1920, so the cropped picture has the
            // screen's shape.
            Crop cropIntent = Crop.of(source, output).withAspect(width, height);
            startActivityForResult(cropIntent.getIntent(this), REQ_CROP);
        } else if (requestCode == REQ_CROP || requestCode == MODE_SET_WALLPAPER) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQ_CROP) {
                    Prefs.put(this, "key_set_gallery", this.photoPath);
                } else if (requestCode == MODE_SET_WALLPAPER) {
                    Prefs.put(this, "key_my_photo", this.photoPath);
                }
            } else if (resultCode == 404) {
                Toast.makeText(this, ((Throwable) intent.getSerializableExtra("error")).getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableHomeUp(true);
        setPreferencesResource(R.xml.main_settings);
        super.onCreate(savedInstanceState);

        // When reflectNativeDip0 returns zero or less, setup still runs to the end, but the
        // activity closes itself 500 ms later.
        ZenvavioWorkspace lib = new ZenvavioWorkspace();
        if (lib.reflectNativeDip0(this) <= 0) {
            final MainActivity activity = this;
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    activity.finish();
                }
            }, 500);
        }

        this.complexLayout = ClockHelper.isComplexMode(this);

        this.adManager = new AdManager();
        String ad = ZenvavioWorkspace.getAd();
        this.adManager.init(this, ad, "YOUR_AD_APP_ID", false);

        setContentView(this.complexLayout ? R.layout.abs_screen_complex : R.layout.abs_screen_simple);
        MarketHelper.init(this);

        // The lock service is started on every creation of this screen, whatever the lock switch
        // currently shows.
        Intent i = new Intent();
        i.setClass(this, ScreenLockService.class);
        startService(i);

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        Preference hotAppsPref = findPreference("key_use");
        Preference storePagePref = findPreference("key_status");
        // In the complex layout the two rows get fixed English titles that onPreferenceTreeClick
        // and handlePending compare against, and the store row gets a bitmap icon loaded from an
        // asset. In the simple layout both rows are removed. A missing row or a failed load is
        // only logged.
        try {
            if (complexLayout) {
                hotAppsPref.setTitle("Hot Apps");
                storePagePref.setTitle("Slide to unlcok");
                storePagePref.setIcon(new BitmapDrawable(ClockHelper.loadAssetBitmap(this, "Roboto.ttf")));
            } else {
                getPreferenceScreen().removePreference(hotAppsPref);
                getPreferenceScreen().removePreference(storePagePref);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads load only when key_test is off and ClockHelper allows ads. The banner needs the
        // complex layout's quick_access container, while the interstitial loads in both layouts.
        boolean testMode = Prefs.get(this, "key_test", false);
        if (!testMode && ClockHelper.isAdsEnabled(this)) {
            if (complexLayout) {
                this.adManager.loadBanner(this, "YOUR_AD_UNIT_ID",
                        (LinearLayout) findViewById(R.id.quick_access));
            }
            this.adManager.loadInterstitial();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            notifyAdState(3);
            boolean isLockerActive = Prefs.get(this, "key_active_locker", true);
            if (!isLockerActive && ClockHelper.hasPassword(this)) {
                Prefs.put(this, "key_psw", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        notifyAdState(1);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyAdState(2);
        ((TwoStatePreference) findPreference("enable_psw"))
                .setChecked(ClockHelper.hasPassword(this));
    }

    @Override
    public void onBackPressed() {
        if (!this.complexLayout) {
            this.adManager.showInterstitial();
            super.onBackPressed();
        } else {
            boolean gotRate = Prefs.get(this, "key_go_rate", false);
            if (gotRate) {
                long lastUp = Prefs.get(this, "key_up_time", 0L);
                long current = System.currentTimeMillis();
                if (current - lastUp > 300000L) {
                    this.adManager.showInterstitial();
                    Prefs.put(this, "key_up_time", System.currentTimeMillis());
                }
                super.onBackPressed();
            } else {
                showDialog(2);
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if (!"key_recommend".equals(key)) {
            if (!(preference instanceof TwoStatePreference)) {
                String title = preference.getTitle().toString();
                boolean notLauncher = !"Slide to unlcok".equals(title);
                boolean notHot = !"Hot Apps".equals(title);
                boolean notSlide = !getString(R.string.slide_to_unlock).equals(title);
                boolean handled = this.complexLayout && notLauncher && notHot && notSlide;
                if (handled) {
                    setPendingText(title);
                } else {
                    handlePending(title);
                }
            } else {
                String lockTitle = getString(R.string.active_screen_lock);
                String pswTitle = getString(R.string.active_psw_title);
                CharSequence title = preference.getTitle();
                if (title.equals(lockTitle)) {
                    Intent service = new Intent(this, ScreenLockService.class);
                    boolean enabled = ((TwoStatePreference) preference).isChecked();
                    if (enabled) {
                        startService(service);
                    } else {
                        stopService(service);
                    }
                } else if (title.equals(pswTitle)) {
                    boolean enabled = ((TwoStatePreference) preference).isChecked();
                    // Turning the password switch on opens PswActivity to set a password; turning
                    // it off clears any stored one.
                    if (enabled) {
                        ClockHelper.launchActivity(this, PswActivity.class, false);
                    } else if (ClockHelper.hasPassword(MainActivity.this)) {
                        Prefs.put(MainActivity.this, "key_psw", "");
                    }
                }
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public final void handlePending(String title) {
        if (getString(R.string.preview).equals(title)) {
            Intent previewIntent = new Intent(this, ScreenLockService.class);
            previewIntent.putExtra("preview_cmd", true);
            previewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(previewIntent);
        } else if (getString(R.string.turn_off_screen_title).equals(title)) {
            Intent intent = new Intent();
            // Standard device-policy action that opens the system screen for setting a new device
            // password.
            intent.setAction("android.app.action.SET_NEW_PASSWORD");
            startActivity(intent);
        } else {
            String shareTitle = getResources().getString(R.string.share_title);
            if (shareTitle.equals(title)) {
                MarketHelper.shareApp(this);
            } else {
                String rateTitle = getResources().getString(R.string.rate_us);
                if (rateTitle.equals(title)) {
                    Prefs.put(this, "key_go_rate", true);
                    MarketHelper.rateApp(this);
                } else {
                    String moreAppTitle = getResources().getString(R.string.more_app);
                    if (moreAppTitle.equals(title)) {
                        MarketHelper.showMoreApps(this);
                    } else if ("Slide to unlcok".equals(title)) {
                        MarketHelper.openStorePage(this, "com.example.screenlock");
                    } else if ("Hot Apps".equals(title)) {
                        if (ClockHelper.isAdsEnabled(this)) {
                            this.adManager.showHotApps();
                        }
                    } else if (getString(R.string.change_wallpaper).equals(title)) {
                        ClockHelper.launchActivity(this, Wallpaper.class, false);
                    } else if (getString(R.string.gallery_wallpaper).equals(title)) {
                        Crop.pickImage(this, REQ_PICK_PHOTO);
                    } else if (getString(R.string.change_psw_title).equals(title)) {
                        ClockHelper.launchActivity(this, PswActivity.class, false);
                    } else if (getString(R.string.color_chooser).equals(title)) {
                        ColorChooser chooser = new ColorChooser();
                        // Default -1 is used when no colour is stored; the chooser reports its
                        // pick back through onColorChosen.
                        int initialColor = Prefs.get(this, "key_text_color", -1);
                        chooser.show(this, initialColor);
                    }
                }
            }
        }
    }

    /**
     * The null check covers ad manager calls made before onCreate has created it.
     */
    private void notifyAdState(int state) {
        if (adManager != null) {
            adManager.onStateChanged(state);
        }
    }

    @Override
    public final void onColorChosen(int color) {
        Prefs.put(this, "key_text_color", color);
    }
}
