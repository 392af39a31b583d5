/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter, which calls
 * getItem only when the FragmentManager does not already hold that page's fragment; the list's
 * order is the page order.
 */
package com.eldera.android.woman.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over the given fragments, one page each, in list order.
 */
public class IndexFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public IndexFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
