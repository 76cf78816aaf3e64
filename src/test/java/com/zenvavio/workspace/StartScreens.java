/*
 * Runs as a JUnit class under Robolectric, either from main or from a test runner. main only picks
 * the output directory and the exit code; the work is done in start. start captures the settings
 * screen first, clicks the preview entry, and then runs each service start that Robolectric
 * recorded. The window it saves is the one added last to the window manager shadow. save reads the
 * directory from the system property that main sets.
 */
package com.zenvavio.workspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.lockscreen.pro.iphonex.iphone8.pro.R;
import com.zenvavio.workspace.activity.MainActivity;
import com.zenvavio.workspace.service.ScreenLockService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The start, not a test: Robolectric hosts the app, which starts as the launcher starts it. It
 * opens MainActivity, clicks the preview entry, runs the service it starts, and saves the settings
 * screen and the lock screen as PNGs. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

    /**
     * The runner creates the test instance itself, so the only way the argument reaches save is
     * through a system property; with no argument, "target" is used.
     */
    public static void main(String[] args) {
        System.setProperty("start.out", args.length > 0 ? args[0] : "target");
        // The exit status is 0 only when every test in the class passed, so a script can check the
        // result.
        System.exit(JUnitCore.runClasses(StartScreens.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its decor view holds the
        // built settings list before it is captured.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View settings = activity.getWindow().getDecorView();
        // Saved before any click, so the image shows the screen as it opens.
        save(settings, "settings-screen.png");

        ListView list = activity.findViewById(android.R.id.list);
        String preview = activity.getString(R.string.preview);
        // The loop does not stop at the first match: it clicks every entry whose title equals the
        // preview string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof android.preference.Preference
                    && preview.equals(((android.preference.Preference) item).getTitle())) {
                list.performItemClick(null, i, i);
            }
        }
        Intent intent;
        // Robolectric only records startService calls. Each recorded intent is popped and driven
        // by hand, create then startCommand, until the queue returns null.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(ScreenLockService.class, intent).create().startCommand(0, 1);
        }
        // Runs the work the service posted, such as adding its window, before the views are read.
        ShadowLooper.idleMainLooper();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // Takes the last view added. If no window was added, get(-1) throws, the test fails and
        // main exits with 1.
        save(views.get(views.size() - 1), "lock-screen.png");
    }

    /**
     * Measured and laid out at the full screen size, so the bitmap covers the whole screen
     * whatever size the view had before.
     */
    private static void save(View view, String name) throws IOException {
        int width = view.getRootView().getResources().getDisplayMetrics().widthPixels;
        int height = view.getRootView().getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The directory must already exist, or FileOutputStream throws and the run fails.
        File file = new File(System.getProperty("start.out", "target"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
