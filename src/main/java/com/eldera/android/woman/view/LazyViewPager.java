/*
 * Adds no behavior to ViewPager; its constructor lets it be inflated from XML, and its listener
 * and other nested types are the inherited ViewPager ones.
 */
package com.eldera.android.woman.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager variant; its users name its page-change listener type, LazyViewPager.OnPageChangeListener
 * (the ViewPager one, inherited).
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
