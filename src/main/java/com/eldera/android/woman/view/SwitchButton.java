/*
 * A two-state toggle view drawn on a canvas: performClick flips mStatus, redraws and then reports
 * the new value to the listener, while setStatus only stores the value and redraws. onMeasure asks
 * for a pill of 50 by 28 dp, and onDraw works out the track and thumb from whatever size the
 * layout actually grants.
 */
package com.eldera.android.woman.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a click flips it and reports the new status (1 on, 0 off) to its
 * OnSwitchChangedListener. setStatus sets it without a report.
 */
public class SwitchButton extends View {

	private final static int STATUS_OFF = 0;
	private final static int STATUS_ON = 1;

	private int mStatus = STATUS_OFF;
	private OnSwitchChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, View's touch handling would never reach performClick, so taps would not
		// toggle.
		setClickable(true);
	}

	public void setStatus(boolean on) {
		mStatus = on ? STATUS_ON : STATUS_OFF;
		invalidate();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		// The flip happens before the listener call, so the listener always receives the status
		// after the tap.
		mStatus = mStatus == STATUS_ON ? STATUS_OFF : STATUS_ON;
		invalidate();
		if (mListener != null) {
			mListener.onSwitchChanged(this, mStatus);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps an exact size from the parent, caps the default at an at-most limit
		// and otherwise uses the default; at density 2 the default is 100 by 56 px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// Nothing is drawn until layout has given the view a size.
		if (w <= 0 || h <= 0) {
			return;
		}
		float r = h / 2f;
		// track: green when on, grey when off
		mPaint.setColor(mStatus == STATUS_ON ? Color.parseColor("#4CD964") : Color.parseColor("#CCCCCC"));
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		// thumb: white circle on the right when on, on the left when off
		mPaint.setColor(Color.WHITE);
		// With h = 56 the track corners use r = 28, so the ends are full half circles, and the
		// thumb radius is 28 - 56/12, about 23.3, which leaves a thin rim of track around it.
		float inset = h / 12f;
		float cx = mStatus == STATUS_ON ? w - r : r;
		canvas.drawCircle(cx, r, r - inset, mPaint);
	}

	public interface OnSwitchChangedListener {
		public void onSwitchChanged(SwitchButton sb, int status);
	}
}
