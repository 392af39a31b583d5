/*
 * Binds a list of Tag objects to rows of item_edit_tag, each showing the tag name and an optional
 * close icon. Three flags, set at construction and replaced through refresh, decide whether the
 * close icon shows, whether the last row plays the scale animation and whether every row plays the
 * shake_y animation. Rows are recycled, so getView reapplies all three on every bind, not only
 * when a row is inflated.
 */
package com.eldera.android.woman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MyEditTagAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares the Activity passed to the most recently constructed
	 * adapter, and uses it for inflation and animation loading.
	 */
	private static Activity context = null;
	/**
	 * The caller's list itself is kept, not a copy, so getCount and getView see later changes to
	 * it.
	 */
	private ArrayList<Tag> tags = null;
	private boolean isShowCloseImage = false;
	private boolean isShowAnim = false;
	private boolean isShowDDAnim = false;

	public MyEditTagAdapter(Activity context, ArrayList<Tag> tags,
			boolean isShowCloseImage, boolean isShowAnim,boolean isShowDDAnim) {
		MyEditTagAdapter.context = context;
		this.tags = tags;
		this.isShowCloseImage = isShowCloseImage;
		this.isShowAnim = isShowAnim;
		this.isShowDDAnim = isShowDDAnim;
	}

	public void refresh(boolean isShowCloseImage, boolean isShowAnim,boolean isShowDDAnim) {
		this.isShowAnim = isShowAnim;
		this.isShowCloseImage = isShowCloseImage;
		this.isShowDDAnim = isShowDDAnim;
		// Makes the attached list rebind its rows, which is how the new flags reach views already
		// on screen.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {
		TextView tagName;
		ImageView close_image;
		RelativeLayout layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Tag tag = tags.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_edit_tag, null);
			holder = new ViewHolder();

			holder.tagName = (TextView) convertView.findViewById(R.id.tag_name);
			holder.close_image = (ImageView) convertView
					.findViewById(R.id.close_image);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isShowAnim) {
			// Only the final position scales in: with five tags, just the row at index 4.
			if (position == tags.size() - 1) {
				Animation showAnim = AnimationUtils.loadAnimation(context,
						R.anim.scale);
				holder.layout.startAnimation(showAnim);
			}
		}

		if (isShowDDAnim) {
			Animation showDDAnim = AnimationUtils.loadAnimation(context,
					R.anim.shake_y);
			showDDAnim.reset();
			// With fill-after off, the row returns to its resting state once the shake ends.
			showDDAnim.setFillAfter(false);
			holder.layout.startAnimation(showDDAnim);
		}
		

		if (isShowCloseImage) {
			holder.close_image.setVisibility(View.VISIBLE);
		} else {
			// Set on both branches because a recycled row keeps whatever visibility it had last.
			holder.close_image.setVisibility(View.GONE);
		}

		
		holder.tagName.setText(tag.getName());

		return convertView;
	}

}
