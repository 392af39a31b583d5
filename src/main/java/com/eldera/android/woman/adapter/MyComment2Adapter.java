/*
 * Fills a comment list where each row shows a top-level comment with its floor number, author,
 * avatar, date and optional image. Below it sits a block of its replies, built as new views on
 * every bind. Names and avatars open UserInfoActivity, and images open ListPhotoActivity. Comment
 * text opens a delete dialog when the author is the stored user, and otherwise sends a
 * "comment_fb2" broadcast naming whom to reply to. Deleting and replying go out only as broadcasts
 * ("delete_comment", "comment_fb2") for whatever receiver registers those actions. After each
 * startActivity, ActivityAnimator.stackAnimation is called through reflection, and any failure is
 * printed.
 */
package com.eldera.android.woman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.FaceTextUtils;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MyDialog;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.Comment;
import com.eldera.android.woman.ui.ListPhotoActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.UserInfoActivity;
import com.eldera.android.woman.view.CircleImageView;

import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("NewApi") public class MyComment2Adapter extends BaseAdapter {
	
	
	private Activity context=null;
	private ArrayList<Comment> comments=null;
	private int avatarSize=0;
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions options=null;
	private DisplayImageOptions options2=null;
	/**
	 * Id of the user stored by UserDAO, read once at construction; comment authors are compared
	 * with it to choose between the delete dialog and a reply broadcast.
	 */
	private String uid="";
	/**
	 * Put unchanged into every reply broadcast as "comment_id"; showDialog's parameter of the same
	 * name shadows it and carries the clicked comment's own id instead.
	 */
	private String  comment_id="";
	
	public MyComment2Adapter(Activity context,ArrayList<Comment> comments,String comment_id) {
		this.context=context;
		this.comments=comments;
		this.comment_id=comment_id;
		uid=new UserDAO(context).findByAll().getId();
		// One twelfth of GbbHelpClass.getWidth, e.g. 1080 gives 90; used for both sides of the
		// square avatar.
		avatarSize=(GbbHelpClass.getWidth(context)/12);
		imageLoader = ImageLoader.getInstance();
		options=Options.getListOptions();
		options2=Options.getListOptions2();
	}

	public int getCount() {
		return comments.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Final so the click listeners created below can capture it.
		final Comment comment = comments.get(position);
		ViewHolder vh=null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			vh = new ViewHolder();
			vh.nickname=(TextView) convertView.findViewById(R.id.nickname);
			vh.content=(TextView) convertView.findViewById(R.id.comment_content);
			vh.time=(TextView) convertView.findViewById(R.id.time);
			vh.avatar=(CircleImageView) convertView.findViewById(R.id.avatar);
			// The square size is applied only when a row is first inflated; recycled rows keep it.
			LayoutParams ps1=new LayoutParams(avatarSize,avatarSize);
			vh.avatar.setLayoutParams(ps1);
			vh.index=(TextView) convertView.findViewById(R.id.index);
			vh.comment_child_layout=(LinearLayout) convertView.findViewById(R.id.comment_child_layout);
			vh.comment_fu_layout=(LinearLayout) convertView.findViewById(R.id.comment_fu_layout);
			vh.sanjiao=(ImageView) convertView.findViewById(R.id.sanjiao);
			vh.reply_btn=(TextView) convertView.findViewById(R.id.reply_btn);
			vh.comment_more_btn=(TextView) convertView.findViewById(R.id.comment_more_btn);
			vh.comment_image=(ImageView) convertView.findViewById(R.id.comment_image);
			convertView.setTag(vh);
		}
		else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.comment_more_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The floor number is one-based: position 0 shows "1楼".
		vh.index.setText((position+1)+"楼");
		vh.nickname.setText(comment.getNickname());
		SpannableString sp=FaceTextUtils.toSpannableString(context, comment.getContent());
		vh.content.setText(sp);
		vh.content.setMovementMethod(LinkMovementMethod.getInstance()); 
		// Keeps the part before the first space, splits it on '-', and shows the second and third
		// fields joined by '-'; a value with fewer than two dashes there throws
		// ArrayIndexOutOfBoundsException.
		String times[]=comment.getCreated_at().split(" ")[0].split("-");
		vh.time.setText(times[1]+"-"+times[2]);
		// An OutOfMemoryError while loading the avatar is swallowed, so the row still binds
		// without it.
		try {
			imageLoader.displayImage(comment.getAvatar(),vh.avatar,options2);
		} catch (OutOfMemoryError e) {
		}
	
		// An empty string means no image; getImages must not return null, since equals is called
		// on its result.
		if(comment.getImages().equals("")){
			vh.comment_image.setVisibility(View.GONE);
		}
		else{
			vh.comment_image.setVisibility(View.VISIBLE);
			vh.comment_image.setOnClickListener(new MyOnClickListener(0,comment.getImages()));
			try {
				// The displayed URL is rewritten, "attachments" becoming "thumb/m_600_450_80" and
				// ".png" becoming ".png.jpg", while the click listener above keeps the unmodified
				// path.
				imageLoader.displayImage(comment.getImages().replace("attachments", "thumb/m_600_450_80").replace(".png",".png.jpg"),vh.comment_image,options);
			} catch (OutOfMemoryError e) {
			}
	
		}
		
		// The reply block is rebuilt from scratch on each bind; clearing comment_child_layout
		// first keeps a recycled row from showing the replies of the row it last held.
		if(comment.getComments().size()>0){
			final int size=comment.getComments().size();
			vh.comment_more_btn.setVisibility(View.GONE);
			vh.comment_child_layout.removeAllViews();
			for(int i=0;i<size;i++){
				final Comment comment2=comment.getComments().get(i);
				vh.comment_fu_layout.setVisibility(View.VISIBLE);
				vh.sanjiao.setVisibility(View.VISIBLE);
				String time3[]=comment2.getCreated_at().split(" ")[0].split("-");
				String time4=time3[1]+"-"+time3[2];
				// Reply text is nickname, colon, content, three spaces and month-day, so the spans
				// below are placed by offsets counted on this string.
				String str=comment2.getNickname()+":"+comment2.getContent()+"   "+time4;
				int nicklen=comment2.getNickname().length();

				SpannableString spannableString=FaceTextUtils.toSpannableString(context, str);
				MyURLSpan myURLSpan = new MyURLSpan(comment2.getUser_id());
				// The nickname span runs to nicklen+1 to cover the colon too, e.g. nickname "Ann"
				// spans offsets 0 to 4, "Ann:".
				spannableString.setSpan(myURLSpan, 0, nicklen+1,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// The time starts at str.length() minus time4.length(). For example, a length of
				// 20 and a time of 5 characters give timeStart = 15.
				int timeStart=str.length()-time4.length(); //获取时间的开始位置
				TimeSpan timeSpan = new TimeSpan();
				spannableString.setSpan(timeSpan, timeStart, str.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// Each reply becomes a vertical LinearLayout holding its text and then its image.
				LinearLayout ll=new LinearLayout(context);
				ll.setOrientation(LinearLayout.VERTICAL);
				LayoutParams ps=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				// Margins set this way are in pixels.
				ps.setMargins(0, 10, 0, 10);
				TextView tv=new TextView(context);
				
				tv.setLayoutParams(ps);
				// setTextSize with a bare float uses scaled pixels (sp).
				tv.setTextSize(13.0f);
				
				tv.setTextColor(context.getResources().getColor(R.color.comment_content));
				
				tv.setText(spannableString);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				ll.addView(tv);
				
				LayoutParams psImage=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				psImage.setMargins(0, 20, 0, 0);
				ImageView im=new ImageView(context);
				im.setLayoutParams(psImage);
				im.setScaleType(ScaleType.CENTER_CROP);
				// Same empty-string rule as the top-level image.
				if(comment2.getImages().equals("")){
					im.setVisibility(View.GONE);
				}
				else{
					im.setVisibility(View.VISIBLE);
					im.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(context, "111", Toast.LENGTH_LONG).show();
							Intent in4=new Intent(context,ListPhotoActivity.class);
							in4.putExtra("path", comment2.getImages());
							in4.putExtra("ID", "0");
							context.startActivity(in4);
							ActivityAnimator activityAnim=new ActivityAnimator();
							try {
								Method mtd = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
								mtd.invoke(activityAnim, context);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					});
					try {
						// Same URL rewrite as the top-level image, with the same swallowed
						// OutOfMemoryError.
						imageLoader.displayImage(comment2.getImages().replace("attachments", "thumb/m_600_450_80").replace(".png",".png.jpg"),im,options);
					} catch (OutOfMemoryError e) {
					}
			
				}
				ll.addView(im);
				vh.comment_child_layout.addView(ll);
				
				
				// A reply written by the stored user opens the delete dialog for that reply's id;
				// any other reply sends "comment_fb2" naming the reply's author, with "isok" set
				// to "false".
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(comment2.getUser_id().equals(uid)){
							showDialog(comment2.getId());
						}
						else{
							Intent it=new Intent();
							it.putExtra("comment_id", comment_id);
							it.putExtra("friendName", comment2.getNickname());
							it.putExtra("visible_uid", comment2.getUser_id());
							it.putExtra("title", comment2.getContent());
							it.putExtra("isok", "false"); 
							it.setAction("comment_fb2");
							context.sendBroadcast(it);
						}
					}
				});
				
				im.setOnClickListener(new MyOnClickListener(0,comment2.getImages()));
			}
		}
		else{
			// With no replies the block is emptied and hidden, together with sanjiao, so a
			// recycled row shows none.
			vh.comment_child_layout.removeAllViews();
			vh.comment_fu_layout.setVisibility(View.GONE);
			vh.sanjiao.setVisibility(View.GONE);
		}
		
		// Nickname and avatar both open UserInfoActivity for the top-level author.
		vh.nickname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in2=new Intent(context,UserInfoActivity.class);
				in2.putExtra("user_id", comment.getUser_id());
				context.startActivity(in2);
				ActivityAnimator activityAnim=new ActivityAnimator();
				try {
					Method mtd = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					mtd.invoke(activityAnim, context);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		
		// Same choice as for replies, but for the top-level comment and with "isok" set to "true".
		vh.content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(comment.getUser_id().equals(uid)){
					showDialog(comment.getId());
				}
				else{
					Intent it=new Intent();
					it.putExtra("comment_id", comment_id);
					it.putExtra("friendName", comment.getNickname());
					it.putExtra("visible_uid", comment.getUser_id());
					it.putExtra("title", comment.getContent());
					it.putExtra("isok", "true");
					it.setAction("comment_fb2");
					context.sendBroadcast(it);
				}
			}
		});
		vh.avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in2=new Intent(context,UserInfoActivity.class);
				in2.putExtra("user_id", comment.getUser_id());
				context.startActivity(in2);
				ActivityAnimator activityAnim=new ActivityAnimator();
				try {
					Method mtd = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					mtd.invoke(activityAnim, context);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		
		// The reply button always broadcasts, even on the stored user's own comment, with "isok"
		// set to "false".
		vh.reply_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it=new Intent();
				it.putExtra("comment_id", comment_id);
				it.putExtra("friendName", comment.getNickname());
				it.putExtra("visible_uid", comment.getUser_id());
				it.putExtra("title", comment.getContent());
				it.putExtra("isok", "false");
				it.setAction("comment_fb2");
				context.sendBroadcast(it);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Shows a cancelable dialog; the delete button dismisses it and then broadcasts
	 * "delete_comment" with the given id, while cancel only dismisses. Nothing is removed from
	 * comments here.
	 */
	private void showDialog(final String comment_id){
		View view=LayoutInflater.from(context).inflate(R.layout.dialog_delete_comment, null);
		final MyDialog dialog=new MyDialog(context, view, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		final Button bt1=(Button) view.findViewById(R.id.delete_btn);
		Button bt2=(Button) view.findViewById(R.id.item_popupwindows_cancel);
		
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent itt=new Intent();
				itt.putExtra("comment_id", comment_id);
				itt.setAction("delete_comment");
				context.sendBroadcast(itt);
			}
		});
		
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
	}
	
	public class ViewHolder{
		CircleImageView avatar;
		TextView nickname;
		TextView time;
		TextView index;
		TextView content;
		LinearLayout comment_fu_layout;
		LinearLayout comment_child_layout;
		ImageView comment_image;
		
		ImageView sanjiao;
		TextView comment_more_btn;
		TextView reply_btn;
	}
	
	/**
	 * Opens ListPhotoActivity with the image path and index, the index sent as a string under
	 * "ID", e.g. 0 becomes "0".
	 */
	class MyOnClickListener implements OnClickListener {
		int index=0;
		String path="";
		MyOnClickListener(int index,String path){
			this.index=index;
			this.path=path;
		}
		
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent(context,ListPhotoActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("ID", index+"");
			context.startActivity(intent);
			ActivityAnimator activityAnim=new ActivityAnimator();
			try {
				Method mtd = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
				mtd.invoke(activityAnim, context);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * An inner class, it reaches the Activity of its own adapter through the context field.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String id;
		public MyURLSpan(String id) {
			this.id=id;
		}
 
		@Override
		public void updateDrawState(TextPaint ds) {
			// Nickname text is drawn in feed_nickname_color with the default link underline turned
			// off.
			ds.setColor(context.getResources().getColor(R.color.feed_nickname_color));  //设置文字颜色
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// Opens the profile of the user id given at construction.
			Intent in2=new Intent(context,UserInfoActivity.class);
			in2.putExtra("user_id", id);
			context.startActivity(in2);
			ActivityAnimator activityAnim=new ActivityAnimator();
			try {
				Method mtd = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
				mtd.invoke(activityAnim, context);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Draws and behaves the same as MyURLSpan.
	 */
	private class MyURLSpan2 extends ClickableSpan {


		private String id;
		public MyURLSpan2(String id) {
			this.id=id;
		}
 
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(context.getResources().getColor(R.color.feed_nickname_color));  //设置文字颜色
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Intent in2=new Intent(context,UserInfoActivity.class);
			in2.putExtra("user_id", id);
			context.startActivity(in2);
			ActivityAnimator activityAnim=new ActivityAnimator();
			try {
				Method mtd = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
				mtd.invoke(activityAnim, context);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Styles the time at the end of a reply; its onClick does nothing.
	 */
	private class TimeSpan extends ClickableSpan {

		public TimeSpan() {
			
		}
 
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(context.getResources().getColor(R.color.comment_time));  //设置文字颜色
			// TextPaint sizes are in pixels, so the time is drawn at 25 px whatever the screen
			// density.
			ds.setTextSize(25.0f);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			
		}
	}

}
