/*
 * Shows tag categories as cells with a square icon over a same-sized background and the name.
 * Tapping the icon opens TagTypeTagListActivity with the tag's id as "parent_id" and its name as
 * "title", then plays stackAnimation found by reflection. Icons load through the shared
 * ImageLoader with the list display options.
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
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.TagTypeTagListActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 标签分类adapter
 */
@SuppressLint("NewApi")
public class MyTagTypeAdapter extends BaseAdapter {
	private Activity context = null;
	private ArrayList<Tag> tags;
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private int itemSize = 0;

	public MyTagTypeAdapter(Activity context,
			ArrayList<Tag> tags) {
		this.context = context;
		this.tags = tags;
		// Side is a third of GbbHelpClass.getWidth less 50, with integer division, e.g. 1080 gives
		// 343 px.
		itemSize = ((GbbHelpClass.getWidth(context) - 50) / 3);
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
		return 0L;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		final Tag tag = tags.get(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_tag_type, null);
			holder = new ViewHolder();
			holder.tag_name = ((TextView) view.findViewById(R.id.tag_name));
			// One LayoutParams instance sizes both the image and its background, so both get the
			// same square.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					itemSize, itemSize);
			holder.tag_image = ((ImageView) view
					.findViewById(R.id.tag_image));
			holder.tag_image.setLayoutParams(layoutParams);
			holder.bg = ((RelativeLayout) view.findViewById(R.id.bg));
			holder.bg.setLayoutParams(layoutParams);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tag_name.setText(tag.getName());
		try {
			// The icon URL's "attachments" parts become "thumb/200_200_85"; an OutOfMemoryError is
			// swallowed so the name and click still bind.
			this.imageLoader.displayImage(tag.getIcon().replace(
					"attachments", "thumb/200_200_85"), holder.tag_image,
					this.options);
		} catch (OutOfMemoryError e) {
		}
		// Set again on each bind so a recycled cell opens the category now shown in it.
		holder.tag_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,TagTypeTagListActivity.class);
				intent.putExtra("parent_id", tag.getId());
				intent.putExtra("title", tag.getName());
				context.startActivity(intent);
				ActivityAnimator activityAnim = new ActivityAnimator();
				// The method is looked up by name with an Activity parameter; on failure the trace
				// is printed and the opened activity stays.
				try {
					Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, context);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	public class ViewHolder {
		ImageView tag_image;
		RelativeLayout bg;
		TextView tag_name;
	}
}
