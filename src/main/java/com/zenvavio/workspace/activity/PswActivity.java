/*
 * Four-digit PIN pad used to set a new password and, in any other stage, to check the stored one.
 * Digit buttons get their backgrounds from buttonBackgrounds, optionally in a shuffled order from
 * ClockHelper, and onClick maps each button to its digit the same way. Each press adds a digit to
 * enteredPassword and lights a pin dot. On the fourth digit onClick either saves or accepts the
 * password and returns to MainActivity, or shows a message and schedules clearPinsTask to empty
 * the entry 100 ms later.
 */
package com.zenvavio.workspace.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavio.workspace.util.ClockHelper;
import com.zenvavio.workspace.util.Prefs;
import com.lockscreen.pro.iphonex.iphone8.pro.R;

import java.util.ArrayList;

public class PswActivity extends Activity implements View.OnClickListener,
        Animation.AnimationListener {

    /**
     * Indexed by the digit a button records: button slot i shows entry shuffledDigits[i], or i
     * when not shuffled, and onClick records that same number.
     */
    public static final int[] buttonBackgrounds = {R.drawable.btn0_bg, R.drawable.btn1_bg,
            R.drawable.btn2_bg, R.drawable.btn3_bg, R.drawable.btn4_bg, R.drawable.btn5_bg,
            R.drawable.btn6_bg, R.drawable.btn7_bg, R.drawable.btn8_bg, R.drawable.btn9_bg};
    /**
     * Array position is the button's slot, e.g. pin0 is slot 0 and pin9 is slot 9.
     */
    private final int[] digitButtonIds =
            {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4,
                    R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};

    private final int[] pinDotIds =
            {R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4};

    /**
     * Starts at -1 and is set to 1 in onCreate. Stage 1 runs the set-and-confirm flow in onClick;
     * any other value checks the entry against key_psw.
     */
    private int stage = -1;
    /**
     * Stays empty until the first full entry in stage 1; while it is empty, onClick treats the
     * next full entry as the first one rather than the confirmation.
     */
    private String firstPassword = new String("");
    /**
     * Digits in the current entry, from 0 to 4; it also indexes the next pin dot to light.
     */
    private int enteredCount = 0;
    private StringBuffer enteredPassword = new StringBuffer();
    private boolean numberShuffle;
    private TextView titleView;
    /**
     * Filled only when key_number is on. For example, if shuffledDigits[3] is 8, pin3 shows
     * btn8_bg and records 8.
     */
    private Integer[] shuffledDigits;
    /**
     * Set by exitToMain; onAnimationEnd relaunches MainActivity only when it is set.
     */
    private boolean exitRequested;
    private ArrayList<ImageView> pinDots = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Empties the entry and resets all four dots; it runs on the handler after a completed entry
     * is judged.
     */
    private Runnable clearPinsTask = new Runnable() {
        @Override
        public final void run() {
            PswActivity.this.enteredCount = 0;
            PswActivity.this.enteredPassword
                    .delete(0, PswActivity.this.enteredPassword.length());
            for (ImageView pinDot : PswActivity.this.pinDots) {
                pinDot.setImageResource(R.drawable.pin_btn_normal);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psw_settings);

        stage = 1;
        titleView = (TextView) findViewById(R.id.psw_title);

        Typeface typeface = ClockHelper.getTypeface(this);
        titleView.setTypeface(typeface);

        numberShuffle = Prefs.get(this, "key_number", false);
        if (numberShuffle) {
            shuffledDigits = ClockHelper.shuffledIndexes(10);
        }

        for (int i = 0; i < digitButtonIds.length; i++) {
            Button button = (Button) findViewById(digitButtonIds[i]);
            int buttonIndex = numberShuffle ? shuffledDigits[i] : i;
            int drawableId = buttonBackgrounds[buttonIndex];
            button.setBackgroundResource(drawableId);
            button.setOnClickListener(this);
        }

        for (int id : pinDotIds) {
            ImageView pinDot = (ImageView) findViewById(id);
            pinDot.setImageResource(R.drawable.pin_btn_normal);
            pinDots.add(pinDot);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                exitToMain();
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onClick(View view) {
        // Used when the view id matches none of the ten cases.
        String pressedDigit = "0";
        int buttonId = view.getId();
        switch (buttonId) {
            case R.id.pin1:
                pressedDigit = numberShuffle ? shuffledDigits[1] + "" : "1";
                break;
            case R.id.pin2:
                pressedDigit = numberShuffle ? shuffledDigits[2] + "" : "2";
                break;
            case R.id.pin3:
                pressedDigit = numberShuffle ? shuffledDigits[3] + "" : "3";
                break;
            case R.id.pin4:
                pressedDigit = numberShuffle ? shuffledDigits[4] + "" : "4";
                break;
            case R.id.pin5:
                pressedDigit = numberShuffle ? shuffledDigits[5] + "" : "5";
                break;
            case R.id.pin6:
                pressedDigit = numberShuffle ? shuffledDigits[6] + "" : "6";
                break;
            case R.id.pin7:
                pressedDigit = numberShuffle ? shuffledDigits[7] + "" : "7";
                break;
            case R.id.pin8:
                pressedDigit = numberShuffle ? shuffledDigits[8] + "" : "8";
                break;
            case R.id.pin9:
                pressedDigit = numberShuffle ? shuffledDigits[9] + "" : "9";
                break;
            case R.id.pin0:
                pressedDigit = numberShuffle ? shuffledDigits[0] + "" : "0";
                break;
        }

        // Digits beyond four are ignored; the count only resets through clearPinsTask. A press
        // while a full entry waits for it is no new entry, so nothing is checked again.
        if (enteredCount < pinDotIds.length) {
            enteredPassword.append(pressedDigit);
            pinDots.get(enteredCount).setImageResource(R.drawable.pin_btn_press);
            enteredCount++;
        } else {
            return;
        }

        if (enteredCount < pinDotIds.length) {
            return;
        }

        switch (stage) {
            case 1:
                if ("".equals(firstPassword)) {
                    // First password entered
                    firstPassword = enteredPassword.toString();
                    titleView.setText(R.string.confirm_psw);
                } else {
                    // Second password entered
                    if (enteredPassword.toString().equals(firstPassword)) {
                        // Good password
                        Prefs.put(this, "key_psw", firstPassword);
                        Toast.makeText(this, "New password " + enteredPassword,
                                Toast.LENGTH_LONG).show();
                        ClockHelper.launchActivity(this, MainActivity.class, true);
                        return;
                    } else {
                        // Incorrect password
                        titleView.setText(R.string.retry_psw);
                    }
                }
                // After a first entry or a mismatch, the digits are cleared but firstPassword is
                // kept, so a retry must match the first entry again.
                scheduleClear();
                break;
            default:
                String enteredPswValue = enteredPassword.toString();
                // An empty default is used when nothing is stored, so no four-digit entry matches
                // a missing password.
                boolean pswOK = Prefs.get(this, "key_psw", "").equals(enteredPswValue);
                if (pswOK) {
                    ClockHelper.launchActivity(this, MainActivity.class, true);
                    return;
                } else {
                    titleView.setText(R.string.psw_error);
                    scheduleClear();
                    return;
                }
        }
    }

    @Override
    public void onBackPressed() {
        exitToMain();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (exitRequested) {
            ClockHelper.launchActivity(this, MainActivity.class, true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * The 100 ms delay keeps the fourth dot lit briefly before clearPinsTask resets it.
     */
    private void scheduleClear() {
        handler.postDelayed(clearPinsTask, 100);
    }

    /**
     * Marks the exit for onAnimationEnd and launches MainActivity at once.
     */
    private void exitToMain() {
        exitRequested = true;
        ClockHelper.launchActivity(this, MainActivity.class, true);
    }
}
