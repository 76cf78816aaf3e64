/*
 * Text view that draws a shimmer over its label through TextShimmer. refresh builds the gradient
 * from the stored text and shimmer colours. Each onDraw then passes the paint, highlight flag and
 * render value to the painter before the text is drawn, so calling setRender repeatedly animates
 * the shimmer.
 */
package com.zenvavio.workspace.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvavio.workspace.effects.TextShimmer;

public class UnlockView extends TextView {

    private boolean highlighted;
    private TextShimmer painter = new TextShimmer();
    private Paint paint;
    private float render;
    private int textColor;
    private int shimmerColor;

    public UnlockView(Context ctx, AttributeSet attrs){
        super(ctx,attrs);
        paint = getPaint();
        // -1, opaque white, is the shimmer colour until setShimmerColor is called.
        shimmerColor = -1;
    }

    public float getRender(){
        return render;
    }

    public void setRender(float render){
        this.render = render;
        // Invalidating schedules onDraw, which hands the new value to the painter.
        invalidate();
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final void setShimmerColor(int shimmerColor) {
        this.shimmerColor = shimmerColor;
    }

    public void setTextColor(int textColor) {
        super.setTextColor(textColor);
        // getCurrentTextColor gives the single colour for the view's current state, which is what
        // refresh builds the gradient from.
        this.textColor = getCurrentTextColor();
    }

    public void setTextColor(ColorStateList color) {
        super.setTextColor(color);
        this.textColor = getCurrentTextColor();
    }

    public void onDraw(Canvas canvas) {
        // Runs before super.onDraw so the text is drawn with the already adjusted paint.
        painter.animateShimmer(paint,highlighted,render);
        super.onDraw(canvas);
    }

    public final void refresh() {
        if(paint==null)
            paint = getPaint();
        // Uses the last colour set through setTextColor; call after changing either colour
        // so the gradient matches.
        painter.applyGradient(this,textColor,shimmerColor);
    }

}
