/*
 * Lightens an ImageView while it is pressed and clears the tint when the press ends or is
 * cancelled, so a plain picture shows press feedback without a selector drawable.
 */
package com.eldera.android.woman.help;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch feedback for pictures: an image is lightened while a finger is on it and restored when it
 * lifts or leaves. The touch is not consumed, so the view's click still fires.
 */
public class ImageTouchListener {

	public static final View.OnTouchListener VIEW_TOUCH_LIGHT = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Attach only to ImageViews, because any other view fails this cast.
			ImageView image = (ImageView) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// SRC_ATOP draws the colour only over the image's own pixels, so transparent parts
				// of the picture stay clear.
				image.setColorFilter(Color.parseColor("#55FFFFFF"), PorterDuff.Mode.SRC_ATOP);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				image.clearColorFilter();
				break;
			default:
				break;
			}
			return false;
		}
	};
}
