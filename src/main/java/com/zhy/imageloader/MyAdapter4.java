/*
 * Multi-select picker over one folder that allows up to nine images and numbers each cell in the
 * order it was picked. Selection state lives in two parallel static lists:
 * DemoApplication.mSelectedImage holds paths and mSelectedIndex holds their label numbers as
 * strings. views collects the label TextViews of picked cells that are currently bound, so a
 * deselect can renumber the others. An item "" skips all binding, and "1" is a camera cell that
 * broadcasts "take_photo2".
 */
package com.zhy.imageloader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldera.android.woman.ui.DemoApplication;
import com.eldera.android.woman.ui.R;
import com.zhy.utils.Common2Adapter;
import com.zhy.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter4 extends Common2Adapter<String>
{

	/**
	 * 用户选择的文件夹路径
	 */
	private String mDirPath;
	private Context mContext;
	/**
	 * Kept here because convert receives a position and must look up its own item.
	 */
	private List<String> mDatas;
	/**
	 * Holds label views, not paths, so a reused label is removed on rebind and re-added by the
	 * restore loop when its image is still picked.
	 */
	private ArrayList<TextView> views;
	

	public MyAdapter4(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath)
	{
		super(context, mDatas, itemLayoutId);
		this.mDatas = mDatas;
		this.mDirPath = dirPath;
		this.mContext = context;
		views = new ArrayList<TextView>();
	}

	@Override
	public void convert(final ViewHolder helper, int position)
	{
		final String item  = mDatas.get(position);
		if(!item.equals("")){
		// 设置占位图
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		helper.setBackgroundResource(R.id.id_item_select,
				R.drawable.choose_image_unchecked);
		// 设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		RelativeLayout choose_layout = helper.getView(R.id.choose_layout);

		final TextView mSelect = helper.getView(R.id.id_item_select);
		mSelect.setId(position);
		// A recycled label starts blank and out of views; the loop at the end restores a picked one.
		mSelect.setText("");
		views.remove(mSelect);
		final ImageView mImageView = helper.getView(R.id.id_item_image);
		
		ImageView photoBtn = helper.getView(R.id.photo_btn);
		
		// "1" is a sentinel item, not a file name.
		if(item.equals("1")) {
			choose_layout.setVisibility(View.GONE);
			photoBtn.setVisibility(View.VISIBLE);
			photoBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {										
					Intent intent = new Intent();
					intent.setAction("take_photo2");
					mContext.sendBroadcast(intent);	
				}
			});
		}else{
			choose_layout.setVisibility(View.VISIBLE);
			photoBtn.setVisibility(View.GONE);
		}
		
		mImageView.setColorFilter(null);
		mImageView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				// 已经选择过该图片
				if(DemoApplication.mSelectedImage.contains(mDirPath + "/" + item))
				{
					// One-based pick number of this image, e.g. the third pick gives 3.
					int removed = DemoApplication.mSelectedImage.indexOf(mDirPath + "/" + item) + 1;
					// mSelectedIndex holds "1".."n" in order, so dropping the string for the
					// current size keeps it "1".."n-1", matching the renumbered labels. The size
					// must be read before the path is removed.
					DemoApplication.mSelectedIndex.remove(DemoApplication.mSelectedImage.size()+"");
					DemoApplication.mSelectedImage.remove(mDirPath + "/" + item);
			
					views.remove(mSelect);
					// The labels numbered above the removed one move down by one. For example,
					// removing "2" of "1","2","3" leaves "1","2".
					for (int i = 0; i < views.size(); i++) {
						TextView textView = views.get(i);
						int number = Integer.parseInt(textView.getText().toString());
						if (number > removed) {
							textView.setText((number-1)+""); 
						}
					}
					mSelect.setBackgroundResource(R.drawable.choose_image_unchecked);
					mSelect.setText("");
					mImageView.setColorFilter(null);
					
				
				} else
				// 未选择该图片
				{
					// Nine is the cap, so a tenth pick shows a toast and changes nothing.
					if(DemoApplication.mSelectedImage.size() < 9){						
						DemoApplication.mSelectedImage.add(mDirPath + "/" + item);
						// The stored number equals the new selection size, e.g. a third pick
						// stores "3".
						DemoApplication.mSelectedIndex.add(DemoApplication.mSelectedImage.size()+"");
						views.add(mSelect);
						mSelect.setBackgroundResource(R.drawable.choose_image_checked);
						mSelect.setText(DemoApplication.mSelectedImage.size()+"");
						// Semi-transparent black tint marks a picked image, and deselecting clears
						// it.
						mImageView.setColorFilter(Color.parseColor("#77000000"));
					}else{
						Toast.makeText(mContext, "最多选择9张图片!", Toast.LENGTH_LONG).show();
					}
				}

			}

		});
		
		// On each bind, checked state is restored from the shared selection using the stored
		// number. The label is registered in views again so renumbering reaches it.
		for (int i = 0; i < DemoApplication.mSelectedImage.size(); i++) {
			String string = DemoApplication.mSelectedImage.get(i);
			if(string.equals(mDirPath + "/" + item)){
				views.add(mSelect);
				// Index i of mSelectedImage pairs with index i of mSelectedIndex, so the label
				// gets this path's stored number.
				mSelect.setText(DemoApplication.mSelectedIndex.get(i));
				mSelect.setBackgroundResource(R.drawable.choose_image_checked);
				mImageView.setColorFilter(Color.parseColor("#77000000"));
			}
		}


		}
	}
}
