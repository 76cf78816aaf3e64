/*
 * Four-digit PIN page of the lock screen. Each digit button appends a digit, possibly remapped by
 * a shuffled keypad order, and lights the next of four dots. The cancel button moves to page 1 of
 * a parent ViewPager when nothing is entered, and otherwise deletes the last digit. At four digits
 * the entry is compared with the key_psw preference. A match posts resetRunnable, which runs the
 * action chosen by the pending flags on the LockView from setLockView, or unlocks. A miss shakes
 * the dots and vibrates, and onAnimationEnd then clears the entry.
 */
package com.zenvavio.workspace.ui;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavio.workspace.activity.PswActivity;
import com.zenvavio.workspace.util.ClockHelper;
import com.zenvavio.workspace.util.Prefs;
import com.lockscreen.pro.iphonex.iphone8.pro.R;

import java.util.ArrayList;

public class PswView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {
    private final int[] pinButtonIds = new int[]{
            R.id.pin0,
            R.id.pin1,
            R.id.pin2,
            R.id.pin3,
            R.id.pin4,
            R.id.pin5,
            R.id.pin6,
            R.id.pin7,
            R.id.pin8,
            R.id.pin9
    };

    /**
     * The number of dots sets the PIN length: the fourth press triggers the check.
     */
    private final int[] pinDotIds = new int[]{
            R.id.pin_1,
            R.id.pin_2,
            R.id.pin_3,
            R.id.pin_4
    };

    private LinearLayout pinCircle;
    private TextView cancelButton;
    /**
     * Filled in onFinishInflate in dot order; index n is lit for the (n+1)th digit.
     */
    private ArrayList<ImageView> pinViews = new ArrayList<ImageView>();
    private String password;
    /**
     * Always equals the length of enteredDigits, from 0 to 4.
     */
    private int enteredCount;
    private StringBuffer enteredDigits = new StringBuffer();
    private Animation shakeAnimation;
    private Vibrator vibrator;
    private Context context;
    private boolean shuffleKeypad;
    /**
     * Set only when shuffling; index i gives both the digit that button i enters and the
     * background it shows.
     */
    private Integer[] keypadOrder;

    private boolean animateDigits;

    /* ----- pending action -------- */
    private boolean pendingCamera;
    private boolean pendingCalculator;
    private boolean pendingAlarm;
    private boolean pendingSms;

    /* ---- lock view ---- */
    private LockView lockView;

    /* ---- runs the pending action once the password matches ---- */
    private Runnable resetRunnable = new Runnable() {

        @Override
        public void run() {
            if (lockView != null) {
                if (pendingCamera)
                    lockView.openCamera();
                else if (pendingCalculator)
                    lockView.openCalculator();
                else if (pendingAlarm)
                    lockView.openAlarm();
                else if(pendingSms)
                    lockView.openSms();
                else
                    lockView.unlock();

                // Dropping the reference means a repeated run only clears the entry; setLockView
                // must be called again before the next unlock.
                lockView = null;
            }
            // The matched digits are cleared as after a shake, so a later press starts a new entry.
            onAnimationEnd(null);
        }
    };

