/*
 * Adapter for the grid of images chosen for a feed post, whose items are full paths and where ""
 * marks an empty slot. Each cell is square, a quarter of the screen width after subtracting 120
 * pixels. The close button drops the path from both PublishFeedActivity.images and
 * DemoApplication.mSelectedImage. It then restores one "" slot if the list has room and refreshes
 * the grid.
 */
package com.zhy.imageloader;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.ui.DemoApplication;
import com.eldera.android.woman.ui.PublishFeedActivity;
import com.eldera.android.woman.ui.R;
import com.zhy.utils.CommonAdapter;
import com.zhy.utils.ViewHolder;

import java.util.List;

public class MyAdapter3 extends CommonAdapter<String>
{

	private Activity mContext;
	private int w=0;
	public MyAdapter3(Activity context, List<String> mDatas, int itemLayoutId
			)
	{
		super(context, mDatas, itemLayoutId);
		this.mContext = context;
		// Example: a width of 1080 gives (1080 - 120) / 4 = 240 pixels per side.
		w = (GbbHelpClass.getWidth(context)-120)/4;
	}

	@Override
	public void convert(ViewHolder helper, final String item)
	{
		// 设置占位图
		helper.setImageResource(R.id.image, R.drawable.pictures_no);
		// 设置图片
		helper.setImageByUrl(R.id.image,  item);
		ImageView imageView  = helper.getView(R.id.image);
		ImageButton closeBtn = helper.getView(R.id.close_btn);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(w,w);
		// Each side gets a 20-pixel margin around the square image.
		layoutParams.setMargins(20, 20, 20, 20);
		imageView.setLayoutParams(layoutParams);
		
		
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {}
		});
		
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				PublishFeedActivity.images.remove(item);
				DemoApplication.mSelectedImage.remove(item);
				// The scan checks for an existing "" so the list never gains a second empty slot.
				boolean isExist =false;
				for (String string : PublishFeedActivity.images) {
					if(string.equals("")){
						isExist=true;
					}
				}
				// Example: with nine photos, removing one leaves eight and no "", so "" is
				// appended. A list that already has its slot gets nothing added.
				if(PublishFeedActivity.images.size()<9&&!isExist){
					PublishFeedActivity.images.add("");
				}
				
				notifyDataSetChanged();
			}
		});

		// An empty slot hides both the image and its close button.
		if(item.equals("")) {
			imageView.setVisibility(View.GONE);
			//删除按钮
			closeBtn.setVisibility(View.GONE);
		}else{
			imageView.setVisibility(View.VISIBLE);
			//删除按钮
			closeBtn.setVisibility(View.VISIBLE);

		}
	}
}
