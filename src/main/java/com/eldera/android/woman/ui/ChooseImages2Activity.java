/*
 * Multi-select variant of the image picker: it reuses scanning and folder switching from
 * ChooseImageActivity and changes only the title, the OK button and the adapter.
 */
package com.eldera.android.woman.ui;

import android.view.View;
import android.widget.BaseAdapter;

import com.zhy.imageloader.MyAdapter4;

import java.util.ArrayList;

/**
 * 发布动态时选择图片（最多9张）。选中的路径保存在DemoApplication.mSelectedImage，
 * 返回发布页后由发布页读取。
 */
public class ChooseImages2Activity extends ChooseImageActivity {

	@Override
	public void initLayout() {
		super.initLayout();
		titleText.setText("选择图片(最多9张)");
		findViewById(R.id.start_choose_ok).setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		super.initListener();
		findViewById(R.id.start_choose_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start_choose_ok) {
			// OK just closes the page; no result is set here.
			backAnimActivity();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 该目录的图片适配器（多选）
	 */
	@Override
	protected BaseAdapter createAdapter(String dir, ArrayList<String> names) {
		return new MyAdapter4(this, names, R.layout.item_start_choose_image, dir);
	}
}
