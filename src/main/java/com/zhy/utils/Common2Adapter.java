/*
 * A CommonAdapter whose subclasses bind each row from its position instead of its item. getView
 * gets or inflates the holder the same way the parent does but passes the position to the abstract
 * convert, and the item-based convert is stubbed empty, so subclasses implement only the position
 * version.
 */
package com.zhy.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * As CommonAdapter, but the subclass binds by position: convert(holder, position).
 */
public abstract class Common2Adapter<T> extends CommonAdapter<T> {

	public Common2Adapter(Context context, List<T> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem is not called here, so convert reads whatever it needs from mDatas by position.
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(viewHolder, position);
		return viewHolder.getConvertView();
	}

	@Override
	public void convert(ViewHolder helper, T item) {
	}

	public abstract void convert(ViewHolder helper, int position);
}
