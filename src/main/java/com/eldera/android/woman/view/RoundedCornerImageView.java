/*
 * Reuses the parent's center-cropped shader drawing and overrides only the outline: a rectangle
 * covering the whole content area with corners of 5dp.
 */
package com.eldera.android.woman.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * ImageView that draws its image center-cropped with rounded corners; with no image it draws nothing.
 */
public class RoundedCornerImageView extends CircleImageView {

	private final static float CORNER_RADIUS_DP = 5;

	private final RectF mRect = new RectF();

	public RoundedCornerImageView(Context context) {
		super(context);
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawShape(Canvas canvas, Paint paint, int w, int h) {
		// Recomputed on every draw; at density 3 the radius is 15px.
		float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
		// The rectangle uses the full w x h inside the padding, whereas the circle uses only the
		// shorter side.
		mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
		canvas.drawRoundRect(mRect, radius, radius, paint);
	}
}
