/*
 * Binds a list of comments to list rows: each row shows the commenter's avatar, name, a 1-based
 * floor label, a month-day date, the text with face spans, an optional image thumbnail and up to
 * three nested replies that are built in code. Taps on names, avatars, images and the reply or
 * more buttons start the profile, thread or photo activities, each followed by a reflective call
 * to ActivityAnimator.stackAnimation. Taps on comment text send a "comment_fb" broadcast. For the
 * current user's own comments they open instead a delete dialog whose confirm button broadcasts
 * "delete_comment". The current user id is read once in the constructor and compared with each
 * comment's user id at click time.
 */
package com.eldera.android.woman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.FaceTextUtils;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.ImageTouchListener;
import com.eldera.android.woman.help.MyDialog;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.Comment;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.ui.CommentListActivity;
import com.eldera.android.woman.ui.ListPhotoActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.UserInfoActivity;
import com.eldera.android.woman.view.CircleImageView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MyCommentAdapter extends BaseAdapter
{
	private Activity context = null;
	
	private Feed feed;
	
	private ArrayList<Comment> comments = null;
	
	private int avatarSize = 0;
	
	protected ImageLoader imageLoader = null;

	private DisplayImageOptions options = null;
	
	private DisplayImageOptions options2 = null;
	
	private String uid = "";
	
	public MyCommentAdapter(Activity context, ArrayList<Comment> comments,Feed feed)
	{
		// The span classes below are inner classes and reach this adapter's activity.
		this.context = context;
		this.comments = comments;
		this.feed = feed;
		// findByAll() must return a user here, or the constructor throws a NullPointerException
		// before the adapter exists.
		this.uid = new UserDAO(context).findByAll().getId();
		// The avatar edge is one twelfth of the width from GbbHelpClass.getWidth, so a width of
		// 1080 gives 90-pixel avatars.
		this.avatarSize = GbbHelpClass.getWidth(context)/12;
		this.imageLoader = ImageLoader.getInstance();
		// options is used for comment and reply images, and options2 for avatars.
		this.options = Options.getListOptions();
		this.options2 = Options.getListOptions2();
	}

	@Override
	public int getCount()
	{
		// Only top-level comments count as rows; replies are drawn inside their parent's row.
		return comments.size();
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
	public View getView(final int position, View convertView, ViewGroup arg2)
	{
		// The comment is fetched up front and kept final because every click listener below
		// captures it.
		final Comment comment = comments.get(position);
		ViewHolder viewHolder;
		if (null == convertView)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.content = (TextView) convertView.findViewById(R.id.comment_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
			// Avatar size is applied only when a row is first inflated; recycled rows keep the
			// params set then.
			LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(avatarSize,avatarSize);
			viewHolder.avatar.setLayoutParams(cp);
			viewHolder.index = (TextView) convertView.findViewById(R.id.index);
			viewHolder.comment_child_layout = (LinearLayout) convertView.findViewById(R.id.comment_child_layout);
			viewHolder.comment_fu_layout = (LinearLayout) convertView.findViewById(R.id.comment_fu_layout);
			viewHolder.sanjiao = (ImageView) convertView.findViewById(R.id.sanjiao);
			viewHolder.reply_btn = (TextView) convertView.findViewById(R.id.reply_btn);
			viewHolder.comment_more_btn = (TextView) convertView.findViewById(R.id.comment_more_btn);
			viewHolder.comment_image = (ImageView) convertView.findViewById(R.id.comment_image);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// setFlags replaces the paint's whole flag set with just the underline flag rather than
		// adding to it.
		viewHolder.comment_more_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		// The floor label is position plus one, so the first row is labelled 1; the reply and more
		// buttons reuse the same label as their title.
		viewHolder.index.setText((position+1)+"楼");
		viewHolder.nickname.setText(comment.getNickname());
		SpannableString sp = FaceTextUtils.toSpannableString(context, comment.getContent());
		viewHolder.content.setText(sp);
		viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
		// Keeps only month and day: the text before the first space is split on '-', and fields 1
		// and 2 are joined. A value with fewer than three dash-separated fields throws
		// ArrayIndexOutOfBoundsException.
		String time = comment.getCreated_at().split(" ")[0];
		String[] t = time.split("-");
		viewHolder.time.setText(t[1]+"-"+t[2]);
		try
		{
			// An OutOfMemoryError while loading the avatar is swallowed, so the row still renders
			// without it.
			imageLoader.displayImage(comment.getAvatar(), viewHolder.avatar, options2);
		}
		catch(OutOfMemoryError e)
		{
			
		}
		// An empty images string means no attachment; getImages must not return null here.
		if(comment.getImages().equals(""))
		{
			viewHolder.comment_image.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.comment_image.setVisibility(View.VISIBLE);
			// The viewer receives the full image path, not the thumbnail path built below.
			viewHolder.comment_image.setOnClickListener(new MyOnClickListener(0,comment.getImages()));
			try
			{
				// Every "attachments" becomes "thumb/m_600_450_80" and every ".png" becomes
				// ".png.jpg", so ".../attachments/a.png" loads ".../thumb/m_600_450_80/a.png.jpg".
				imageLoader.displayImage(comment.getImages().replace("attachments", "thumb/m_600_450_80").replace(".png", ".png.jpg"), viewHolder.comment_image, options);
			}
			catch(OutOfMemoryError e)
			{
				
			}
		}
		if(comment.getComments().size()>0)
		{
			final int shownCount;
			// At most three replies are drawn; the more button appears at three or more, so
			// exactly three replies also show it.
			if(comment.getComments().size()>=3)
			{
				shownCount = 3;
				viewHolder.comment_more_btn.setVisibility(View.VISIBLE);
			}
			else
			{
				shownCount = comment.getComments().size();
				viewHolder.comment_more_btn.setVisibility(View.GONE);
			}
			// Recycled rows still hold the reply views of their previous comment, and without this
			// clear they would pile up.
			viewHolder.comment_child_layout.removeAllViews();
			for(int i = 0; i < shownCount; i++)
			{
				final Comment comment2 = comment.getComments().get(i);
				// The reply container and sanjiao are shown only when at least one reply is drawn;
				// the else branch below hides them.
				viewHolder.comment_fu_layout.setVisibility(View.VISIBLE);
				viewHolder.sanjiao.setVisibility(View.VISIBLE);
				String time2 = comment2.getCreated_at().split(" ")[0];
				String[] t2 = time2.split("-");
				
				time2 = t2[1]+"-"+t2[2];
				// Text layout is nickname, colon, content, three spaces, date; the span offsets
				// below are counted on this string, so they hold only while the spannable keeps
				// the same characters.
				String contentstr = comment2.getNickname()+":"+comment2.getContent() +"   "+time2;
				int nicklen = comment2.getNickname().length();
				SpannableString sp2 = FaceTextUtils.toSpannableString(context, contentstr);
				MyURLSpan myUrlSpan = new MyURLSpan(comment2.getUser_id());
				// The profile span covers the nickname plus the colon: nickname "Ann" (length 3)
				// gives span 0..4 over "Ann:".
				sp2.setSpan(myUrlSpan, 0, nicklen+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// Start of the trailing date. For "Ann:hi   03-07" (length 14) with "03-07"
				// (length 5), timeStart is 9, so the date span is 9..14.
				int timeStart = contentstr.length() - time2.length();
				TimeSpan timeSpan = new TimeSpan();
				sp2.setSpan(timeSpan, timeStart, contentstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// Each reply gets its own vertical layout holding its text and then its optional
				// image.
				LinearLayout fuLayout = new LinearLayout(context);
				fuLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams fullp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				fullp.setMargins(0, 10, 0, 10);
				TextView tv = new TextView(context);
				tv.setLayoutParams(fullp);
				// setTextSize(float) takes scaled pixels, so this is 13sp.
				tv.setTextSize(13);
				tv.setTextColor(context.getResources().getColor(R.color.comment_content));
				tv.setText(sp2);
				// LinkMovementMethod lets the ClickableSpans in the reply text receive taps.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				fuLayout.addView(tv);
				
				LinearLayout.LayoutParams lpf = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lpf.setMargins(0, 20, 0, 0);
				ImageView im2=new ImageView(context);
				im2.setLayoutParams(lpf);
				im2.setOnTouchListener(ImageTouchListener.VIEW_TOUCH_LIGHT);
				im2.setScaleType(ScaleType.CENTER_CROP);
				if(comment2.getImages().equals(""))
				{
					im2.setVisibility(View.GONE);
				}
				else
				{
					im2.setVisibility(View.VISIBLE);
					imageLoader.displayImage(comment2.getImages().replace("attachments", "thumb/m_600_450_80").replace(".png", ".png.jpg"), im2, options);
				}
				fuLayout.addView(im2);
				viewHolder.comment_child_layout.addView(fuLayout);
				
				// Tapping another user's reply broadcasts "comment_fb" with "isok" as "false". The
				// top-level handler below sends "true". Tapping the current user's own reply opens
				// the delete dialog.
				tv.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View arg0)
					{
						if(!comment2.getUser_id().equals(uid))
						{
							Intent intent = new Intent();
							intent.putExtra("comment_id", comment2.getId());
							intent.putExtra("friendName", comment2.getNickname());
							intent.putExtra("visible_uid", comment2.getUser_id());	
							intent.putExtra("title", comment2.getContent());	
							intent.putExtra("isok", "false");	
							intent.setAction("comment_fb");
							context.sendBroadcast(intent);
						}
						else
						{
							showDialog(comment2.getId());
						}
					}
				});
				// The listener is set even when the image is GONE; gone views receive no taps.
				im2.setOnClickListener(new MyOnClickListener(0,comment2.getImages()));
			}
		}
		else
		{
			// With no replies, views left from a recycled row are cleared and the reply area is
			// hidden.
			viewHolder.comment_child_layout.removeAllViews();
			viewHolder.comment_fu_layout.setVisibility(View.GONE);
			viewHolder.sanjiao.setVisibility(View.GONE);
		}
		// Listeners are reattached on every bind so they capture this row's comment rather than
		// the one the recycled view last showed.
		viewHolder.nickname.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent in = new Intent(context,UserInfoActivity.class);
				in.putExtra("user_id", comment.getUser_id());
				context.startActivity(in);
				ActivityAnimator activityAnim = new ActivityAnimator();  
		        // stackAnimation is looked up by reflection. Any failure, a missing method
		        // included, is caught and printed, so the profile still opens without the
		        // transition.
		        try  
		        {  
		            activityAnim.getClass().getMethod(  
		                    "stackAnimation", Activity.class)  
		                    .invoke(activityAnim, context);  
		        }
		        catch(Exception e)
		        {  
		            e.printStackTrace();
		        } 	
			}
		});
		viewHolder.content.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				if(!comment.getUser_id().equals(uid))
				{
					Intent intent = new Intent();
					intent.putExtra("comment_id", comment.getId());
					intent.putExtra("friendName", comment.getNickname());
					intent.putExtra("visible_uid", comment.getUser_id());	
					intent.putExtra("title", comment.getContent());	
					intent.putExtra("isok", "true");		
					intent.setAction("comment_fb");
					context.sendBroadcast(intent);
				}
				else
				{
					showDialog(comment.getId());
				}
			}
		});
		// An avatar tap behaves like a nickname tap and opens the commenter's profile.
		viewHolder.avatar.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent in = new Intent(context,UserInfoActivity.class);
				in.putExtra("user_id", comment.getUser_id());
				context.startActivity(in);
				ActivityAnimator activityAnim = new ActivityAnimator();  
		        try  
		        {  
		            activityAnim.getClass().getMethod(  
		                    "stackAnimation", Activity.class)  
		                    .invoke(activityAnim, context);  
		        }
		        catch(Exception e)
		        {  
		            e.printStackTrace();
		        } 	
			}
		});
		// Opens the thread for this comment with the comment and feed serialized in the bundle and
		// "isshow" set to "true". The more button below differs only in sending "false".
		viewHolder.reply_btn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				 Intent in = new Intent(context,CommentListActivity.class);
				 Bundle mBundle = new Bundle();
				 mBundle.putSerializable("COMMENT", comment);
				 mBundle.putSerializable("COMMENTFEED", feed);
		         in.putExtras(mBundle);
		        in.putExtra("comment_id", comment.getId());
		        in.putExtra("isshow", "true");
		        in.putExtra("title", (position+1)+"楼");
				context.startActivity(in);
				ActivityAnimator activityAnim = new ActivityAnimator();  
		        try  
		        {  
		            activityAnim.getClass().getMethod(  
		                    "stackAnimation", Activity.class)  
		                    .invoke(activityAnim, context);  
		        }
		        catch(Exception e)
		        {  
		            e.printStackTrace();
		        } 		
			}
		});
		// Reached only when the more button is visible, meaning the comment has three or more
		// replies.
		viewHolder.comment_more_btn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				 Intent in = new Intent(context,CommentListActivity.class);
				 Bundle mBundle = new Bundle();
				 mBundle.putSerializable("COMMENT", comment);
				 mBundle.putSerializable("COMMENTFEED", feed);
		         in.putExtras(mBundle);
		        in.putExtra("comment_id", comment.getId());
		        in.putExtra("isshow", "false");
		        in.putExtra("title", (position+1)+"楼");
				context.startActivity(in);
				ActivityAnimator activityAnim = new ActivityAnimator();  
		        try  
		        {  
		            activityAnim.getClass().getMethod(  
		                    "stackAnimation", Activity.class)  
		                    .invoke(activityAnim, context);  
		        }
		        catch(Exception e)
		        {  
		            e.printStackTrace();
		        } 	
			}
		});
		return convertView;
	}

	/**
	 * Child views of one row are cached as the row's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	public class ViewHolder
	{
		TextView nickname;
		TextView content;
		TextView time;
		TextView reply_btn;
		CircleImageView avatar;
		TextView index;
		LinearLayout comment_child_layout;
		ImageView sanjiao;
		LinearLayout comment_fu_layout;
		TextView comment_more_btn;
		ImageView comment_image;
	}
	
	/**
	 * Opens ListPhotoActivity with the image path and the index as a string extra "ID"; every use
	 * in this adapter passes index 0.
	 */
	class MyOnClickListener implements OnClickListener
	{
		int index = 0;
		String path = "";
		MyOnClickListener(int index,String path)
		{
			this.index = index;
			this.path = path;
		}
		@Override
		public void onClick(View arg0)
		{
			Intent intent = new Intent(context,ListPhotoActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("ID", index+"");
			context.startActivity(intent);
			ActivityAnimator activityAnim = new ActivityAnimator();  
	        try  
	        {  
	            activityAnim.getClass().getMethod(  
	                    "stackAnimation", Activity.class)  
	                    .invoke(activityAnim, context);  
	        }
	        catch(Exception e)
	        {  
	            e.printStackTrace();
	        } 
		}
	}
	
	/**
	 * Nickname span in reply text: it is drawn in feed_nickname_color without the default link
	 * underline, and tapping it opens the profile of the stored user id.
	 */
	private class MyURLSpan extends ClickableSpan
	{
		
		private String id;
		
		public MyURLSpan(String id)
		{
			this.id = id;
		}
		
		@Override
		public void updateDrawState(TextPaint ds)
		{
	        ds.setColor(context.getResources().getColor(R.color.feed_nickname_color));
	        ds.setUnderlineText(false);
		}
		
		@Override
		public void onClick(View arg0)
		{
			Intent in = new Intent(context,UserInfoActivity.class);
			in.putExtra("user_id", id);
			context.startActivity(in);
			ActivityAnimator activityAnim = new ActivityAnimator();  
	        try  
	        {  
	            activityAnim.getClass().getMethod(  
	                    "stackAnimation", Activity.class)  
	                    .invoke(activityAnim, context);  
	        }
	        catch(Exception e)
	        {  
	            e.printStackTrace();
	        } 
		}
	}
	/**
	 * Draws and behaves the same as MyURLSpan: nickname color, no underline, and a tap opens the
	 * stored user's profile.
	 */
	private class MyURLSpan2 extends ClickableSpan
	{
		
		private String id;
		
		public MyURLSpan2(String id)
		{
			this.id = id;
		}
		
		@Override
		public void updateDrawState(TextPaint ds)
		{
	        ds.setColor(context.getResources().getColor(R.color.feed_nickname_color));
	        ds.setUnderlineText(false);
		}
		
		@Override
		public void onClick(View arg0)
		{
			Intent in = new Intent(context,UserInfoActivity.class);
			in.putExtra("user_id", id);
			context.startActivity(in);
			ActivityAnimator activityAnim = new ActivityAnimator();  
	        try  
	        {  
	            activityAnim.getClass().getMethod(  
	                    "stackAnimation", Activity.class)  
	                    .invoke(activityAnim, context);  
	        }
	        catch(Exception e)
	        {  
	            e.printStackTrace();
	        } 
		}
	}
	
	/**
	 * Restyles the trailing reply date; TextPaint.setTextSize takes raw pixels, so 25 here does
	 * not scale with font settings the way the 13sp reply text does.
	 */
	private class TimeSpan extends ClickableSpan
	{
		
		@Override
		public void updateDrawState(TextPaint ds)
		{
	        ds.setColor(context.getResources().getColor(R.color.comment_time));
	        ds.setTextSize(25);
	        ds.setUnderlineText(false);
		}
		
		@Override
		public void onClick(View arg0)
		{
			
		}
	}
	/**
	 * Shows the delete dialog before wiring its buttons. Confirm dismisses it and broadcasts
	 * "delete_comment" with the id. Cancel, a touch outside or the back key only dismiss it.
	 */
	private void showDialog(final String comment_id)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_comment, null);
		final MyDialog dialog = new MyDialog(context,view,R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		
		Button bt1=(Button) view.findViewById(R.id.delete_btn);
		Button bt2=(Button) view.findViewById(R.id.item_popupwindows_cancel);
		bt1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dialog.dismiss();  
				Intent intent = new Intent();
				intent.putExtra("comment_id", comment_id);
				intent.setAction("delete_comment");
				context.sendBroadcast(intent);
			}
		});
		bt2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dialog.dismiss();  
			}
			});
		}
}
