/*
 * Binds tags to cells that show a square rounded thumbnail, the name wrapped in '#' and an
 * unread-count badge capped at "99+". The activity is held in a static field, so each new adapter
 * replaces the context used by all earlier instances.
 */
package com.eldera.android.woman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.view.RoundedCornerImageView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MyDYTagAdapter extends BaseAdapter
{
	private static Activity context = null;
	
	private ArrayList<Tag> tags = null;
	
	private int imageSize = 0;
	
	protected ImageLoader imageLoader = null;

	private DisplayImageOptions options = null;
	
	public MyDYTagAdapter(Activity context, ArrayList<Tag> tags)
	{
		MyDYTagAdapter.context = context;
		this.tags = tags;
		// The thumbnail edge is one sixth of the width, so a width of 1080 gives 180 pixels, with
		// 30-pixel margins set below.
		this.imageSize = GbbHelpClass.getWidth(context)/6;
		this.imageLoader = ImageLoader.getInstance();
		this.options = Options.getListOptions();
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
		ViewHolder viewHolder;
		if (null == convertView)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tag, null);
			viewHolder = new ViewHolder();
			RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(imageSize,imageSize);
			cp.setMargins(30, 30, 30, 30);
			viewHolder.image = (RoundedCornerImageView) convertView.findViewById(R.id.tag_image);
			viewHolder.image.setLayoutParams(cp);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tag_name);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tag_content);
			viewHolder.num = (TextView) convertView.findViewById(R.id.new_num);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Tag tag= tags.get(position);
		try
		{
			// Every "attachments" in the background path becomes "thumb/200_200_85"; an
			// OutOfMemoryError while loading is swallowed.
			imageLoader.displayImage(tag.getGbb_bg().replace("attachments", "thumb/200_200_85"), viewHolder.image, options);
		}
		catch(OutOfMemoryError e)
		{
			
		}
		// A tag named "food" shows as "#food#"; the content view is always hidden.
		viewHolder.name.setText("#"+tag.getName()+"#");
		viewHolder.content.setVisibility(View.GONE);
		try
		{
			// The literal text "null", an empty string or "0" hides the badge. "150" shows "99+",
			// and "42" shows as is. Non-numeric text makes parseInt throw, and a null value throws
			// too; the catch below then hides the badge.
			if(tag.getUnread_total().equals("null")|| tag.getUnread_total().equals(""))
			{
				viewHolder.num.setVisibility(View.GONE);
			}
			else if(tag.getUnread_total().equals("0"))
			{
				viewHolder.num.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.num.setVisibility(View.VISIBLE);
				if(Integer.parseInt(tag.getUnread_total())>99)
				{
					viewHolder.num.setText("99+");
				}
				else
				{
					viewHolder.num.setText(tag.getUnread_total());
				}
			}
		}
		catch(Exception e)
		{
			viewHolder.num.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Child views of one cell are cached as the cell's tag, so lookups run only on inflate.
	 */
	public class ViewHolder
	{
		RoundedCornerImageView image;
		TextView name;
		TextView content;
		TextView num;
	}
}
