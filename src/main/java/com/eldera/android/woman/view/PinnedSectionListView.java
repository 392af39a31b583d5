/*
 * setAdapter keeps the adapter only when it implements PinnedSectionListAdapter and registers an
 * observer that drops the cached pinned view whenever the data changes. After the normal drawing,
 * dispatchDraw finds the section row at or above the first visible row. It builds that row's view
 * through the adapter, cached by position, measures it to the list width, and draws it over the
 * top. The next visible section row pushes it upward.
 */
package com.eldera.android.woman.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * XListView whose section rows (view types the adapter marks as pinned) stay drawn at the top
 * while the rows of their section scroll under them; the next section pushes the pinned one up.
 */
public class PinnedSectionListView extends XListView {

	private PinnedSectionListAdapter mPinnedAdapter;
	private View mPinnedView;
	/**
	 * -1 together with a null view means nothing is cached.
	 */
	private int mPinnedPosition = -1;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			clearPinned();
		}

		@Override
		public void onInvalidated() {
			clearPinned();
		}
	};

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mPinnedAdapter != null) {
			// Unregistering keeps changes in a replaced adapter from clearing this list's cache.
			mPinnedAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mPinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		if (mPinnedAdapter != null) {
			mPinnedAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// The cache is cleared before the new adapter is installed, so a view from the old adapter
		// is never drawn.
		clearPinned();
		super.setAdapter(adapter);
	}

	private void clearPinned() {
		mPinnedView = null;
		mPinnedPosition = -1;
	}

	private boolean isPinned(int adapterPosition) {
		// Positions are adapter positions with headers removed; the bounds check rejects positions
		// that fall on footer rows.
		return adapterPosition >= 0 && adapterPosition < mPinnedAdapter.getCount()
				&& mPinnedAdapter.isItemViewTypePinned(mPinnedAdapter.getItemViewType(adapterPosition));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedAdapter == null || getChildCount() == 0 || mPinnedAdapter.getCount() == 0) {
			return;
		}
		int headers = getHeaderViewsCount();
		// Example: with 1 header and first visible position 5, the first adapter row is 4.
		int first = getFirstVisiblePosition() - headers;
		if (first < 0) {
			// a list header is still on screen: nothing has scrolled under the top yet
			return;
		}
		// nearest section at or above the first visible row
		int section = first;
		// Walks back one row at a time, so the cost grows with the distance to the section row.
		while (section >= 0 && !isPinned(section)) {
			section--;
		}
		if (section < 0) {
			return;
		}
		// a section row sitting at or below the top edge is drawn by the list itself
		if (section == first && getChildAt(0).getTop() >= getPaddingTop()) {
			return;
		}
		if (mPinnedView == null || mPinnedPosition != section) {
			// Passing null as convertView builds a view separate from the list's recycled rows; it
			// is rebuilt only when the section changes.
			mPinnedView = mPinnedAdapter.getView(section, null, this);
			mPinnedPosition = section;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Exact list width with unlimited height, so the view takes its natural height.
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedView.getMeasuredHeight();
		mPinnedView.layout(0, 0, width, height);
		// the next visible section pushes the pinned one up
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(first + i)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < height) {
					// Example: pinned height 40 and the next section's top at 25 give offset -15,
					// drawing the pinned view 15px higher.
					offset = top - height;
				}
				break;
			}
		}
		// save and restore keep the translation from affecting later drawing on this canvas.
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinnedView.draw(canvas);
		canvas.restore();
	}

	/** adapter that says which of its view types are section rows */
	public interface PinnedSectionListAdapter extends ListAdapter {
		/**
		 * Receives the view types returned by getItemViewType; true marks that type as a section
		 * row.
		 */
		public boolean isItemViewTypePinned(int viewType);
	}
}
