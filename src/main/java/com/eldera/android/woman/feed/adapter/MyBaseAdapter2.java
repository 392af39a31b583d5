/*
 * Adapter with no rows: getCount returns 0, so a ListView never asks it for items or views, and
 * its updateLike, updateGz and updateCommentNum hooks do nothing. It has the same hook signatures
 * as MyBaseAdapter but does not extend it.
 */
package com.eldera.android.woman.feed.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.eldera.android.woman.model.Feed;

public class MyBaseAdapter2  extends BaseAdapter {
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		return null;
	}

	public void updateLike(ListView mListView, int visiblePosition, int itemIndex, Feed feed){

	}
	public void updateGz(ListView mListView, int visiblePosition, int itemIndex, Feed feed){
		
	}
	
	public void updateCommentNum(ListView mListView, int visiblePosition, int itemIndex, Feed feed){
		
	}
	
	
	

}
