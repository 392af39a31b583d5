/*
 * Tracks the last finger Y across touch events. When the content is already at the top and is
 * dragged down, at the bottom and dragged up, or already stretched, it moves the first child's
 * translationY by half the finger's movement and consumes the event instead of scrolling. On
 * release or cancel, any stretch is animated back to zero.
 */
package com.eldera.android.woman.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView with an elastic edge: dragged past its top or bottom, the content follows the finger
 * at half speed, and springs back when released.
 */
public class ElasticScrollView extends ScrollView {

	private final static int SPRING_BACK_MS = 200;

	/**
	 * -1 means there is no previous point yet; it is set on DOWN and reset on UP and CANCEL.
	 */
	private float mLastY = -1;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View inner = getChildCount() > 0 ? getChildAt(0) : null;
		if (inner == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// A MOVE seen without a DOWN starts from here, so its first delta is 0.
			if (mLastY == -1) {
				mLastY = y;
			}
			float deltaY = y - mLastY;
			mLastY = y;
			float t = inner.getTranslationY();
			// Example: a 1500px child in a 1000px view gives maxScroll 500, and a scrollY of 500
			// counts as the bottom.
			int maxScroll = Math.max(0, inner.getMeasuredHeight() - getHeight());
			boolean atTop = getScrollY() <= 0;
			boolean atBottom = getScrollY() >= maxScroll;
			if (t != 0 || (deltaY > 0 && atTop) || (deltaY < 0 && atBottom)) {
				// Half speed: a 40px drag moves the content 20px.
				float nt = t + deltaY / 2f;
				// stretching never crosses back over the rest position
				if ((t > 0 && nt < 0) || (t < 0 && nt > 0)) {
					nt = 0;
				}
				inner.setTranslationY(nt);
				// Returning here skips ScrollView, so the content does not scroll while it is
				// stretched.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (inner.getTranslationY() != 0) {
				// The spring back lasts SPRING_BACK_MS, 200 ms.
				inner.animate().translationY(0).setDuration(SPRING_BACK_MS);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
