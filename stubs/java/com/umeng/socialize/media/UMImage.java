/*
 * Stand-in for the umeng social SDK's share image (UMImage): the picture attached to a share,
 * given as an image URL, a local file or a drawable resource id. The stand-in keeps what it was
 * given; no image is uploaded anywhere.
 */
package com.umeng.socialize.media;

import java.io.File;

import android.content.Context;

public class UMImage {

	private final Object source;

	public UMImage(Context context, String url) {
		this.source = url;
	}

	public UMImage(Context context, File file) {
		this.source = file;
	}

	public UMImage(Context context, int resId) {
		this.source = Integer.valueOf(resId);
	}
}
