/*
 * Lists users as ranked rows from item_gz, with alternating backgrounds, a 1-based rank, an
 * avatar, follower and post counts, the nickname and a follow button. Avatars load through the
 * shared Universal Image Loader and are sized to an eighth of GbbHelpClass.getWidth. The button
 * does not change follow state itself. A click sends an "fs_follow" broadcast carrying the user
 * id, the row position and a request path, and leaves the work to receivers registered for that
 * action.
 */
package com.eldera.android.woman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
public class MyFsAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares the Activity from the most recent constructor, and
	 * broadcasts go out through it.
	 */
	private static Activity context = null;
	private ArrayList<User> users = null;
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions options2 = null;
	private int w = 0;

	public MyFsAdapter(Activity context, ArrayList<User> users) {
		MyFsAdapter.context = context;
		this.users = users;
		this.imageLoader = ImageLoader.getInstance();
		options2 = Options.getListOptions2();

		// A width of 720 gives 90, the side of the square avatar.
		this.w = GbbHelpClass.getWidth(context) / 8;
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

	public class ViewHolder {
		RelativeLayout bg_layout;
		TextView index;
		CircleImageView user_logo;
		TextView fs_text;// 粉丝数
		TextView fb_text;// 发帖数
		TextView nickname;
		ImageButton btn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final User user = this.users.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gz, null);
			holder = new ViewHolder();
			holder.bg_layout = (RelativeLayout) convertView
					.findViewById(R.id.bg_layout);
			holder.index = (TextView) convertView.findViewById(R.id.index);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					w, w);
			// Margins are in pixels. The new params replace those from the XML, so the RIGHT_OF
			// rule on index must be added again or the avatar loses its place beside the rank.
			lp2.setMargins(20, 30, 20, 30);
			lp2.addRule(RelativeLayout.RIGHT_OF, R.id.index);
			holder.user_logo = (CircleImageView) convertView
					.findViewById(R.id.user_logo);
			holder.user_logo.setLayoutParams(lp2);
			holder.fs_text = (TextView) convertView.findViewById(R.id.fs_text);
			holder.fb_text = (TextView) convertView.findViewById(R.id.fb_text);
			holder.btn = (ImageButton) convertView.findViewById(R.id.btn);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Even positions use sty1 and odd ones sty2; this is set on every bind because recycled
		// rows keep their last background.
		if (position % 2 == 0) {
			holder.bg_layout.setBackgroundResource(R.drawable.list_item_bg_sty1);
		} else {
			holder.bg_layout.setBackgroundResource(R.drawable.list_item_bg_sty2);
		}

		try {
			this.imageLoader.displayImage(user.getAvatar(), holder.user_logo,
					options2);
		} catch (OutOfMemoryError e) {
		}
		// Shown 1-based, so position 0 reads as 1.
		holder.index.setText((position + 1) + "");
		holder.fs_text.setText("粉丝 " + user.getFollowers_total());
		holder.fb_text.setText("   发帖 " + user.getFeed_total());
		holder.nickname.setText(user.getNickname());

		// getRelationship must not be null here. A value of "3" shows find_gz_ok and makes a click
		// request friend/unfollow; any other value shows find_gz and requests friend/follow.
		if (user.getRelationship().equals("3")) {
			holder.btn.setBackgroundResource(R.drawable.find_gz_ok);
		} else {
			holder.btn.setBackgroundResource(R.drawable.find_gz);
		}

		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("user_id", user.getId());
				// The index extra is the 0-based position as a string, e.g. "4" for the row
				// labelled 5.
				intent.putExtra("index", position + "");
				//判断关注、取消关注
				if (user.getRelationship().equals("3")) {
					intent.putExtra("tou", "friend/unfollow");
				}else{
					intent.putExtra("tou", "friend/follow");
				}
				intent.setAction("fs_follow");
				context.sendBroadcast(intent);
			}
		});


		return convertView;
	}

}
