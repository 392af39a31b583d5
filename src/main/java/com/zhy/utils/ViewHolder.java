/*
 * Caches the child views of one inflated item layout. The holder inflates the layout and tags the
 * root with itself, and get recovers the holder from a recycled root. getView looks each id up
 * once and keeps the result in a SparseArray. The setters return this, so calls can be chained.
 */
package com.zhy.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Holds one grid or list item's views, found once by id and kept, so a view keeps being found
 * under its layout id even after its own id is changed.
 */
public class ViewHolder {
	/**
	 * Keyed by view id; an id that is not found is stored as null, so it is looked up again on
	 * every call.
	 */
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		// Inflating with the parent and attachToRoot false gives the root the parent's layout
		// params without adding it; the list adds it later.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * The holder of a recycled item, or a new one with the layout inflated.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Every recycled view must have been inflated here, so that its tag is this holder;
		// layoutId is not checked, so an adapter must use one layout for all its rows.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// where the result is assigned.
		return (T) view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	public ViewHolder setBackgroundResource(int viewId, int resId) {
		View view = getView(viewId);
		view.setBackgroundResource(resId);
		return this;
	}

	/**
	 * Loads the local image file at the path into the ImageView.
	 */
	public ViewHolder setImageByUrl(int viewId, String url) {
		// ImageLoader.getInstance ignores both arguments and always returns the same instance.
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url, (ImageView) getView(viewId));
		return this;
	}
}
