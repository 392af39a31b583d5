/*
 * Binds a list of MessageModel entries to rows showing the sender's circular avatar, nickname,
 * elapsed time and, when one exists, the first attached image. The constructor fixes the shared
 * ImageLoader, two display option sets and a square size taken from the screen width. getView
 * reuses rows through ViewHolder tags, so each bind must reset visibility on both branches.
 * Tapping an avatar opens UserInfoActivity for that sender and then runs a transition found by
 * reflection.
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
import com.eldera.android.woman.model.MessageModel;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.UserInfoActivity;
import com.eldera.android.woman.view.CircleImageView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("NewApi") 
public class MyMessageLikeAdapter extends BaseAdapter {

	/**
	 * the Activity this adapter was made for; inflation and avatar clicks both use it
	 */
	private Activity context = null;
	/**
	 * Held by reference, as the constructor assigns it; getCount and getView read it directly, so
	 * the caller must call notifyDataSetChanged after changing the list.
	 */
	private ArrayList<MessageModel> messageModels = null; 
	protected ImageLoader imageLoader = null;
	/**
	 * Display options for the attached image; options2 below is used for the avatar.
	 */
	private DisplayImageOptions options = null;
	private DisplayImageOptions options2 = null;
	/**
	 * Side of the square avatar and image, one eighth of GbbHelpClass.getWidth with integer
	 * division: a width of 1080 gives 135.
	 */
	private int w = 0;
	
	public class ViewHolder{
		TextView nickname;
		TextView time;
		CircleImageView avatar;
		ImageView image;
	}

	public MyMessageLikeAdapter(Activity context,
			ArrayList<MessageModel> messageModels) {
		super();
		this.context = context;
		this.messageModels = messageModels;
		this.imageLoader = ImageLoader.getInstance();
		this.options = Options.getListOptions();
		this.options2 = Options.getListOptions2();
		this.w = GbbHelpClass.getWidth(context)/8;
	}

	@Override
	public int getCount() {
		return messageModels.size();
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
		final MessageModel message = messageModels.get(position);
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_like, null); 
			viewHolder = new ViewHolder();
			// Sizes and margins are set only when a row is first inflated; recycled rows keep
			// them.
			RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(w, w);
			vp.setMargins(20, 30, 20, 30);
			viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
			viewHolder.avatar.setLayoutParams(vp);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			RelativeLayout.LayoutParams vp2 = new RelativeLayout.LayoutParams(w, w);
			// pins the image to the parent's right edge
			vp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			vp2.setMargins(20, 20, 20, 20);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.image.setLayoutParams(vp2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.nickname.setText(message.getNickname()+":");
		// Shows the gap that dateDiff computes between the message time and now, followed by a
		// fixed suffix.
		viewHolder.time.setText(GbbHelpClass.dateDiff(message.getTime(), GbbHelpClass.getTime())+"前");
		// Splitting an empty string yields one empty element, so images[0] always exists, but it
		// is only used when the image field is non-empty.
		String[] images = message.getImage().split(",");
		
		imageLoader.displayImage(message.getAvatar(), viewHolder.avatar, options2);
		// Visibility is set on both branches because a recycled row may still carry the previous
		// message's state.
		if(!message.getImage().equals("")){
			viewHolder.image.setVisibility(View.VISIBLE);
			// Every "attachments" in the first URL is swapped for the thumb path before loading.
			imageLoader.displayImage(images[0].replace("attachments", "thumb/200_200_85"), viewHolder.image, options);
		} else {
			viewHolder.image.setVisibility(View.GONE);
		}
		
		// The listener is replaced on every bind so that it captures this position's message, not
		// a recycled one.
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context,UserInfoActivity.class);
				in.putExtra("user_id", message.getUser_id());
				context.startActivity(in);
				ActivityAnimator anim = new ActivityAnimator();
				Method method;
				// transition animation is looked up by name
				try {
					method = anim.getClass().getMethod("stackAnimation",new Class[] { Activity.class });
					// Runs after startActivity. Any failure in the lookup or the call is only
					// printed, so the new screen still opens without the animation.
					method.invoke(anim, context);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (Exception ex){
					ex.printStackTrace();
				}   
			}
		});

		return convertView;
	}

}
