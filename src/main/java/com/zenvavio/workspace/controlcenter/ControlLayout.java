package com.zenvavio.workspace.controlcenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The control centre that slides up over the lock screen's main page. Child 0 is the page and
 * fills the layout; child 1 is the panel, full width at its own height, drawn over the page at the
 * bottom and shifted down by translationY so that only the open part of it shows.
 */
public class ControlLayout extends ViewGroup {
    public interface SlideListener {
        void onSlide(float offset);

        void onStateChanged(SlideState state);
    }

    /**
     * DRAGGING is reported while a finger moves the panel. The other two are reported only when a
     * settle animation ends.
     */
    public enum SlideState { COLLAPSED, DRAGGING, EXPANDED }

    /** How long the panel takes to slide to the end it settles at, in ms. */
    private static final long SETTLE_DURATION = 200L;

    /**
     * Listeners can only be added. Each is told in the order it was added.
     */
    private final List<SlideListener> listeners = new ArrayList<>();
    private View.OnClickListener collapseClickListener;
    /**
     * The distance a touch may move before it counts as a move rather than a tap.
     */
    private final int touchSlop;

    /** How much of the panel's height shows: 0 closed, 1 fully open. */
    private float slideOffset = 0f;
    private SlideState state = SlideState.COLLAPSED;
    private ValueAnimator settleAnimator;
    private SlideState settleTarget;

    // The current gesture: where it went down, whether it left the slop, the offset it began at.
    private float downX, downY;
    /**
     * moved is set by travel past the slop in any direction. dragging is set only by vertical
     * travel that opens or closes the panel.
     */
    private boolean moved, dragging;
    private float dragStartOffset;

    public ControlLayout(Context context) {
        this(context, null);
    }

    public ControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSlideListener(SlideListener listener) {
        listeners.add(listener);
    }

    public void setOnCollapseClickListener(View.OnClickListener listener) {
        collapseClickListener = listener;
    }

    public float getSlideOffset() {
        return slideOffset;
    }

    /** Moves the panel at once to COLLAPSED or EXPANDED, ending any drag; DRAGGING is ignored. */
    public void setSlideState(SlideState target) {
        // DRAGGING can only come from a gesture, so it is not a target.
        if (target != SlideState.DRAGGING) {
            settle(target == SlideState.EXPANDED);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes whatever size its parent offers.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            getChildAt(0).measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null) {
            int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            // With wrap_content or match_parent the panel is held to the layout's height. A fixed
            // height in its layout params is used as is.
            panel.measure(exactWidth, getChildMeasureSpec(heightSpec, 0, panel.getLayoutParams().height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            // The page always fills the layout, whatever the panel does.
            getChildAt(0).layout(0, 0, width, height);
        }
        View panel = getPanel();
        if (panel != null) {
            // Laid out flush with the bottom edge. Only translationY hides it.
            panel.layout(0, height - panel.getMeasuredHeight(), width, height);
        }
        // The panel's height can change on layout, so its shift is worked out again from the
        // offset.
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // While open, touches outside the panel are this layout's: a tap there collapses it.
                return slideOffset > 0f && !isInPanel(ev.getY());
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            default:
                // UP and CANCEL are taken only in the middle of a drag, so a child's own tap still
                // reaches the child.
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(ev)) {
                    dragTo(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                // The last move is applied before choosing an end. Past halfway it opens,
                // otherwise it closes.
                if (dragging) {
                    dragTo(ev.getY());
                    settle(slideOffset > 0.5f);
                } else if (!moved && slideOffset > 0f && !isInPanel(downY)
                        && collapseClickListener != null) {
                    collapseClickListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // No position comes with a cancel, so the panel settles from where it was last
                    // dragged.
                    settle(slideOffset > 0.5f);
                }
                break;
        }
        // Always consumed, so the rest of the gesture keeps arriving here after ACTION_DOWN.
        return true;
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private float getPanelHeight() {
        View panel = getPanel();
        return panel == null ? 0f : panel.getHeight();
    }

    private boolean isInPanel(float y) {
        // Only the part now showing counts. Height 1000, panel 400, offset 0.5: y from 800 down is
        // inside.
        return y >= getHeight() - getPanelHeight() * slideOffset;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        moved = false;
        dragging = false;
    }

    /**
     * Starts a drag once the touch has gone past the slop, more vertically than horizontally: up
     * when closed, down when open. The panel then follows the distance from the down point.
     * Returns whether a drag is in progress.
     */
    private boolean checkDragStart(MotionEvent ev) {
        // Once a drag starts, it lasts until the finger lifts or the gesture is cancelled.
        if (dragging) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
            moved = true;
        }
        // Closed, only an upward move opens the panel. Open, only a downward move closes it.
        boolean wanted = slideOffset > 0f ? dy > 0 : dy < 0;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && wanted) {
            // A drag takes over from a settle in progress, starting from wherever the panel is
            // now.
            stopSettling();
            dragging = true;
            dragStartOffset = slideOffset;
            if (getParent() != null) {
                // Keeps ancestors, such as a pager, from taking the gesture over once the panel
                // follows the finger.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setState(SlideState.DRAGGING);
            // Applied at once, so the panel does not lag by the slop distance.
            dragTo(ev.getY());
        }
        return dragging;
    }

    private void dragTo(float y) {
        float panelHeight = getPanelHeight();
        // A panel not yet laid out has height 0 and cannot be dragged.
        if (panelHeight > 0f) {
            // Upward travel adds to the offset. Panel 400, start 0, down at 1000, now at 800: 0 +
            // 200/400 = 0.5.
            float offset = dragStartOffset + (downY - y) / panelHeight;
            setOffset(Math.max(0f, Math.min(1f, offset)));
        }
    }

    /**
     * Slides the panel to the end it settles at, reporting each step on the way, then the state.
     */
    private void settle(boolean expand) {
        dragging = false;
        final SlideState target = expand ? SlideState.EXPANDED : SlideState.COLLAPSED;
        // A second request for the end already being reached does not restart the animation or its
        // timing.
        if (settleAnimator != null && settleAnimator.isRunning() && target == settleTarget) {
            return;
        }
        stopSettling();
        settleTarget = target;
        settleAnimator = ValueAnimator.ofFloat(slideOffset, expand ? 1f : 0f);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(target);
            }
        });
        settleAnimator.start();
    }

    /** Stops a settle on its way, without reporting the state it was going to. */
    private void stopSettling() {
        if (settleAnimator != null) {
            // Removed before cancel, because cancel also calls onAnimationEnd, which would report
            // the old target.
            settleAnimator.removeAllListeners();
            settleAnimator.cancel();
        }
    }

    private void setOffset(float offset) {
        // An unchanged offset sends no onSlide.
        if (offset == slideOffset) {
            return;
        }
        slideOffset = offset;
        applyOffset();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSlide(offset);
        }
    }

    private void setState(SlideState newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onStateChanged(newState);
        }
    }

    /** Shifts the panel down by its hidden part; a closed panel is invisible and takes no touches. */
    private void applyOffset() {
        View panel = getPanel();
        if (panel != null) {
            // Panel 400 high at offset 0.25 sits 300 below its laid-out place.
            panel.setTranslationY(panel.getHeight() * (1f - slideOffset));
            // INVISIBLE rather than GONE, so the panel keeps its measured height for later drags.
            panel.setVisibility(slideOffset > 0f ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