    public PswView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Read once at inflation, like the shuffle and vibrate settings.
        this.animateDigits = ClockHelper.isClockEnabled(context);
        // The keypad, dots and password are set up only when a PIN is set; this page is only
        // inflated then, since without one the click code would hit null fields.
        if (ClockHelper.hasPassword(context)) {
            this.shuffleKeypad = Prefs.get(context, "key_number", false);

            // Button i then takes background keypadOrder[i] and enters that value, so the
            // background and the entered digit come from the same index.
            if (shuffleKeypad)
                keypadOrder = ClockHelper.shuffledIndexes(10);

            // Update the title.
            TextView title = (TextView) this.findViewById(R.id.psw_title);
            title.setTypeface(ClockHelper.getTypeface(context));

            // Set the cancel button.
            cancelButton = (TextView) this.findViewById(R.id.cancel);
            cancelButton.setTypeface(ClockHelper.getTypeface(context));
            cancelButton.setOnClickListener(this);

            // Get the password layout.
            this.pinCircle = (LinearLayout) this.findViewById(R.id.pin_circle);

            // Set colors.
            int textColor = Prefs.get(context, "key_text_color", -1);
            title.setTextColor(textColor);
            cancelButton.setTextColor(textColor);

            ImageView pin;
            for (int i = 0; i < this.pinDotIds.length; i++) {
                pin = (ImageView) this.findViewById(this.pinDotIds[i]);
                pin.setImageResource(R.drawable.pin_btn_normal);
                pinViews.add(pin);
            }

            // Init buttons.
            for (int i = 0; i < this.pinButtonIds.length; i++) {
                Button button = (Button) this.findViewById(this.pinButtonIds[i]);
                button.setBackgroundResource(PswActivity.buttonBackgrounds[shuffleKeypad ? keypadOrder[i] : i]);
                button.setOnClickListener(this);
            }

            // Compared as a plain string with the four entered digits.
            this.password = Prefs.get(context, "key_psw", "");
        }
        // When the preference is off the vibrator stays null, and a wrong PIN does not vibrate.
        if (Prefs.get(context, "key_vibrate", true)) {
            this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public void onClick(View view) {
        // Stays 0 only for an id not listed below, which then enters 0.
        String enterDigit = "0";
        switch (view.getId()) {
            case R.id.pin0:
                // Example: with keypadOrder[0] = 7, the pin0 button enters 7.
                enterDigit = shuffleKeypad ? ("" + keypadOrder[0]) : "0";
                break;
            case R.id.pin1:
                enterDigit = shuffleKeypad ? ("" + keypadOrder[1]) : "1";
                break;
            case R.id.pin2:
                enterDigit = shuffleKeypad ? ("" + keypadOrder[2]) : "2";
                break;
            case R.id.pin3:
                enterDigit = shuffleKeypad ? ("" + keypadOrder[3]) : "3";
                break;
            case R.id.pin4:
                enterDigit = shuffleKeypad ? ("" + keypadOrder[4]) : "4";
                break;
            case R.id.pin5:
                enterDigit = shuffleKeypad ? ("" + keypadOrder[5]) : "5";
                break;
            case R.id.pin6:
                enterDigit = shuffleKeypad ? ("" + keypadOrder[6]) : "6";
                break;
            case R.id.pin7:
                enterDigit = shuffleKeypad ? ("" + keypadOrder[7]) : "7";
                break;
            case R.id.pin8:
                enterDigit = shuffleKeypad ? ("" + keypadOrder[8]) : "8";
                break;
            case R.id.pin9:
                enterDigit = shuffleKeypad ? ("" + keypadOrder[9]) : "9";
                break;
            case R.id.cancel: // Cancel button.
                // With no digits the button acts as cancel and moves a parent ViewPager to page 1;
                // otherwise it deletes.
                if (enteredCount == 0) {
                    ViewParent parent = this.getParent();
                    if(parent instanceof ViewPager) {
                        ((ViewPager) parent).setCurrentItem(1);
                    }
                } else { // Delete button.
                    this.enteredDigits.deleteCharAt(enteredDigits.length() - 1);
                    // The dot for the removed digit is reset before the count drops.
                    this.pinViews.get(enteredCount - 1).setImageResource(R.drawable.pin_btn_normal);
                    --this.enteredCount;
                    if (this.enteredCount == 0) {
                        // Reset to cancel.
                        this.cancelButton.setText(android.R.string.cancel);
                    }
                }
                return;
        }

        // Only allow the expected length to add.
        if (this.enteredCount < this.pinDotIds.length) {
            this.enteredDigits.append(enterDigit);
            ++this.enteredCount;
        }

        // Check the password.
        if (this.enteredCount >= this.pinDotIds.length) {
            if (this.enteredDigits.toString().equals(this.password)) {
                this.removeCallbacks(this.resetRunnable);
                // The 200 ms delay lets the fourth dot, lit below, show before the action runs.
                this.postDelayed(this.resetRunnable, 200);
            } else {
                // Loaded once and kept; the onAnimationEnd of this listener clears the entry when
                // the shake finishes.
                if (shakeAnimation == null) {
                    shakeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.shake);
                    shakeAnimation.setAnimationListener(this);
                    this.pinCircle.startAnimation(shakeAnimation);
                } else {
                    if (shakeAnimation.hasEnded()) {
                        this.pinCircle.startAnimation(shakeAnimation);
                    }
                }
                if (vibrator != null) {
                    this.vibrator.vibrate(400);
                }
            }
        }

        if (this.enteredCount > 0) {
            // Lights the dot for the latest digit; after a miss this re-lights the fourth dot.
            this.pinViews.get(this.enteredCount - 1).setImageResource(R.drawable.pin_btn_press);

            if (this.animateDigits) {
                // Get the animations.
                Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.shake_out);
                Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.shake_in);

                ImageView targetView = this.pinViews.get(this.enteredCount - 1);
                targetView.startAnimation(fadeOut);
                targetView.startAnimation(fadeIn);
            }

            // Switches cancel to delete once a digit is held; it returns to cancel at zero digits.
            this.cancelButton.setText("Delete");
        }
    }

    /**
     * The parameter is unused. The pending flags decide which action resetRunnable runs, checked
     * in the order camera, calculator, alarm, SMS.
     */
    public final void setPendingCamera(boolean inPreview) {
        this.pendingCamera = true;
    }

    public final void setPendingCalculator(boolean inPreview) {
        this.pendingCalculator = true;
    }

    public final void setPendingAlarm(boolean inPreview) {this.pendingAlarm = true;}

    /**
     * pendingSms is not cleared here. Only setPendingSms changes it.
     */
    public final void clearStates() {
        this.pendingCamera = false;
        this.pendingCalculator = false;
        this.pendingAlarm = false;
    }

    /**
     * Unlike the other setters this takes the value, so it can also clear the SMS action.
     */
    public final void setPendingSms(boolean pendingSms){
        this.pendingSms = pendingSms;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Also called with null from resetRunnable; the argument is unused, and all four dots and
        // the button text reset.
        this.enteredCount = 0;
        this.enteredDigits.delete(0, this.enteredDigits.length());
        for (ImageView pinView : this.pinViews) {
            pinView.setImageResource(R.drawable.pin_btn_normal);
        }

        this.cancelButton.setText(android.R.string.cancel);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * The view whose action resetRunnable triggers; it is used once, then cleared.
     */
    public final void setLockView(LockView lockView) {
        this.lockView = lockView;
    }
}
