/*
 * Image button that acts as a checkable toggle, storing its checked state in the view's selected
 * state and reporting each change to an optional listener.
 */
package com.zenvavio.workspace.controlcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

public class ToggleImageButton extends ImageButton implements Checkable {
    
    public interface CheckedChangeListener {
        public void onCheckedChanged(ToggleImageButton button, boolean value);
    }

    private CheckedChangeListener listener;

    
    /**
     * Unlike the other constructors, this one leaves the scale type at its default.
     */
    public ToggleImageButton(Context context) {
        super(context);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public ToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public boolean performClick() {
        // Toggles before the superclass runs click listeners, so they already see the new checked
        // state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean value) {
        setSelected(value);
        
        // Fires on every call, even when the value is unchanged.
        if (listener != null) {
            listener.onCheckedChanged(this, value);
        }
    }
    
    public final void setListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
