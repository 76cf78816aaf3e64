/*
 * Drives PswActivity only through clicks on its ten key views and reads the results from outside.
 * Those results are the default shared preferences, the title text and the app shadow's queue of
 * started activities. A key is named by its place on the keypad, and press turns places into
 * clicks. With key_number on, the digit a key enters is read from its face by faceOf. The shuffle
 * test builds a fresh page for each key and expects that face's digit four times in key_psw.
 */
package com.zenvavio.workspace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lockscreen.pro.iphonex.iphone8.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The PIN page's rules (job 2): a second entry that differs, leaving, and the shuffled keypad. */
@RunWith(RobolectricTestRunner.class)
public class PswActivityTest {
    /**
     * The index is the key's place on the keypad; once shuffled, it need not be the digit the key
     * enters.
     */
    private static final int[] KEYS = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4,
            R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences, the same store the app's Prefs helper reads and writes.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void differingSecondEntryAsksToRetryAndStoresNothing() {
        PswActivity pin = Robolectric.buildActivity(PswActivity.class).setup().get();
        TextView title = pin.findViewById(R.id.psw_title);
        // After a first four-digit entry, the title asks for the PIN again.
        press(pin, 1, 2, 3, 4);
        assertEquals(app.getString(R.string.confirm_psw), title.getText().toString());
        // Moves the clock on so that work delayed after the fourth digit runs before the second
        // entry begins.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the dots clear
        press(pin, 4, 3, 2, 1);
        assertEquals(app.getString(R.string.retry_psw), title.getText().toString());
        // contains rather than a value check, so even an empty stored PIN fails the test.
        assertFalse(prefs.contains("key_psw"));
        // A failed confirmation keeps the page open: nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        pin.onBackPressed(); // leaving returns to the settings screen, still with no PIN
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pin.isFinishing());
        assertFalse(prefs.contains("key_psw"));
    }

    @Test
    public void shuffledKeypadEntersTheDigitEachKeyShows() {
        // Set before any page is built, so each page sees the shuffled keypad.
        prefs.edit().putBoolean("key_number", true).commit();
        for (int key = 0; key < KEYS.length; key++) {
            // Each round builds a fresh page, so every key is checked against its own shuffle;
            // each stored PIN overwrites the last.
            PswActivity pin = Robolectric.buildActivity(PswActivity.class).setup().get();
            int face = faceOf(pin, key);
            int[] presses = {key, key, key, key};
            press(pin, presses);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            press(pin, presses);
            // For example, if place 0 shows a 7, pressing it eight times must store "7777".
            assertEquals("key " + key, String.valueOf(face).repeat(4), prefs.getString("key_psw", ""));
        }
    }

    /** The digit the key's face shows: the index of its background among btn0_bg..btn9_bg. */
    private static int faceOf(PswActivity pin, int key) {
        // The shadow gives the resource a background was loaded from; its index in
        // buttonBackgrounds is the digit the face shows.
        int resId = shadowOf(pin.findViewById(KEYS[key]).getBackground()).getCreatedFromResId();
        for (int digit = 0; digit < PswActivity.buttonBackgrounds.length; digit++) {
            if (PswActivity.buttonBackgrounds[digit] == resId) {
                return digit;
            }
        }
        // Reached only when the background is none of the ten digit faces.
        throw new AssertionError("key " + key + " shows no digit face");
    }

    /** Presses the keys pin0..pin9 by their place on the keypad. */
    private static void press(PswActivity pin, int... keys) {
        // Clicks in the order given; faces do not matter here.
        for (int key : keys) {
            pin.findViewById(KEYS[key]).performClick();
        }
    }
}
