/*
 * Lists User search results as rows with a circular avatar, nickname, optional city, and follower
 * and post totals. Rows are recycled through ViewHolder tags, and the avatar's square size and
 * margins are set only when a row is first inflated. The Activity is held in a static field shared
 * by every instance, so the latest constructor call decides the context used for inflation.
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
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.view.CircleImageView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MySearchAdapter extends BaseAdapter {
	
	private static Activity context = null;
	private ArrayList<User> users = null; 
	/**
	 * Avatar side, one eighth of GbbHelpClass.getWidth with integer division: a width of 1080
	 * gives 135.
	 */
	private int w = 0;
	protected ImageLoader imageLoader = null;
	/**
	 * The same avatar option set that MyMessageLikeAdapter uses for its avatars.
	 */
	private DisplayImageOptions options2 = null;
	
	public class ViewHolder{
		CircleImageView imageView;
		TextView nickname;
		TextView city;
		TextView fs_text;
		TextView fb_text;
	}

	public MySearchAdapter(Activity context, ArrayList<User> users) {
		super();
		MySearchAdapter.context = context;
		this.users = users;
		this.w = GbbHelpClass.getWidth(context)/8;
		this.imageLoader = ImageLoader.getInstance();
		this.options2 = Options.getListOptions2();
	}

	@Override
	public int getCount() {
		return users.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = users.get(position);
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(MySearchAdapter.context).inflate(R.layout.item_search, null); 
			viewHolder = new ViewHolder();
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.city = (TextView) convertView.findViewById(R.id.city);
			viewHolder.fs_text = (TextView) convertView.findViewById(R.id.fs_text);
			viewHolder.fb_text = (TextView) convertView.findViewById(R.id.fb_text);
			RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(w, w);
			// Margins are in pixels: 20 on the left and right, 30 on the top and bottom.
			vp.setMargins(20, 30, 20, 30);
			viewHolder.imageView = (CircleImageView) convertView.findViewById(R.id.user_logo);
			viewHolder.imageView.setLayoutParams(vp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		try {
			// An OutOfMemoryError while starting the avatar load is swallowed, so the text fields
			// below are still bound.
			imageLoader.displayImage(user.getAvatar(), viewHolder.imageView, options2);
		} catch (OutOfMemoryError e) {
			
		}
		viewHolder.nickname.setText(user.getNickname());
		// Visibility is reset both ways for recycled rows. The city text below is set even when
		// hidden, so the view never keeps an earlier user's city.
		if(user.getCity().equals("")){
			viewHolder.city.setVisibility(View.GONE);
		} else {
			viewHolder.city.setVisibility(View.VISIBLE);
		}
		viewHolder.city.setText(user.getCity());
		// each total is appended after a fixed label prefix; fs_text takes the followers total and
		// fb_text the posts total
		viewHolder.fs_text.setText("粉丝 "+user.getFollowers_total());
		viewHolder.fb_text.setText("发布 "+user.getFeed_total());
		return convertView;
	}

}
