/*
 * Binds the rows of the message centre's feed list from a shared list of Feed objects. getView
 * inflates a row once, keeps its child views in a ViewHolder stored as the row's tag, and on every
 * call rebinds all fields, so a recycled row never shows the previous feed's title or picture. The
 * body text goes through Html.fromHtml to drop markup before FaceTextUtils turns emoji codes into
 * pictures. Images load asynchronously through the shared ImageLoader.
 */
package com.eldera.android.woman.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldera.android.woman.help.FaceTextUtils;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The message centre's feed list: each row shows a feed's title, text (with emoji), age, like and
 * comment counts and its first picture. Row taps are handled by the list.
 */
public class MyMessageAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * Held by reference, not copied: changes the owner makes to the list show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Feed> feeds;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private class ViewHolder {
		TextView title, content, time, num;
		ImageView image;
	}

	public MyMessageAdapter(Activity context, ArrayList<Feed> feeds) {
		this.context = context;
		this.feeds = feeds;
		this.imageLoader = ImageLoader.getInstance();
		this.options = Options.getListOptions();
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_feed, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.message_feed_title);
			holder.content = (TextView) convertView.findViewById(R.id.message_feed_content);
			holder.time = (TextView) convertView.findViewById(R.id.message_feed_time);
			holder.num = (TextView) convertView.findViewById(R.id.message_feed_num);
			holder.image = (ImageView) convertView.findViewById(R.id.message_feed_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Feed feed = feeds.get(position);
		if (feed.getTitle() == null || feed.getTitle().equals("")) {
			// Visibility is set in both branches because rows are recycled; otherwise a title
			// hidden for an earlier row would stay hidden.
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(feed.getTitle());
		}
		holder.content.setText(FaceTextUtils.toSpannableString(context, Html.fromHtml(feed.getContent()).toString()));
		// dateDiff returns the age in its largest whole unit; for example, a feed created 90
		// minutes before now gives "1小时", shown as "1小时前".
		holder.time.setText(GbbHelpClass.dateDiff(feed.getCreated_at(), GbbHelpClass.getTime()) + "前");
		holder.num.setText("赞 " + feed.getLikeNum() + "  评论 " + feed.getCommentNum());
		// the first of the comma-separated pictures; none hides the picture
		if (feed.getImages() == null || feed.getImages().equals("")) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			// With images "a.jpg,b.jpg" only "a.jpg" is loaded.
			imageLoader.displayImage(feed.getImages().split(",")[0], holder.image, options);
		}
		return convertView;
	}
}
