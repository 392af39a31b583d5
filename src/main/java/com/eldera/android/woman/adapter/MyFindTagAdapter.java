/*
 * Shows tags as picture cards from item_find_tag, each with a cover image sized from
 * GbbHelpClass.getWidth, the tag name and a click button kept hidden. The constructor computes the
 * card width once and takes the shared Universal Image Loader instance and list display options.
 * getView sizes the image only when it inflates a row, and rebinds cover, name and listeners on
 * each call. Tapping a cover starts TagFeedListActivity for that tag, then applies the
 * stackAnimation transition through reflection.
 */
package com.eldera.android.woman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.ImageTouchListener;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.TagFeedListActivity;
import com.eldera.android.woman.view.RoundedCornerImageView;

import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MyFindTagAdapter extends BaseAdapter {

	/**
	 * Static and shared by every instance, so the click handler launches activities from whichever
	 * Activity was passed last.
	 */
	private static Activity context = null;
	private ArrayList<Tag> tags = null;
	private int cardWidth = 0;
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private String name = "";

	public MyFindTagAdapter(Activity context, ArrayList<Tag> tags) {
		MyFindTagAdapter.context = context;
		this.tags = tags;
		// Card width is half of the screen after a sixth is taken off. For a 720 px screen, dkgap
		// = 120 and cardWidth = (720 - 120) / 2 = 300.
		int dkgap = GbbHelpClass.getWidth(context) / 6;
		this.cardWidth = (GbbHelpClass.getWidth(context) - dkgap) / 2;
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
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
		RoundedCornerImageView image;
		TextView name;
		ImageView clickBtn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_find_tag, null);
			holder = new ViewHolder();

			// Width is cardWidth and height is three quarters of it, so a 300 card gives a 300 by
			// 225 image. It is set only at inflation because every row uses the same size.
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					cardWidth, cardWidth * 3 / 4);
			holder.image = (RoundedCornerImageView) convertView
					.findViewById(R.id.tag_image);
			holder.image.setLayoutParams(lp2);

			holder.name = (TextView) convertView.findViewById(R.id.tag_name);
			holder.clickBtn = (ImageView) convertView
					.findViewById(R.id.click_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hidden on every bind, so recycled rows never show it.
		holder.clickBtn.setVisibility(View.GONE);
		
		final Tag tag = tags.get(position);
		
		holder.image.setOnTouchListener(ImageTouchListener.VIEW_TOUCH_LIGHT);
		// The load is handed to the image loader; an OutOfMemoryError raised while starting it is
		// swallowed so the name below is still set.
		try {
			imageLoader.displayImage(tag.getCover(), holder.image, options);
		} catch (OutOfMemoryError e) {
		}

		holder.name.setText(tag.getName());

		//跳转到标签的发帖列表
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TagFeedListActivity.class);
				intent.putExtra("tag_id", tag.getId());
				context.startActivity(intent);
				
				ActivityAnimator ativityAnimator = new ActivityAnimator();
				Method method;
				try {
					// The method is looked up by name at run time; if that or the call fails, the
					// trace is printed and the started activity stays.
					method = ativityAnimator.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(ativityAnimator, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});

		return convertView;
	}

}
