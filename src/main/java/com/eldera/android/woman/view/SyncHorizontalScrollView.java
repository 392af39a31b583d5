/*
 * A horizontal scroller for a tab strip that claims, from its ancestors, every gesture that starts
 * inside it, and shows two arrow images only while content is hidden on their side. setSomeParam
 * stores the content view and the arrows, and the arrow check reruns on every layout and every
 * scroll, so the arrows follow size changes as well as scrolling.
 */
package com.eldera.android.woman.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * Tab strip scroller above a ViewPager. It keeps its drags to itself (the pager does not take
 * them) and shows the left / right arrows only while there are tabs hidden on that side.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View mContent;
	private ImageView mLeftImage;
	private ImageView mRightImage;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param content  the view holding the tabs
	 * @param leftImage  arrow shown while tabs are hidden on the left
	 * @param rightImage  arrow shown while tabs are hidden on the right
	 * @param activity  unused: the arrows go by this view's own width
	 */
	public void setSomeParam(View content, ImageView leftImage, ImageView rightImage, Activity activity) {
		mContent = content;
		mLeftImage = leftImage;
		mRightImage = rightImage;
		showAndHideArrow();
	}

	private void showAndHideArrow() {
		// Until setSomeParam has supplied all three views, the layout and scroll callbacks do
		// nothing here.
		if (mContent == null || mLeftImage == null || mRightImage == null) {
			return;
		}
		int visibleWidth = getWidth();
		int contentWidth = mContent.getWidth();
		// Before the first layout both widths are 0, so this branch hides both arrows until
		// onLayout runs the check again.
		if (contentWidth <= visibleWidth) {
			// everything fits: no arrows
			mLeftImage.setVisibility(View.INVISIBLE);
			mRightImage.setVisibility(View.INVISIBLE);
			return;
		}
		int scrollX = getScrollX();
		mLeftImage.setVisibility(scrollX > 0 ? View.VISIBLE : View.INVISIBLE);
		// With a 300 px window over 500 px of tabs, only the right arrow shows at scrollX 0; at
		// scrollX 200, 200 + 300 is not below 500, so only the left arrow shows.
		mRightImage.setVisibility(scrollX + visibleWidth < contentWidth ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showAndHideArrow();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showAndHideArrow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Asking on ACTION_DOWN makes every ancestor, such as an enclosing pager, leave the
			// whole gesture to this view, because the request is passed up through each parent.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
