/*
 * Lays children out in rows that wrap. onMeasure and onLayout walk the visible children with the
 * same rule: start a new row when the next child would pass the content width. mSpacing is the gap
 * both between children and between rows. GONE children are skipped and take no space.
 */
package com.eldera.android.woman.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (tag labels) out left to right, wrapping to a new row when one does not fit.
 */
public class InviteFrientView extends ViewGroup {

	/** gap between children, in dp */
	private final static int SPACING_DP = 8;
	private int mSpacing;

	public InviteFrientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8dp in pixels; at density 3 this is 24px.
		mSpacing = (int) (SPACING_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// When the width is UNSPECIFIED, measuring never wraps and all children count as one row.
		boolean wrap = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int maxWidth = widthSize - getPaddingLeft() - getPaddingRight();
		int x = 0, rowHeight = 0, height = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// The x > 0 check places a child wider than the row alone on its own row, so it never
			// makes an empty row.
			if (wrap && x > 0 && x + cw > maxWidth) {
				height += rowHeight + mSpacing;
				x = 0;
				rowHeight = 0;
			}
			x += cw;
			// usedWidth is taken before the spacing is added, so the trailing gap is not counted.
			// Example: widths 50 and 60 with spacing 8 fit on one row of 200 and give usedWidth
			// 118.
			usedWidth = Math.max(usedWidth, x);
			x += mSpacing;
			rowHeight = Math.max(rowHeight, ch);
		}
		// The last row adds its height with no spacing after it.
		height += rowHeight;
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		// resolveSize keeps the wanted size within the parent's EXACTLY or AT_MOST limit.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The row width here comes from the final bounds, not from the measure spec.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (x > 0 && x + cw > maxWidth) {
				y += rowHeight + mSpacing;
				x = 0;
				rowHeight = 0;
			}
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			// Children keep their measured size; a child wider than the row overflows its right
			// edge.
			child.layout(left, top, left + cw, top + ch);
			x += cw + mSpacing;
			rowHeight = Math.max(rowHeight, ch);
		}
	}
}
