/*
 * Keeps one gradient shader for a text paint and slides it to make a shimmer. applyGradient must
 * run first: it builds a color1-color2-color1 gradient as wide as the text, placed just left of
 * it, and installs it. animateShimmer then shifts the gradient right by twice progress (progress
 * 50 moves it 100 px), or removes the shader when repeat is false.
 */
package com.zenvavio.workspace.effects;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * Animated text shimmer effect
 */
public final class TextShimmer {

    private LinearGradient gradient;
    private Matrix matrix = new Matrix();

    public final void applyGradient(TextView textView, int color1, int color2) {
        Paint paint = textView.getPaint();
        float width = paint.measureText(textView.getText().toString());

        // The gradient spans -width to 0, so with CLAMP the text shows color1 until the gradient
        // is moved right.
        this.gradient = new LinearGradient(-width, 0.0F, 0.0F, 0.0F,
                new int[]{color1, color2, color1}, new float[]{0.0F, 0.5F, 1.0F},
                Shader.TileMode.CLAMP);
        paint.setShader(this.gradient);
    }

    public final void animateShimmer(Paint paint, boolean repeat, float progress) {
        if (repeat) {
            if (paint.getShader() == null) {
                paint.setShader(this.gradient);
            }
            this.matrix.setTranslate(2.0F * progress, 0.0F);
            this.gradient.setLocalMatrix(this.matrix);
            return;
        }
        paint.setShader(null);
    }
}
