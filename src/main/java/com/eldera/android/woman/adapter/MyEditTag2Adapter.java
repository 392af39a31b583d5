/*
 * Shows tag names as cells with an optional close icon and can play a scale animation on the last
 * cell. refresh changes the animation flag and rebinds. The activity is held in a static field, so
 * the latest adapter's context is shared by all instances.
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
public class MyEditTag2Adapter extends BaseAdapter
{
	private static Activity context = null;

	private ArrayList<Tag> tags = null;

	private boolean isShowCloseImage = false;
	
	private boolean isShowAnim = false;

	public MyEditTag2Adapter(Activity context, ArrayList<Tag> tags, boolean isShowCloseImage,boolean isShowAnim)
	{
		MyEditTag2Adapter.context = context;
		this.tags = tags;
		this.isShowCloseImage = isShowCloseImage;
		this.isShowAnim = isShowAnim;
	}
	
	/**
	 * The flag is set before notifyDataSetChanged so the rebinds it triggers read the new value.
	 * While the flag stays true, every rebind of the last cell replays the animation.
	 */
	public void refresh(boolean isShowAnim)
	{
		this.isShowAnim = isShowAnim;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return tags.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2)
	{
		Tag tag = tags.get(position);
		ViewHolder viewHolder;
		if (null == convertView)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_tag2, null);
			viewHolder = new ViewHolder();
			viewHolder.tagName = (TextView) convertView.findViewById(R.id.tag_name);
			viewHolder.close_image = (ImageView) convertView.findViewById(R.id.close_image);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(isShowAnim)
		{
			// Only the last position animates: with five tags, only position 4 does. An empty list
			// never reaches getView.
			if(position == tags.size()-1)
			{
				Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.scale);
				viewHolder.layout.startAnimation(showAnim);
			}
		}
		
		// Visibility is set on every bind because recycled cells keep the state of whatever they
		// showed before.
		if (isShowCloseImage)
		{
			viewHolder.close_image.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.close_image.setVisibility(View.GONE);
		}

		viewHolder.tagName.setText(tag.getName());

		return convertView;
	}

	public class ViewHolder
	{
		TextView tagName;
		ImageView close_image;
		RelativeLayout layout;
	}
}
