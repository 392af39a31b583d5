/*
 * Stand-in for the umeng social SDK's share image (UMImage): the picture attached to a share,
 * given as an image URL, a local file or a drawable resource id. No image is uploaded anywhere,
 * so the stand-in keeps none.
 */
package com.umeng.socialize.media;

import java.io.File;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, File file) {
	}

	public UMImage(Context context, int resId) {
	}
}
