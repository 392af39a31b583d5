/*
 * Stand-in for the PullRefreshLayout widget library (com.baoyz.widget), which no registry serves:
 * a small pull-to-refresh container for one child (a list, usually).
 *
 * When the child is at its top (cannot scroll up), a downward drag pulls the child down (at half
 * the finger's distance); let go past the threshold (64dp of pull) and the layout enters the
 * refreshing state and calls OnRefreshListener.onRefresh(); let go before it and the child springs
 * back. While refreshing, the child stays pulled down by the threshold with an indicator drawn in
 * the gap; setRefreshing(false) clears the state and puts the child back. setRefreshing(true)
 * shows the state without calling the listener. The one refresh style drawn is STYLE_MATERIAL (a
 * ring).
 */
package com.baoyz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PullRefreshLayout extends ViewGroup {

	public static final int STYLE_MATERIAL = 0;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final float DRAG_RATE = 0.5f;
	private static final int THRESHOLD_DP = 64;
	private static final int RING_DP = 24;

	private final int touchSlop;
	private final int threshold;
	private final int ringSize;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ringBounds = new RectF();

	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean beingDragged;
	private float initialDownY;
	private int activePointerId = -1;
	private int offset;

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (THRESHOLD_DP * density + 0.5f);
		ringSize = (int) (RING_DP * density + 0.5f);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3 * density);
		ringPaint.setColor(Color.rgb(0xE9, 0x4E, 0x77));
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** STYLE_MATERIAL, the one style there is. */
	public void setRefreshStyle(int style) {
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		beingDragged = false;
		setOffset(refreshing ? threshold : 0);
	}

	private View getTarget() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		View target = getTarget();
		if (target != null) {
			int w = Math.max(0, width - getPaddingLeft() - getPaddingRight());
			int h = Math.max(0, height - getPaddingTop() - getPaddingBottom());
			target.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View target = getTarget();
		if (target == null) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop() + offset;
		target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
	}

	private boolean canChildScrollUp() {
		View target = getTarget();
		return target != null && target.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || getTarget() == null || refreshing || canChildScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			initialDownY = ev.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				return false;
			}
			if (ev.getY(index) - initialDownY > touchSlop) {
				beingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			activePointerId = -1;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || getTarget() == null || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the press: start tracking here.
			activePointerId = ev.getPointerId(0);
			initialDownY = ev.getY();
			beingDragged = false;
			return !canChildScrollUp();
		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				return false;
			}
			float dy = ev.getY(index) - initialDownY;
			if (!beingDragged && dy > touchSlop) {
				beingDragged = true;
			}
			if (beingDragged) {
				int pull = (int) ((dy - touchSlop) * DRAG_RATE);
				setOffset(Math.max(0, Math.min(pull, threshold * 2)));
			}
			return true;
		}
		case MotionEvent.ACTION_UP: {
			boolean release = beingDragged;
			beingDragged = false;
			activePointerId = -1;
			if (release && offset >= threshold) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setOffset(0);
			}
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			activePointerId = -1;
			setOffset(0);
			return true;
		}
		return true;
	}

	private void setOffset(int newOffset) {
		if (offset != newOffset) {
			offset = newOffset;
			requestLayout();
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (offset <= 0) {
			return;
		}
		// The ring fills as the pull nears the threshold and is whole while refreshing.
		float progress = refreshing ? 1f : Math.min(1f, offset / (float) threshold);
		float cx = getWidth() / 2f;
		float cy = getPaddingTop() + offset / 2f;
		float radius = Math.min(ringSize, offset) / 2f - ringPaint.getStrokeWidth();
		if (radius <= 0) {
			return;
		}
		ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(ringBounds, -90f, 360f * progress, false, ringPaint);
	}
}
