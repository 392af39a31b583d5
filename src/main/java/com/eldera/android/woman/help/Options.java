/*
 * Builds Universal Image Loader display options. List pictures and avatars share one builder that
 * differs only in its placeholder drawable, caches in memory and on disk and decodes to RGB_565.
 * The full-size viewer has no placeholder and decodes to ARGB_8888.
 */
package com.eldera.android.woman.help;

import android.graphics.Bitmap;

import com.eldera.android.woman.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载(Universal Image Loader)的显示参数
 */
public class Options {

	/**
	 * 列表图片: 加载中、地址为空或失败时显示 pictures_no
	 */
	public static DisplayImageOptions getListOptions() {
		return listOptions(R.drawable.pictures_no);
	}

	/**
	 * 用户头像: 加载中、地址为空或失败时显示 default_user_image
	 */
	public static DisplayImageOptions getListOptions2() {
		return listOptions(R.drawable.default_user_image);
	}

	/**
	 * The same drawable covers loading, empty address and failure, so a row never shows a blank
	 * slot. EXACTLY scales the decoded image down to the view's size, and RGB_565 takes two bytes
	 * per pixel instead of four.
	 */
	private static DisplayImageOptions listOptions(int placeholder) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 大图查看: 不显示占位图(页面自带进度条), 按原图比例缩放
	 */
	public static DisplayImageOptions getShowImageOptions() {
		// EXACTLY_STRETCHED may also scale a small image up to the target size; ARGB_8888 keeps
		// alpha and full colour for viewing one picture.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}
}
