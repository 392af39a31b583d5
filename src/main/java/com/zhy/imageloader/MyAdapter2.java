/*
 * Grid adapter for picking a single image from one folder, whose items are file names joined to
 * the folder path. The special item "photo" shows a camera button in place of the selection
 * overlay. Tapping any image that is not already picked replaces the shared static
 * DemoApplication.mSelectedImage with that one image's path. It then sends a broadcast whose
 * action depends on fs, finishes the hosting activity and plays a back animation. The result is
 * left in the shared list before the broadcast goes out.
 */
package com.zhy.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.ui.DemoApplication;
import com.eldera.android.woman.ui.R;
import com.zhy.utils.CommonAdapter;
import com.zhy.utils.ViewHolder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class MyAdapter2 extends CommonAdapter<String>
{

	/**
	 * 用户选择的文件夹路径
	 */
	private String mDirPath;
	private Activity mContext;
	/**
	 * Maps a full path (dirPath + "/" + name) to a MediaStore image id kept as a string.
	 */
	private HashMap<String, String> image_ids;
	/**
	 * Chooses the broadcast action a pick sends: "user_logo2", "reply_comment", or any other value
	 * for the default.
	 */
	private String fs="";

	public MyAdapter2(Activity context, List<String> mDatas, int itemLayoutId,
			String dirPath, HashMap<String, String> image_ids,String fs)
	{
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.mContext = context;
		this.image_ids = image_ids;
		this.fs = fs;
	}

	@Override
	public void convert(final ViewHolder helper, final String item)
	{
		// 设置占位图
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// 设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		RelativeLayout choose_layout = helper.getView(R.id.choose_layout);

		final ImageView mImageView = helper.getView(R.id.id_item_image);
		
		ImageView photoBtn = helper.getView(R.id.photo_btn);
		
		// "photo" is a sentinel item, not a file. Both branches set both visibilities, so a reused
		// cell never keeps the other kind's button state.
		if(item.equals("photo")) {
			choose_layout.setVisibility(View.GONE);
			photoBtn.setVisibility(View.VISIBLE);
			photoBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Clearing before the broadcast means a capture starts from an empty
					// selection.
					DemoApplication.mSelectedImage.clear();					
					Intent intent = new Intent();
					intent.setAction("take_photo");
					mContext.sendBroadcast(intent);	
				}
			});
		}else{
			choose_layout.setVisibility(View.VISIBLE);
			photoBtn.setVisibility(View.GONE);
		}

		// Single-select never tints a cell, so any filter left from earlier use is removed.
		mImageView.setColorFilter(null);
		mImageView.setOnClickListener(new OnClickListener()
		{

			// Only an image not already picked reacts; tapping the current pick again does
			// nothing.
			@Override
			public void onClick(View v)
			{

				//只能单选
				if(!DemoApplication.mSelectedImage.contains(mDirPath + "/" + item))
				{
					
					// Clearing first makes the new pick replace any earlier one instead of adding
					// to it.
					DemoApplication.mSelectedImage.clear();
					
					// The stored path is looked up in MediaStore by id. If there is no cursor or
					// no row, the selection stays empty, but the broadcast and finish still
					// happen. A path with no stored id (found on storage, not in the media
					// library) is selected as is.
					String image_id = image_ids.get(mDirPath+"/"+item);
					if (image_id == null) DemoApplication.mSelectedImage.add(mDirPath + "/" + item);
					 String[]  projection ={ MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
					 Cursor cursor = mContext.getContentResolver().query(
							 MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id=?", new String[]{String.valueOf(image_id)}, null );
					 // The DATA column holds the file path the media store keeps for that id, and
					 // that path is what gets selected.
					 if ( cursor!= null&&cursor.moveToFirst() ) { 
					     String image_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)); 
					     DemoApplication.mSelectedImage.add(image_path);
					 }
					
					 // For example, fs "reply_comment" sends "reply_comment_image", while "" or
					 // any unlisted value sends "choose_bg_or_user_logo".
					 if(fs.equals("user_logo2")){
						 Intent intent = new Intent();
							intent.setAction("choose_user_logo");
							mContext.sendBroadcast(intent);	 
					 }else if(fs.equals("reply_comment")){
						 Intent intent = new Intent();
							intent.setAction("reply_comment_image");
							mContext.sendBroadcast(intent);	 
					 }else{						 
						 Intent intent = new Intent();
							intent.setAction("choose_bg_or_user_logo");
							mContext.sendBroadcast(intent);	 
					 }
					
					
					// The activity finishes after the broadcast is sent. stackBackAnimation is
					// found by name through reflection, so a renamed method or changed parameter
					// fails only at run time. That failure is caught and printed, and the finish
					// still stands.
					mContext.finish();
					ActivityAnimator anim = new ActivityAnimator();
					try {
						Class<?> cls = anim.getClass();
						Method method = cls.getMethod("stackBackAnimation", new Class[]{Activity.class});
						method.invoke(anim, new Object[]{mContext});
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}

		});
		


	}
}
