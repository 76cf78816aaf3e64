/*
 * Drives the hint sweep on an UnlockView with one reusable ObjectAnimator on the view's render
 * property. It runs from 0 to the text's measured width over 2000 ms and repeats without end.
 * startAnimation builds the animator on first use or after it ended; its end listener clears the
 * highlight, requests a redraw and drops the animator. stopAnimation cancels and resets the view,
 * and reset also drops the animator so the next start builds a new one.
 */
package com.zenvavio.workspace.effects;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;

import com.zenvavio.workspace.ui.UnlockView;

public final class UnlockAnimator {

    private ObjectAnimator animator;
    /**
     * -1 is ValueAnimator.INFINITE, so the sweep repeats until cancelled.
     */
    private int repeatCount = -1;
    private long duration = 2000L;
    private long startDelay = 0L;

    /**
     * Starts the sweep animation behind the unlock hint (no-op if it is
     * already running).
     */
    public final void startAnimation(final UnlockView view) {
        if (animator != null && animator.isRunning()) {
            return;
        }

        if (animator == null) {
            view.setHighlighted(true);

            // The end value is fixed when the animator is built, so changed text keeps the old
            // sweep width until the animator is rebuilt.
            animator = ObjectAnimator.ofFloat(view, "render", 0.0F,
                    view.getPaint().measureText(view.getText().toString()));
            animator.setRepeatCount(this.repeatCount);
            animator.setDuration(this.duration);
            animator.setStartDelay(startDelay);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animation) {
                }

                @Override
                @SuppressLint("NewApi")
                public final void onAnimationEnd(Animator animation) {
                    view.setHighlighted(false);
                    // postInvalidateOnAnimation exists only from API 16, so older devices fall
                    // back to postInvalidate.
                    if (Build.VERSION.SDK_INT < 16) {
                        view.postInvalidate();
                    } else {
                        view.postInvalidateOnAnimation();
                    }
                    animator = null;
                }

                @Override
                public final void onAnimationCancel(Animator animation) {
                }

                @Override
                public final void onAnimationRepeat(Animator animation) {
                }
            });
        }

        view.setHighlighted(true);
        animator.start();
    }

    /**
     * Stops the animation, if one is running.
     */
    public final void stopAnimation(UnlockView view) {
        if (animator == null) {
            return;
        }

        // On a running animator, cancel also triggers onAnimationEnd, which clears the highlight
        // and sets animator to null.
        animator.cancel();
        if (view == null) {
            return;
        }

        view.setHighlighted(false);
        view.setRender(0.0F);
    }

    /**
     * Clears the current animator so a fresh one is created next time.
     */
    public final void reset() {
        stopAnimation(null);
        animator = null;
    }
}
