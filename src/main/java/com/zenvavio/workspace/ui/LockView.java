package com.zenvavio.workspace.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CallLog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvavio.workspace.activity.ScreenLockActivity;
import com.zenvavio.workspace.activity.Wallpaper;
import com.zenvavio.workspace.controlcenter.ControlLayout;
import com.zenvavio.workspace.controlcenter.MediaControl;
import com.zenvavio.workspace.controlcenter.SystemControls;
import com.zenvavio.workspace.controlcenter.ThreeStateButton;
import com.zenvavio.workspace.controlcenter.ToggleImageButton;
import com.zenvavio.workspace.effects.UnlockAnimator;
import com.zenvavio.workspace.util.ClockHelper;
import com.zenvavio.workspace.util.Prefs;
import com.zenvavio.workspace.lib.ZenvavioWorkspace;
import com.zenvavio.workspace.overlay.LockOverlay;
import com.zenvavio.workspace.service.ScreenLockService;
import com.lockscreen.pro.iphonex.iphone8.pro.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LockView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, ThreeStateButton.StateChangeListener, ToggleImageButton.CheckedChangeListener {
    // index of the password page inside the pager; reset to 0 once the pages are built
    public static int pswPageIndex = 2;
    boolean useActivityUnlock;
    private boolean hasPassword;
    private Camera camera;
    private LockOverlay callback;
    private ViewPager viewPager;
    private List<View> pages;
    private Handler handler;
    private Runnable hideTask;
    private Context context;
    private UnlockAnimator unlockController;
    private UnlockView unlockView;
    private FadeTask fadeTask;
    private float fadeLimit;
    private ScreenReceiver screenReceiver;
    private MusicReceiver musicReceiver;
    private ServiceConnection serviceConnection;
    private ScreenLockService screenLockService;
    private boolean soundEnabled;
    private Vibrator vibrator;
    private boolean flashOn;
    private static final String[] PROJECTION = { CallLog.Calls.NUMBER,
            CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE };
    private static final String[] SMS_PROJECTION = { "_id", "date", "body",
            "person", "address", "read", "type", "thread_id" };
    private int selectedPosition;
    private ArrayList<UnreadNotification> notifications;
    private NotificationAdapter notificationAdapter;
    private TextView musicNameView;
    private Runnable resetMusicTask;
    private View backgroundView;
    View wallpaperImageView;
    private boolean wallpaperReady;
    private boolean wallpaperShown;
    private Bitmap wallpaperBitmap;
    private Bitmap blurredBitmap;
    private int viewWidth;
    private int viewHeight;
    private WallpaperBlurTask blurTask;
    ControlLayout slidingLayout;
    AudioManager audioManager;
    boolean sliding;
    boolean pageSettled;
    int currentPage;

    ToggleImageButton musicPlayButton;
    private SeekBar volumeBar;
    private SeekBar brightnessBar;

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handler = new Handler();
        this.fadeLimit = 0.5F;
        this.currentPage = 1;
        this.pages = new ArrayList<>();
        this.sliding = false;
        this.pageSettled = true;
        this.screenReceiver = new ScreenReceiver();
        this.musicReceiver = new MusicReceiver();
        this.wallpaperShown = false;
        this.hideTask = new Runnable() {
	    public final void run() {
	        if (callback != null) {
		    callback.hide();
		}
	    }
        };
        this.resetMusicTask = new Runnable() {
	    public void run() {
	        if (musicPlayButton != null) {
		    musicPlayButton.setChecked(audioManager.isMusicActive());
		}
	    }

	};
	this.serviceConnection = new ServiceConnection() {
	    public final void onServiceConnected(ComponentName name, IBinder binder) {
		if ((binder instanceof ScreenLockService.ServiceBinder)) {
		    screenLockService = ((ScreenLockService.ServiceBinder)binder).getService();
		    screenLockService.prepareUnlockSound();
		}
	    }

	    public final void onServiceDisconnected(ComponentName name) {
	    }
	};
        this.notifications = new ArrayList<>();
        this.context = context;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.fadeTask = new FadeTask();

        // A stored PIN enables the password page. Every shortcut below then goes through PswView
        // instead of acting directly.
        this.hasPassword = ClockHelper.hasPassword(context);
        this.useActivityUnlock = ClockHelper.isActivityUnlockEnabled(context);
        if (this.useActivityUnlock) {
            ClockHelper.setupLockView(this);
        }

        if (Prefs.get(context, "key_statu_bar", false))
	    findViewById(R.id.notifi_view).setVisibility(View.GONE);

        View mainbg = View.inflate(context, R.layout.activity_demo, null);

	if (Prefs.get(context, "key_camera", true)) {
	    mainbg.findViewById(R.id.camera).setOnClickListener( new View.OnClickListener() {
		    public final void onClick(View view) {
			openCameraOrPassword();
		    }
		});
        } else {
	    mainbg.findViewById(R.id.camera).setVisibility(View.GONE);
        }

	View psView = View.inflate(context, R.layout.other, null);
	// The password or placeholder page always goes at index 0, with the main page at index 1. The
	// pager starts on item 1, so swiping toward index 0 leads to password entry or to unlock.
	pswPageIndex = 0;

	if (this.hasPassword) {
	    psView = View.inflate(context, R.layout.psw_view, null);
	    ((PswView)psView.findViewById(R.id.psw_view)).setLockView(this);
	}

	// The insertion order matters: index 0 must exist before add(1, ...) or the list throws.
	this.pages.add(pswPageIndex, psView);
	this.pages.add(1, mainbg);
	this.viewPager = ((ViewPager)findViewById(R.id.viewpager));
	this.viewPager.setAdapter(new PagerViews());
	this.viewPager.setCurrentItem(1);
	this.viewPager.setOnPageChangeListener(new PageChangeListener());

	this.unlockView = ((UnlockView)mainbg.findViewById(R.id.unlock_view));

	loadNotifications();
	this.notificationAdapter = new NotificationAdapter();
	ListView notificationList = (ListView)mainbg.findViewById(R.id.notification_view);
	notificationList.setAdapter(this.notificationAdapter);
	notificationList.setOnItemClickListener(this);

	this.unlockController = new UnlockAnimator();
	this.unlockView.setTextColor(Color.GRAY);
	this.unlockView.setShimmerColor(Prefs.get(context, "key_text_color", -1));
	this.unlockView.setTypeface(ClockHelper.getTypeface(context));


	// A prefix is added only to non-empty text, so an empty setting leaves the slider label blank.
	// The result is then trimmed to the screen width.
	String unlockText = Prefs.get(this.context, "key_sliding_text", this.context.getString(R.string.slide_to_unlock));
	if (!"".equals(unlockText))
	    unlockText = "> " + unlockText;
		

	unlockText = ClockHelper.fitText(this.unlockView.getPaint(), unlockText, ClockHelper.getScreenWidth(context));

	this.unlockView.setText(unlockText);
	this.unlockView.refresh();
	this.backgroundView = findViewById(R.id.backgroud);
	loadWallpaper();

	// The shimmer animation starts here only if the screen is already on. Otherwise ScreenReceiver
	// starts it on SCREEN_ON.
	if (((PowerManager)this.context.getSystemService(Context.POWER_SERVICE)).isScreenOn())
	    updateUnlockView(true);

	if (Prefs.get(context, "key_vibrate", true))
	    this.vibrator = ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE));
		

	soundEnabled = Prefs.get(context, "key_sound", true);
	if (soundEnabled) {
	    // Binding happens only when sound is enabled. onDetachedFromWindow unbinds under the same
	    // check, so the two must stay paired.
	    try {
	        Intent serviceIntent = new Intent(context, ScreenLockService.class);
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	// When this check gives zero or less, the overlay hides itself after 300000 ms, which is 5
	// minutes.
	if (new ZenvavioWorkspace().reflectNativeDip0(context) <= 0)
	    handler.postDelayed(hideTask, 300000L);


	this.audioManager = ((AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE));
	this.musicNameView = ((TextView)mainbg.findViewById(R.id.music_name));

        mainbg.findViewById(R.id.imv_flash).setOnClickListener(this);
        mainbg.findViewById(R.id.imv_calculator).setOnClickListener(this);
        mainbg.findViewById(R.id.imv_timmer).setOnClickListener(this);

        boolean wifEnabled = SystemControls.isWifiEnabled(context);
        ((ToggleImageButton)mainbg.findViewById(R.id.toggle_wifi)).setChecked(wifEnabled);
        boolean btEnabled = SystemControls.isBluetoothEnabled();
        ((ToggleImageButton)mainbg.findViewById(R.id.toogle_bluetooth)).setChecked(btEnabled);
        boolean autorotateEnabled = SystemControls.isAutoRotateEnabled(context);
        ((ToggleImageButton)mainbg.findViewById(R.id.toogle_orientation)).setChecked(autorotateEnabled);
        
        ((ToggleImageButton)mainbg.findViewById(R.id.toggle_wifi)).setListener(this);
        ((ToggleImageButton)mainbg.findViewById(R.id.toogle_bluetooth)).setListener(this);
        ((ToggleImageButton)mainbg.findViewById(R.id.toogle_orientation)).setListener(this);
        ((ThreeStateButton)mainbg.findViewById(R.id.toggle_mute)).setListener(this);

        int ringerMode = SystemControls.getRingerMode(getContext());	
        ((ThreeStateButton)mainbg.findViewById(R.id.toggle_mute)).setState(ringerMode);
        mainbg.findViewById(R.id.music_prev).setOnClickListener(this);

        this.musicPlayButton = ((ToggleImageButton)mainbg.findViewById(R.id.music_play));
        this.musicPlayButton.setOnClickListener(this);

        mainbg.findViewById(R.id.btn_layout_slideup__next).setOnClickListener(this);
        mainbg.findViewById(R.id.imv_camera).setOnClickListener(this);
        this.volumeBar = ((SeekBar)mainbg.findViewById(R.id.seekbar_volumn));
        this.volumeBar.setMax(this.audioManager.getStreamMaxVolume(3));
        this.volumeBar.setProgress(this.audioManager.getStreamVolume(3));
        this.volumeBar.setOnSeekBarChangeListener(this);

        this.brightnessBar = ((SeekBar)mainbg.findViewById(R.id.skb_layout_slideup_brightness));
        this.brightnessBar.setMax(255);
        this.brightnessBar.setProgress(SystemControls.getScreenBrightness(this.context));
        this.brightnessBar.setOnSeekBarChangeListener(this);
        this.slidingLayout = ((ControlLayout)mainbg.findViewById(R.id.sliding_layout));
        this.slidingLayout.addSlideListener(new ControlLayout.SlideListener() {
            @Override
            public void onSlide(float slideOffset) {
	        // In activity-unlock mode the notification and slider views fade as the panel opens.
	        // In the other mode, onStateChanged hides them instead.
	        if (useActivityUnlock) {
		    LockView.this.findViewById(R.id.notification_view).setAlpha(1.0F - slideOffset);
		    LockView.this.findViewById(R.id.unlock_view).setAlpha(1.0F - slideOffset);
		}

		if (slideOffset >= 1.0F) {
		    if (musicPlayButton != null) {
		        musicPlayButton.setChecked(audioManager.isMusicActive());
		    }
		    sliding = true;
		} else {
		    sliding = false;
		}

		if (slidingLayout.getSlideOffset() <= 0.0F) {
		    pageSettled = true;
		}

	        // The wallpaper layer tracks the panel offset only on the main page and only once the
	        // panel has settled after a page change.
	        if ((currentPage == 1) && (pageSettled)) {
		    LockView.this.setViewAlpha(wallpaperImageView, slideOffset);
		}
	    }

            @Override
            public void onStateChanged(ControlLayout.SlideState theState) {
	        if (ControlLayout.SlideState.DRAGGING == theState) {
		    findViewById(R.id.camera_layout).setVisibility(View.INVISIBLE);
		    if (!useActivityUnlock) {
		        findViewById(R.id.notification_view).setVisibility(View.INVISIBLE);
		        findViewById(R.id.unlock_view).setVisibility(View.INVISIBLE);
		    }
		} else if (ControlLayout.SlideState.COLLAPSED == theState) {
		    findViewById(R.id.camera_layout).setVisibility(View.VISIBLE);
		    if (!useActivityUnlock) {
		        findViewById(R.id.notification_view).setVisibility(View.VISIBLE);
		        findViewById(R.id.unlock_view).setVisibility(View.VISIBLE);
		    }
		}
	    }

        });
        slidingLayout.setOnCollapseClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
	        slidingLayout.setSlideState(ControlLayout.SlideState.COLLAPSED);
	    }
	});
    }

    public void onClick(View view) {
        switch (view.getId()) {
        default:
            return;
	  case R.id.music_prev:
	      MediaControl.sendMediaCommand(this.context, "previous");
	      // Track changes refresh the play button after 3 seconds, giving the player time to
	      // update isMusicActive. Any earlier pending refresh is removed first, so only the last
	      // one runs.
	      handler.removeCallbacks(resetMusicTask);
	      handler.postDelayed(resetMusicTask, 3000L);
	      return;
	  case R.id.music_play:
	      String musicCommand = "play";
	      if (audioManager.isMusicActive())
	          musicCommand = "pause";
	      MediaControl.sendMediaCommand(this.context, musicCommand);
	      return;
	  case R.id.btn_layout_slideup__next:
	      MediaControl.sendMediaCommand(this.context, "next");
	      handler.removeCallbacks(resetMusicTask);
	      handler.postDelayed(resetMusicTask, 3000L);
	      return;
	  case R.id.imv_flash:
	      // flashOn is flipped even when the camera call fails, so after an exception the button
	      // state and the torch can differ.
	      int flashCommand = 1;
	      if (flashOn)
	          flashCommand = 0;
	      try {
	          if (camera == null)
		      camera = Camera.open();

	          Camera.Parameters parameters = camera.getParameters();
		  if (flashCommand == 0) {
		      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		      camera.setParameters(parameters);
		      camera.stopPreview();
		  } else {
		      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		      camera.setParameters(parameters);
		      // Torch mode on Camera needs an active preview, which needs a target. A dummy
		      // SurfaceTexture on texture 0 satisfies this without a visible surface.
		      SurfaceTexture surfaceTexture = new SurfaceTexture(0);
		      camera.setPreviewTexture(surfaceTexture);
		      camera.startPreview();
		  }
	      } catch (Exception e) {
	          e.printStackTrace();
	      }

	      flashOn = !flashOn;
	      return;
          case R.id.imv_timmer:
	      // With a password, the chosen action is stored in PswView and the user is sent to the
	      // password page. The action runs only after a correct entry.
	      if (hasPassword) {
	          ((PswView)pages.get(pswPageIndex).findViewById(R.id.psw_view)).setPendingAlarm(true);
		  slidingLayout.setSlideState(ControlLayout.SlideState.COLLAPSED);
		  viewPager.setCurrentItem(pswPageIndex);
	      }
	      else
	          openAlarm();
	      return;
          case R.id.imv_calculator:
	      if (hasPassword) {
	          ((PswView)pages.get(pswPageIndex).findViewById(R.id.psw_view)).setPendingCalculator(true);
		  slidingLayout.setSlideState(ControlLayout.SlideState.COLLAPSED);
		  viewPager.setCurrentItem(pswPageIndex);
	      }
	      else
	          openCalculator();
	      return;
          case R.id.imv_camera:
	      openCameraOrPassword();
	      return;
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

	IntentFilter theFilter = new IntentFilter();
	// A high priority gets screen on/off ahead of other ordered receivers so the shimmer animation
	// starts and stops promptly.
	theFilter.setPriority(1000);
	theFilter.addAction("android.intent.action.SCREEN_ON");
	theFilter.addAction("android.intent.action.SCREEN_OFF");
	context.registerReceiver(this.screenReceiver, theFilter);

	try {
	    // These are broadcast actions from many third-party players. MusicReceiver reads the track
	    // title from whichever extra is present.
	    IntentFilter musicFilter = new IntentFilter();
	    musicFilter.addAction("com.android.music.metachanged");
	    musicFilter.addAction("com.android.music.playstatechanged");
	    musicFilter.addAction("com.android.music.playbackcomplete");
	    musicFilter.addAction("com.android.music.queuechanged");
	    musicFilter.addAction("com.nullsoft.winamp.metachanged");
	    musicFilter.addAction("com.amazon.mp3.metachanged");
	    musicFilter.addAction("com.sonyericsson.music.metachanged");
	    musicFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
	    musicFilter.addAction("com.andrew.apollo.metachanged");

	    musicFilter.addAction("com.htc.music.playstatechanged");
	    musicFilter.addAction("com.htc.music.playbackcomplete");
	    musicFilter.addAction("com.htc.music.metachanged");

	    musicFilter.addAction("com.miui.player.playstatechanged");
	    musicFilter.addAction("com.miui.player.playbackcomplete");
	    musicFilter.addAction("com.miui.player.metachanged");

	    musicFilter.addAction("com.real.IMP.playstatechanged");
	    musicFilter.addAction("com.real.IMP.playbackcomplete");
	    musicFilter.addAction("com.real.IMP.metachanged");

	    musicFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
	    musicFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
	    musicFilter.addAction("com.sonyericsson.music.TRACK_COMPLETED");
	    musicFilter.addAction("com.sonyericsson.music.metachanged");
	    musicFilter.addAction("com.sonyericsson.music.playbackcomplete");
	    musicFilter.addAction("com.sonyericsson.music.playstatechanged");

	    musicFilter.addAction("com.rdio.android.metachanged");
	    musicFilter.addAction("com.rdio.android.playstatechanged");

	    musicFilter.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
	    musicFilter.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete");
	    musicFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");

	    musicFilter.addAction("com.sec.android.app.music.playstatechanged");
	    musicFilter.addAction("com.sec.android.app.music.playbackcomplete");
	    musicFilter.addAction("com.sec.android.app.music.metachanged");

	    musicFilter.addAction("com.nullsoft.winamp.playstatechanged");

	    musicFilter.addAction("com.spotify.music.metadatachanged");
	    musicFilter.addAction("com.amazon.mp3.playstatechanged");

	    musicFilter.addAction("com.rhapsody.playstatechanged");

	    musicFilter.addAction("com.maxmpz.audioplayer.playstatechanged");

	    musicFilter.addAction("fm.last.android.metachanged");
	    musicFilter.addAction("fm.last.android.playbackpaused");
	    musicFilter.addAction("fm.last.android.playbackcomplete");

	    musicFilter.addAction("com.adam.aslfms.notify.playstatechanged");

	    musicFilter.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
	    this.context.registerReceiver(this.musicReceiver, musicFilter);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Teardown order matters: pending fade and music tasks are removed first, the background is
     * detached and the drawable's bitmap is cleared, and only then is the wallpaper bitmap
     * recycled, so no draw can reach a recycled bitmap.
     */
    protected void onDetachedFromWindow() {
        try {
	    handler.removeCallbacks(fadeTask);
	    handler.removeCallbacks(resetMusicTask);
	    // An unfinished blur is cancelled, so it never sets its layer on the detached view.
	    if (blurTask != null)
	        blurTask.cancel(false);
	    if (unlockController != null)
	        unlockController.reset();

	    fadeTask.stopped = true;
	    Drawable background = backgroundView.getBackground();
	    backgroundView.setBackgroundDrawable(null);
	    if ((background instanceof WallpaperDrawable))
	        ((WallpaperDrawable)background).clearBitmap(null);

	    // A blur still running reads the wallpaper bitmap, which is then left to the collector.
	    if (wallpaperBitmap != null && (blurTask == null || blurTask.getStatus() == AsyncTask.Status.FINISHED)) {
	        wallpaperBitmap.recycle();
		wallpaperBitmap = null;
	    }
	    if (blurredBitmap != null) {
	        blurredBitmap.recycle();
		blurredBitmap = null;
	    }

	    pages.clear();
	    try {
		context.unregisterReceiver(screenReceiver);
		context.unregisterReceiver(musicReceiver);
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    // Must mirror the bindService condition in onFinishInflate. Unbinding a connection that
	    // was never bound throws, and the outer catch absorbs it.
	    if (soundEnabled) {
	        screenLockService = null;
		context.unbindService(serviceConnection);
	    }

	    if (camera != null) {
	        camera.release();
		camera = null;
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

	super.onDetachedFromWindow();
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public final void setLockCallback(LockOverlay lockOverlay) {
        this.callback = lockOverlay;
    }

    /**
     * Detaches PswView first so a late password callback cannot unlock twice. callback is set to
     * null after hide, so repeated calls do nothing past the feedback.
     */
    public final void unlock() {
        try {
            if (hasPassword) {
	        PswView pswView = (PswView)pages.get(pswPageIndex).findViewById(R.id.psw_view);
		pswView.setLockView(null);
	    }
		    
	    if (vibrator != null)
	        vibrator.vibrate(50L);

	    if (soundEnabled) {
	        try {
	            if (screenLockService != null)
		        screenLockService.playUnlockSound();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    if (this.callback != null) {
		this.callback.hide();
		this.callback = null;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public final void openCameraOrPassword() {
        if (hasPassword) {
	    if (useActivityUnlock) {
	        Intent intent = new Intent(context, ScreenLockActivity.class);
		// NEW_TASK is needed because the start comes from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	    } else {
	        ((PswView)pages.get(pswPageIndex).findViewById(R.id.psw_view)).setPendingCamera(true);
		viewPager.setCurrentItem(pswPageIndex);
	    }
	} else
	    openCamera();
    }

    public final void openCamera() {
        try {
	    Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    this.context.startActivity(intent);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	unlock();
    }

    public final void openCalculator() {
	PackageManager packageManager = context.getPackageManager();

	List<String> packages = new ArrayList<>();

	try {
	    for (PackageInfo pi : packageManager.getInstalledPackages(0)) {
		if (pi.packageName.toLowerCase(Locale.US).contains("calcul")) {
		    packages.add(pi.packageName);
		}
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

	// Uses the first installed package whose name contains "calcul". The second is used only when
	// the first has no launch intent. unlock runs whether or not anything launched.
	Intent intent = packages.isEmpty() ? null : packageManager.getLaunchIntentForPackage(packages.get(0));
	if (intent == null) {
	    if (packages.size() > 1) {
	        intent = packageManager.getLaunchIntentForPackage(packages.get(1));
	    }
	}
	if (intent != null) {
	    // NEW_TASK is required when starting from a non-activity context.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	}
	unlock();
    }

    public final void openAlarm() {
	try {
	    Intent intent = new Intent("android.intent.action.SET_ALARM");
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	} catch (Exception e) {
	}
	unlock();
    }

    private void updateUnlockView(boolean start) {
        if (unlockController == null)
	    return;

	if (start) {
	    this.unlockController.startAnimation(this.unlockView);
	} else {
	    this.unlockController.stopAnimation(this.unlockView);
	}
    }

    public final void openSms() {
	Intent intent = new Intent("android.intent.action.SENDTO");
	String number = notifications.get(selectedPosition).number;
	intent.setData(Uri.parse("smsto:" + Uri.encode(number)));
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	context.startActivity(intent);
	unlock();
    }

    /**
     * Fills the list with the unread messages and the new missed calls. A provider that is missing
     * or refused leaves its part empty.
     */
    private void loadNotifications() {
	ContentResolver resolver = this.context.getContentResolver();
	try (Cursor cursor = resolver.query(Uri.parse("content://sms/inbox"), SMS_PROJECTION,
		"read = ?", new String[] { "0" }, "date DESC")) {
	    while (cursor != null && cursor.moveToNext())
		notifications.add(new UnreadNotification(cursor.getString(4), cursor.getString(4),
			cursor.getString(2), cursor.getLong(1)));
	} catch (Exception e) {
	    e.printStackTrace();
	}
	try (Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, PROJECTION,
		CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
		new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, CallLog.Calls.DATE + " DESC")) {
	    while (cursor != null && cursor.moveToNext()) {
		String name = cursor.getString(2) != null ? cursor.getString(2) : cursor.getString(0);
		notifications.add(new UnreadNotification(name, cursor.getString(0),
			context.getString(R.string.missed_call), cursor.getLong(3)));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void loadWallpaper() {
       if (!"".equals(Prefs.get(this.context, "key_set_gallery", ""))) {
       }

       this.wallpaperBitmap = ClockHelper.getWallpaperBitmap(this.context);
       WallpaperDrawable desktopWallpaper = null;

       if (this.wallpaperBitmap != null) {
           desktopWallpaper = new WallpaperDrawable(this.wallpaperBitmap, this.context);
       } else {
	   InputStream stream = getResources().openRawResource(Wallpaper.wallpaperIds[0].intValue());
	   this.wallpaperBitmap = BitmapFactory.decodeStream(stream);
	   desktopWallpaper = new WallpaperDrawable(this.wallpaperBitmap, this.context);

	   if (stream != null) {
	       try {
		   stream.close();
	       } catch (IOException e) {
		   e.printStackTrace();
	       }
	   }
       }

       backgroundView.setBackgroundDrawable(desktopWallpaper);
       wallpaperImageView = findViewById(R.id.iv_image);
       wallpaperReady = true;

       if (wallpaperReady) {
           setViewAlpha(wallpaperImageView, 0.0F);
	   blurTask = new WallpaperBlurTask();
	   blurTask.execute(new Void[0]);
       } else {
	   wallpaperImageView.setVisibility(View.GONE);
       }
    }

    private void setViewAlpha(View view, float alpha) {
      // Alpha changes are ignored while the panel is fully open or after the blurred wallpaper was
      // shown for notifications, so those states keep their alpha.
      if ((view == null) || (wallpaperShown) || (sliding)) {
        return;
        }

    view.setAlpha(alpha);
}
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
	    selectedPosition = position;
	    if (hasPassword) {
	        ((PswView)pages.get(pswPageIndex).findViewById(R.id.psw_view)).setPendingSms(true);
		viewPager.setCurrentItem(pswPageIndex);
	    }
	    else
	        openSms();
	    return;
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	super.onSizeChanged(w, h, oldw, oldh);
	this.viewWidth = w;
	this.viewHeight = h;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
     if (seekBar == volumeBar) {
     // Stream 3 is AudioManager.STREAM_MUSIC. Flags of 0 change the volume without showing the
     // system volume UI.
     audioManager.setStreamVolume(3, progress, 0);
     } else if ((seekBar == brightnessBar) && (callback != null)) { 
	  callback.setBrightness(progress);
	}
 }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStateChanged(int state) {
    int image = 0;
	switch (state) {
	// States follow the ringer modes: 0 is mute, 1 is vibrate, 2 is ring. Any other value leaves
	// the icon unchanged.
	case 0: image = R.drawable.mode_mute;
	break;
	case 1: image = R.drawable.mode_vibrate;
	break;
	case 2: image = R.drawable.mode_ring; break;
	}
	if (0 != image)
    ((ThreeStateButton)pages.get(1).findViewById(R.id.toggle_mute)).setImageResource(image);
    }

    @Override
    public final void onCheckedChanged(ToggleImageButton button, boolean checked) {
	switch (button.getId()) {
	case R.id.toggle_wifi:
	    SystemControls.setWifiEnabled(context, checked);
	    break;
	case R.id.toogle_bluetooth:
	    SystemControls.setBluetoothEnabled(checked);
	    break;
	case R.id.toogle_orientation:
	    SystemControls.setAutoRotate(this.context, checked);
	    break;
	}
    }

    final class PageChangeListener
      implements ViewPager.OnPageChangeListener
    {
      private LockView owner;

      private PageChangeListener()
      {
	this.owner = LockView.this;
      }

      public final void onPageScrollStateChanged(int state)
      {
      }

      public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
	// Any page scroll collapses the control panel. pageSettled is cleared so onSlide stops driving
	// the wallpaper alpha until the panel is fully closed again.
	if (this.owner.slidingLayout.getSlideOffset() > 0.0F)
	{
	  this.owner.sliding = false;
	  LockView.this.pageSettled = false;
	  this.owner.slidingLayout.setSlideState(ControlLayout.SlideState.COLLAPSED);
	}
	try
	{
	  if (LockView.this.hasPassword)
	  {
	    // The dim level follows the scroll offset. For example, at an offset of 0.25, f1 is 0.75,
	    // f2 is 0.375 with the 0.5 limit, and the ARGB alpha is (int)(255*0.375) = 95.
	    float f1 = 1.0F - Math.abs(positionOffset);
	    float f2 = LockView.this.fadeLimit * f1;
	    // bool1 covers scrolling between the password page and the next page, or arriving fully on
	    // page 1. bool2, landing fully on the password page (the pager reports offsets below 1),
	    // restarts the timed fade instead.
	    boolean bool1 = ((position == LockView.pswPageIndex) && (positionOffset > 0.0F) && (positionOffset < 1.0F)) || ((LockView.this.currentPage == 1) && (positionOffset == 1.0F));
	    boolean bool2 = (position == LockView.pswPageIndex) && (positionOffset == 0.0F);
	    int i = Color.argb((int)(255.0F * f2), 0, 0, 0);
	    if (bool1)
	    {
	      if (LockView.this.useActivityUnlock)
	      {
		LockView.this.pages.get(LockView.pswPageIndex).findViewById(R.id.psw_view).setBackgroundColor(i);
		LockView.this.pages.get(1).findViewById(R.id.main_bg).setBackgroundColor(i);
	      }
	      // Manual dimming takes over from the timed fade. Storing f2 lets a restarted fade
	      // continue from the current level instead of jumping.
	      LockView.this.fadeTask.stopped = true;
	      LockView.this.fadeTask.alpha = f2;
	      if (LockView.this.wallpaperReady)
		LockView.this.setViewAlpha(LockView.this.wallpaperImageView, 1.0F - positionOffset);
	    }
	    else if (bool2)
	    {
	      LockView.this.handler.removeCallbacks(LockView.this.fadeTask);
	      LockView.this.fadeTask.stopped = false;
	      LockView.this.handler.postDelayed(LockView.this.fadeTask, 10L);
	    }
	  }
	}
	catch (Exception e)
	{
	  e.printStackTrace();
	}
      }

      public final void onPageSelected(int position)
      {
     try
	{
	  // Landing on the page at pswPageIndex unlocks directly when no password is set. Leaving it
	  // clears any pending password action, so a later correct entry does not open the camera,
	  // calculator, alarm or SMS.
	  if (position == LockView.pswPageIndex) {
	    if (!LockView.this.hasPassword)
	      LockView.this.unlock();

	    } else if (position != LockView.pswPageIndex) {
	    ((PswView)LockView.this.pages.get(LockView.pswPageIndex).findViewById(R.id.psw_view)).clearStates();
	    ((PswView)LockView.this.pages.get(LockView.pswPageIndex).findViewById(R.id.psw_view)).setPendingSms(false);
	    
	  }
	  LockView.this.sliding = false;
	  LockView.this.currentPage = position;
	}
	  catch (Exception e)
	{
	  e.printStackTrace();
	}
      }
    }
  
  final class PagerViews extends PagerAdapter
  {
    private LockView owner;

    private PagerViews()
    {
      this.owner = LockView.this;
    }

    public final void destroyItem(View container, int position, Object object)
    {
      ((ViewPager)container).removeView(this.owner.pages.get(position));
    }

    public final int getCount()
    {
      return this.owner.pages.size();
    }

    /**
     * Pages are cached in the list and re-added rather than re-inflated. isViewFromObject works
     * because the page view itself is the key object.
     */
    public final Object instantiateItem(View container, int position)
    {
      ((ViewPager)container).addView(this.owner.pages.get(position), 0);
      return this.owner.pages.get(position);
    }

    public final boolean isViewFromObject(View view, Object object)
    {
      return view == object;
    }
  }

  private static class UnreadNotification
  {
    public String message;
    private String name;
    private String number;
    private long date;

    public UnreadNotification(String name, String number, String message, long date)
    {
      this.name = name;
      this.number = number;
      this.message = message;
      this.date = date;
    }
  }

  final class FadeTask
    implements Runnable
  {
    public float alpha;
    private LockView owner;
    public boolean stopped;
    private float fadeLimit;

    private FadeTask()
    {
      this.owner = LockView.this;
      this.stopped = false;
      // The limit is copied once when the task is built, so later changes to LockView.fadeLimit do
      // not reach a running fade.
      this.fadeLimit = LockView.this.fadeLimit;
    }

    /**
     * Raises alpha by 0.05 every 10 ms until it reaches fadeLimit, and clamps it there. From 0 to
     * the default limit of 0.5, that takes 10 steps, about 100 ms. Setting stopped, or reaching
     * the limit, ends the repost chain.
     */
    public final void run()
    {
      if ((!this.stopped) && (this.alpha < this.fadeLimit))
      {
	this.alpha = (0.05F + this.alpha);
	if (this.alpha >= this.fadeLimit) {
	  this.alpha = this.fadeLimit;
	}
	if (this.owner.useActivityUnlock)
	{
	  int i = Color.argb((int)(255.0F * this.alpha), 0, 0, 0);
	  this.owner.pages.get(LockView.pswPageIndex).findViewById(R.id.psw_view).setBackgroundColor(i);
	  this.owner.pages.get(1).findViewById(R.id.main_bg).setBackgroundColor(i);
	}
      }
      if ((!this.stopped) && (this.alpha < this.fadeLimit))
      {
	this.owner.handler.postDelayed(this, 10L);
      }
    }
  }

 final class MusicReceiver extends BroadcastReceiver
  {
    private LockView owner;

    private MusicReceiver()
    {
      this.owner = LockView.this;
    }

    public final void onReceive(Context context, Intent intent)
    {
      try
      {
	String track = null;
	// Track title lookup order: "track", then "TRACK_NAME", then the Amazon-specific extra. The
	// first non-null value wins.
	if (intent.hasExtra("track"))
	  track = intent.getStringExtra("track");
	if (track == null && intent.hasExtra("TRACK_NAME"))
	  track = intent.getStringExtra("TRACK_NAME");
	if (track == null && intent.hasExtra("com.amazon.mp3.track"))
	  track = intent.getStringExtra("com.amazon.mp3.track");
	if (track != null)
	{
	  final String name = track;
	  // Posted to the view's handler so the text is set on the thread that created the view.
	  this.owner.handler.post(new Runnable() {
	      public void run() {
		owner.musicNameView.setText(name);
	      }
	  });
	}
      }
      catch (Exception e)
      {
	e.printStackTrace();
      }
    }
  }

  final class NotificationAdapter extends BaseAdapter
  {
    private LockView owner;

    private NotificationAdapter()
    {
      this.owner = LockView.this;
    }

    public final int getCount()
    {
      return this.owner.notifications.size();
    }

    public final Object getItem(int position)
    {
      return Integer.valueOf(position);
    }

    public final long getItemId(int position)
    {
      return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      if (convertView == null)
      {
	convertView = LayoutInflater.from(this.owner.context).inflate(R.layout.abs_notification, null);
	holder = new ViewHolder();
	holder.icon = ((ImageView)convertView.findViewById(R.id.imageView));
	holder.nameView = ((TextView)convertView.findViewById(R.id.name));
	holder.messageView = ((TextView)convertView.findViewById(R.id.msg));
	holder.timeView = ((TextView)convertView.findViewById(R.id.when));
	convertView.setTag(holder);
      }
      else
      {
	holder = (ViewHolder)convertView.getTag();
      }
      try
      {
	UnreadNotification item = this.owner.notifications.get(position);
	holder.icon.setImageResource(0);
	holder.nameView.setText(item.name);
	holder.messageView.setText(item.message);
	// A threshold of 1000 ms gives minute and second granularity in the relative time text.
	holder.timeView.setText(DateUtils.getRelativeTimeSpanString(item.date, System.currentTimeMillis(), 1000L).toString());
      }
      catch (Exception e)
      {
	e.printStackTrace();
      }
      return convertView;
    }

    public final void refresh()
    {
      notifyDataSetInvalidated();
    }

    final class ViewHolder
    {
      ImageView icon;
      TextView messageView;
      TextView nameView;
      TextView timeView;

      ViewHolder()
      {
      }
    }
  }

final class ScreenReceiver extends BroadcastReceiver
  {
    private LockView owner;

    private ScreenReceiver()
    {
      this.owner = LockView.this;
    }

    public final void onReceive(Context context, Intent intent)
    {
      try
      {
	  String str = intent.getAction();
	  if ("android.intent.action.SCREEN_ON".equals(str))
	  {
	  NotificationAdapter adapter = LockView.this.notificationAdapter;
	    if (adapter != null)
	    {
	      if (adapter.getCount() > 0) {
		adapter.refresh();
	      }
	    }
	    LockView.this.updateUnlockView(true);
	  } else if ("android.intent.action.SCREEN_OFF".equals(str)) 
		LockView.this.updateUnlockView(false);
	  

	return;
      }
      catch (Exception e)
      {
	e.printStackTrace();
      }
    }
  }

  final class WallpaperBlurTask extends AsyncTask<Void, Void, Void>
  {
    private LockView owner = LockView.this;
     private Void loadBlurredWallpaper() {
      try {
        if (LockView.this.wallpaperBitmap != null) {
	    // The wallpaper is blurred at a quarter of its size to cut the blur cost. For example, a
	    // 1080x1920 bitmap becomes 270x480 before blurring. The scaled copy is recycled only when
	    // createScaledBitmap returned a new object.
	    Bitmap scaled = Bitmap.createScaledBitmap(LockView.this.wallpaperBitmap, LockView.this.wallpaperBitmap.getWidth() / 4, LockView.this.wallpaperBitmap.getHeight() / 4, true);
	    this.owner.blurredBitmap = ClockHelper.blurBitmap(scaled, this.owner.context);
	    if (scaled != LockView.this.wallpaperBitmap)
	    	scaled.recycle();
        }
      } catch (Exception e) {
	e.printStackTrace();
      }

      return null;
    }

    /**
     * Runs off the main thread and only writes blurredBitmap. The view is changed in
     * onPostExecute, on the main thread.
     */
    protected final Void doInBackground(Void[] params) {
      return loadBlurredWallpaper();
    }

    protected final void onPostExecute(Void result)
    {
      if (this.owner.blurredBitmap != null) {
	this.owner.wallpaperImageView.setBackgroundDrawable(new WallpaperDrawable(this.owner.blurredBitmap, LockView.this.context));

        // The blurred layer is shown at full alpha at once only when notifications exist.
        // wallpaperShown then blocks any later setViewAlpha changes.
        if (this.owner.wallpaperReady) {
	   if (this.owner.notifications.size() > 0) {
	     LockView.this.setViewAlpha(LockView.this.wallpaperImageView, 1.0F);
	     LockView.this.wallpaperShown = true;
	   }
	}
     }
     super.onPostExecute(result);
    }
  }

  final class WallpaperDrawable extends Drawable
  {
    private LockView owner;
    private Bitmap bitmap;
    private Rect dstRect;
    private int height;
    private final Paint paint;
    private Rect srcRect;
    private int width;

    private WallpaperDrawable(Bitmap bitmap, Context context)
    {
      this.owner = LockView.this;
      this.bitmap = bitmap;
      int screenWidth = ClockHelper.getScreenWidth(context);
      int screenHeight = ClockHelper.getScreenHeight(context);
      this.width = screenWidth;
      this.height = screenHeight;
      // keep portrait proportions: swap so that width is the smaller side
      if (screenWidth > screenHeight)
      {
	this.width = screenHeight;
	this.height = screenWidth;
      }
      // Once onSizeChanged has reported a non-zero size, the view's own size replaces the screen
      // size. Until then the screen size, turned to portrait, is used.
      if (this.owner.viewWidth > 0 && this.owner.viewHeight > 0)
      {
	this.width = this.owner.viewWidth;
	this.height = this.owner.viewHeight;
      }
      this.srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      this.dstRect = new Rect(0, 0, this.width, this.height);
      this.paint = new Paint();
      // SRC mode writes the bitmap pixels over whatever is below, with no blending. This matches
      // getOpacity, which is PixelFormat.OPAQUE.
      this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public final void clearBitmap(Bitmap bitmap)
    {
      this.bitmap = null;
    }

    /**
     * The destination rect follows the latest view size on every draw, so a resize after
     * construction still fills the view. A zero dimension keeps the size the rect was built with.
     */
    public final void draw(Canvas canvas)
    {
      if (owner.viewHeight > 0 && dstRect.bottom != owner.viewHeight)
	dstRect.bottom = owner.viewHeight;
      if (owner.viewWidth > 0 && dstRect.right != owner.viewWidth)
	dstRect.right = owner.viewWidth;

      // After clearBitmap, draw paints nothing, so a detached view never touches the recycled
      // wallpaper bitmap.
      if (bitmap != null)
	canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    public final int getIntrinsicHeight()
    {
      return this.height;
    }

    public final int getIntrinsicWidth()
    {
      return this.width;
    }

    public final int getMinimumHeight()
    {
      return this.height;
    }

    public final int getMinimumWidth()
    {
      return this.width;
    }

    public final int getOpacity()
    {
      return PixelFormat.OPAQUE;
    }

    /**
     * These setters throw, so this drawable must not be given to code that applies alpha, dither,
     * filtering or a color filter to its background.
     */
    public final void setAlpha(int alpha)
    {
      throw new UnsupportedOperationException("Not supported with this drawable");
    }

    /**
     * Bounds are ignored on purpose. Drawing uses only dstRect, which is sized from the screen or
     * view, not from the bounds the host view assigns.
     */
    public final void setBounds(int left, int top, int right, int bottom)
    {
    }

    public final void setColorFilter(ColorFilter colorFilter)
    {
      throw new UnsupportedOperationException("Not supported with this drawable");
    }

    public final void setDither(boolean dither)
    {
      throw new UnsupportedOperationException("Not supported with this drawable");
    }

    public final void setFilterBitmap(boolean filter)
    {
      throw new UnsupportedOperationException("Not supported with this drawable");
    }
  }
}
