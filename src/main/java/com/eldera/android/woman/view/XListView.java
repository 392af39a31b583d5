/*
 * A ListView that adds a fixed-height blank header and a footer that loads more on a tap or a pull
 * up, and reports each load through IXListViewListener. mPullLoading blocks a second load until
 * stopLoadMore or setPullLoadEnable clears it. onTouchEvent adds up the upward drag while the last
 * row is visible and decides on release whether to load. The footer is attached only by
 * setAdapter, so a pull counts only after an adapter is set.
 */
package com.eldera.android.woman.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a blank first header row (where the pull-down refresh header sits; no screen
 * turns pull-down refresh on, so it stays hidden) and a "加载更多" footer: a tap on the footer,
 * or a pull up past the end of the list, loads more.
 */
public class XListView extends ListView {

	/** header height and the pull-up distance that starts loading, in dp */
	private final static int HEADER_HEIGHT_DP = 60;
	private final static int PULL_LOAD_MORE_DELTA_DP = 50;

	private IXListViewListener mListViewListener;

	private LinearLayout mFooterView;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Set once the footer is attached; it keeps setAdapter from adding the footer twice, and pull
	 * tracking is off until it is set.
	 */
	private boolean mIsFooterReady = false;

	/**
	 * -1 means no gesture is being tracked, so the next move then counts as a zero delta.
	 */
	private float mLastY = -1;
	/**
	 * Total upward finger travel in px during the current gesture while the list end shows; moves
	 * back down never reduce it.
	 */
	private float mPullUpDistance = 0;
	private int mPullLoadMoreDelta;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2 this is 100 px of upward pull.
		mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * density);
		// the hidden header row keeps the height of the pull-down content it would show
		View header = new View(context);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (HEADER_HEIGHT_DP * density)));
		// Passing false keeps the header from being selectable, so taps on it fire no item click.
		addHeaderView(header, null, false);
		// footer: added in setAdapter so it comes after any header the caller adds
		mFooterHintView = new TextView(context);
		mFooterHintView.setGravity(Gravity.CENTER);
		int pad = (int) (10 * density);
		mFooterHintView.setPadding(pad, pad, pad, pad);
		mFooterHintView.setVisibility(View.GONE);
		// wrapped, so the hidden hint takes no room
		mFooterView = new LinearLayout(context);
		mFooterView.addView(mFooterHintView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap goes through startLoadMore, so it does nothing while a load runs or
				// while loading is off.
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// The footer is not selectable either, so only its click listener reacts to it.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** Pull-down refresh stays off: every screen turns it off. */
	public void setPullRefreshEnable(boolean enable) {
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears any load in progress, so a re-enabled list can load again at once.
		mPullLoading = false;
		mFooterHintView.setText("加载更多");
		mFooterHintView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopLoadMore() {
		// Callers must call this when a load ends; until then startLoadMore ignores every tap and
		// pull.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHintView.setText("加载更多");
		}
	}

	/** The time shows on the pull-down header only, which stays hidden. */
	public void setRefreshTime(String time) {
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		// This guard keeps a tap and a pull from starting loads that overlap.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHintView.setText("正在加载...");
		if (mListViewListener != null) {
			// Called on the thread that delivered the touch or the click, with mPullLoading
			// already true.
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			// Raw screen Y is used, so the delta follows the finger and not the scrolling list; a
			// negative delta means the finger moved up.
			final float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// getCount includes the header and footer rows, so the last-position test holds only
			// while the footer row is on screen.
			if (mEnablePullLoad && !mPullLoading && mIsFooterReady
					&& getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// At density 2, three moves of -40 px add up to 120 px, which is past the 100 px
				// threshold, so the hint switches to its release text.
				mPullUpDistance -= deltaY;
				mFooterHintView.setText(mPullUpDistance > mPullLoadMoreDelta ? "松开载入更多" : "加载更多");
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
		} else {
			// UP, CANCEL and every other action end the gesture; only an UP past the threshold
			// loads, and a cancel just resets the hint.
			mLastY = -1;
			if (action == MotionEvent.ACTION_UP && mPullUpDistance > mPullLoadMoreDelta) {
				startLoadMore();
			} else if (!mPullLoading) {
				mFooterHintView.setText("加载更多");
			}
			mPullUpDistance = 0;
		}
		// The event always reaches ListView too, so normal scrolling goes on while the pull is
		// measured.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		/**
		 * Invoked once per load from startLoadMore; the listener must call stopLoadMore after
		 * adding its rows.
		 */
		public void onLoadMore();
	}
}
