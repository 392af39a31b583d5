/*
 * Shows a fixed array of strings as toggleable chips for profile editing, in tag mode when isTag
 * is exactly "true" and interest mode otherwise. Bind-time highlight comes from the tags list,
 * while a tap adds or removes the string in EditUserInfoActivity's static tagList or interestList
 * and restyles that chip at once. After a rebind a chip therefore shows its tapped state when tags
 * is the same list object as the static list for its mode.
 */
package com.eldera.android.woman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldera.android.woman.ui.EditUserInfoActivity;
import com.eldera.android.woman.ui.R;

import java.util.ArrayList;

/**
 * 用户标签列表adapter
 */
@SuppressLint("NewApi")
public class MyUserTagAdapter extends BaseAdapter {
	private String[] strs = null;
	/**
	 * Static, so every instance shares it and each construction replaces the activity used by all.
	 */
	private static Activity context = null;
	private ArrayList<String> tags;
	private String isTag;

	public MyUserTagAdapter(Activity context, final String[] strs,
			ArrayList<String> tags, String isTag) {
		MyUserTagAdapter.context = context;
		this.strs = strs;
		this.tags = tags;
		this.isTag = isTag;
	}

	@Override
	public int getCount() {
		// Rows come from strs alone; strings in tags that are not in strs never show.
		return strs.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(final int position, View view,
			ViewGroup parent) {
		ViewHolder holder = null;
		final String str = this.strs[position];
		// 新建一个空View作为项布局View
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_user_tag,
					null);
			holder = new ViewHolder();
			holder.text = ((TextView) view.findViewById(R.id.text));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Selected chips get white text on the mode's background, user_tag_bg2 for tags and
		// user_tag_bg3 for interests, matching what a tap applies.
		if (tags.contains(str)) {
			if (isTag.equals("true")) {
				holder.text.setBackgroundResource(R.drawable.user_tag_bg2);
			} else {
				holder.text.setBackgroundResource(R.drawable.user_tag_bg3);
			}
			holder.text.setTextColor(context.getResources().getColor(
					R.color.bai));
		} else {
			holder.text.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.text.setBackgroundResource(R.drawable.user_tag_bg);
		}

		holder.text.setText(str);
		// A final copy lets the listener restyle this chip directly, without notifyDataSetChanged.
		final ViewHolder holder2 = holder;
		// 设置点击时间和点击样式

		holder.text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isTag.equals("true")) {
					if (EditUserInfoActivity.tagList.contains(str)) {
						EditUserInfoActivity.tagList.remove(str);
						holder2.text.setTextColor(context.getResources()
								.getColor(R.color.black));
						holder2.text.setBackgroundResource(R.drawable.user_tag_bg);
					} else {
						EditUserInfoActivity.tagList.add(str);
						holder2.text.setTextColor(context.getResources()
								.getColor(R.color.bai));
						holder2.text.setBackgroundResource(R.drawable.user_tag_bg2);
					}
				} else {
					if (EditUserInfoActivity.interestList.contains(str)) {
						EditUserInfoActivity.interestList.remove(str);
						holder2.text.setTextColor(context.getResources()
								.getColor(R.color.black));
						holder2.text.setBackgroundResource(R.drawable.user_tag_bg);
					} else {
						EditUserInfoActivity.interestList.add(str);
						holder2.text.setTextColor(context.getResources()
								.getColor(R.color.bai));
						holder2.text.setBackgroundResource(R.drawable.user_tag_bg3);
					}
				}
			}
		});
		return view;
	}

	public class ViewHolder {
		TextView text;
	}
}
