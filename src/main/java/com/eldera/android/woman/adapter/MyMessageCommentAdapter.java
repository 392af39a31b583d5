/*
 * Binds rows of comments left on the user's posts from a shared list of MessageModel. Rows are
 * inflated once and their views cached in a ViewHolder tag. Every getView call rebinds the text,
 * the avatar, the post picture and a fresh avatar click listener, so a recycled row carries
 * nothing over from its last item. Tapping the avatar starts UserInfoActivity for the commenter
 * and then plays the stack transition.
 */
package com.eldera.android.woman.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.FaceTextUtils;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.MessageModel;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.UserInfoActivity;
import com.eldera.android.woman.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Comments on my posts: who commented (avatar, nickname), when, and which post (its text and first
 * picture). A tap on the avatar opens that user's profile; row taps are handled by the list.
 */
public class MyMessageCommentAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<MessageModel> messageModels;
	private ImageLoader imageLoader;
	/**
	 * options is used for the post picture and options2 for the round avatar.
	 */
	private DisplayImageOptions options, options2;

	private class ViewHolder {
		CircleImageView avatar;
		TextView nickname, content, time;
		ImageView image;
	}

	public MyMessageCommentAdapter(Activity context, ArrayList<MessageModel> messageModels) {
		this.context = context;
		this.messageModels = messageModels;
		this.imageLoader = ImageLoader.getInstance();
		this.options = Options.getListOptions();
		this.options2 = Options.getListOptions2();
	}

	@Override
	public int getCount() {
		return messageModels.size();
	}

	@Override
	public Object getItem(int position) {
		return messageModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_comment, parent, false);
			holder = new ViewHolder();
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.message_comment_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.message_comment_nickname);
			holder.content = (TextView) convertView.findViewById(R.id.message_comment_content);
			holder.time = (TextView) convertView.findViewById(R.id.message_comment_time);
			holder.image = (ImageView) convertView.findViewById(R.id.message_comment_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so that the click listener below can read it; each bind captures the message the
		// row now shows.
		final MessageModel message = messageModels.get(position);
		holder.nickname.setText(message.getNickname() + " 评论了你的帖子");
		holder.content.setText(FaceTextUtils.toSpannableString(context, message.getContent()));
		holder.time.setText(GbbHelpClass.dateDiff(message.getTime(), GbbHelpClass.getTime()) + "前");
		imageLoader.displayImage(message.getAvatar(), holder.avatar, options2);
		if (message.getImage() == null || message.getImage().equals("")) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			// Only the first of the comma-separated pictures is shown; for example, "a.jpg,b.jpg"
			// loads "a.jpg".
			imageLoader.displayImage(message.getImage().split(",")[0], holder.image, options);
		}
		// A new listener replaces the old one on every bind, so a recycled row opens the profile
		// of the user it now shows.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, UserInfoActivity.class);
				in.putExtra("user_id", message.getUser_id());
				context.startActivity(in);
				ActivityAnimator anim = new ActivityAnimator();
				try {
					// stackAnimation is looked up by reflection and called after startActivity.
					// Any failure, including a missing method, is only printed, and the profile
					// still opens.
					anim.getClass().getMethod("stackAnimation", Activity.class).invoke(anim, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}
}
