package com.zenvavio.workspace.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * battery indicator
 */
public class BatteryView extends ImageView {
	/**
	 * Draws a filled bar inside the battery drawable, sized from level.
	 */
	private Paint fillPaint;
	private RectF barRect;
	private int level;
	private float contentRight;

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.fillPaint = new Paint();
		this.barRect = new RectF();
	}

	/**
	 * set fill content, indicates the percentage information
	 *
	 * @param percent battery level in percent, shown as at least 5
	 * @param isCharging whether our device is recharging
	 */
	public final void setLevel(int percent, boolean isCharging) {
		// The battery is not charging, display a bit of red color
		// when the level is 10 or below.
		this.level = percent < 5 ? 5 : percent;
		// The red shows only when not charging and percent is 10 or below. It uses the raw
		// percent, not the clamped level.
		this.fillPaint.setColor(isCharging ? Color.GREEN : (percent > 10 ? Color.WHITE : 0xdfff2d18));
		this.updateFillRect();
		this.postInvalidate();
	}

	private void updateFillRect() {
		// Until onMeasure has found the right edge, contentRight is 0, so the bar is left alone
		// and onDraw tries again.
		if (contentRight > 0) {
			// The right edge is left plus the level's share of the inner span. Example: left=10,
			// contentRight=90, level=50 gives right=50.
			barRect.right = barRect.left + ((level * 1.0f / 100) * (contentRight - barRect.left));
		}
	}

	/* Locate the bounds of the fill area from the pixels of the drawable. */
	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		super.onMeasure(wSpec, hSpec);

		Drawable drawable = this.getDrawable();
		// The drawable must be a BitmapDrawable. Any other type throws ClassCastException.
		Bitmap usrIcon = ((BitmapDrawable) drawable).getBitmap();

		int dHalfW = usrIcon.getWidth() / 2;
		int dHalfH = usrIcon.getHeight() / 2;
		// The center pixel is the fill color. Each scan walks out from it to the first pixel of
		// another color, which marks an inner edge.
		int fillPixel = usrIcon.getPixel(dHalfW, dHalfH);
		int pixel;

		int right = usrIcon.getWidth() / 2;
		int bottom = usrIcon.getHeight() / 2;

		// Get the pixel of right.
		for (int i = 1; i < right; i++) {
			pixel = usrIcon.getPixel(dHalfW + i, dHalfH);
			if (pixel != fillPixel) {
				this.contentRight = dHalfW + i;
				break;
			}
		}

		// Find the left pixel.
		barRect.right = 0;
		for (int i = 1; i < right; i++) {
			pixel = usrIcon.getPixel(dHalfW - i, dHalfH);
			if (pixel != fillPixel) {
				barRect.left = dHalfW - i;
				break;
			}
		}

		// Find the bottom pixel.
		for (int i = 1; i < bottom; i++) {
			pixel = usrIcon.getPixel(dHalfW, dHalfH + i);
			if (pixel != fillPixel) {
				barRect.bottom = dHalfH + i;
				break;
			}
		}

		// Find the top pixel.
		for (int i = 1; i < bottom; i++) {
			pixel = usrIcon.getPixel(dHalfW, dHalfH - i);
			if (pixel != fillPixel) {
				barRect.top = dHalfH - i;
				break;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Tries again when no valid bar was computed yet, such as when setLevel ran before
		// measuring.
		if (!(barRect.right > 0 && barRect.right > barRect.left)) {
			this.updateFillRect();
		}
		canvas.drawRect(barRect, fillPaint);
	}
}
