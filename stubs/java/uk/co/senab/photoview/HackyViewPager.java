/*
 * Stand-in for the HackyViewPager of the PhotoView library's sample code, which is not part of
 * the served PhotoView jar: a pager for PhotoView pages. PhotoView's pinch zoom can make the
 * pager's touch handling raise IllegalArgumentException ("pointerIndex out of range"); this pager
 * catches it and just does not take the event. A locked pager ignores touches (no paging).
 *
 * A support-v4 ViewPager; ListPhotoActivity's LazyViewPager.OnPageChangeListener is the
 * ViewPager's listener type (the app's LazyViewPager inherits it), so it fits here.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

public class HackyViewPager extends ViewPager {

	private boolean isLocked;

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isLocked) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isLocked) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
}
