/*
 * Fills the three row layouts the caller passes in with ImageViews that are built fresh on every
 * call. Each picture goes into row index / perRow; that row is shown, and the view is sized, given
 * the press tint and loaded through the shared ImageLoader with the given options. A tap hands the
 * feed's own path list and the picture's position to ListPhotoActivity.
 */
package com.eldera.android.woman.help;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.ui.ListPhotoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Lays out a feed row's pictures in up to three rows of three: one picture alone is shown large,
 * four as two rows of two, others three to a row; pictures past the ninth are left out. A tap on a
 * picture opens the photo viewer on all of the feed's pictures at that one.
 */
public class SetListImageUtil {

	/**
	 * With three per row, indices 0 to 8 map to rows 0 to 2, so this cap keeps i / perRow inside
	 * the rows array.
	 */
	private static final int MAX_IMAGES = 9;

	private Activity context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public SetListImageUtil(Activity context, ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	public void setImageView(Feed feed, String[] images, LinearLayout imageLayout1, LinearLayout imageLayout2,
			LinearLayout imageLayout3) {
		LinearLayout[] rows = { imageLayout1, imageLayout2, imageLayout3 };
		for (LinearLayout row : rows) {
			// Removing the old views lets the same layouts be filled again for another feed
			// without pictures piling up, and rows that receive no picture stay hidden.
			row.removeAllViews();
			row.setVisibility(View.GONE);
		}
		// A feed with no pictures leaves all three rows hidden.
		int count = Math.min(images.length, MAX_IMAGES);
		if (count == 0) {
			return;
		}
		// Four pictures go two per row: indices 0 and 1 in row 0, 2 and 3 in row 1, and row 2
		// stays hidden. Seven pictures with three per row fill rows of 3, 3 and 1.
		int perRow = count == 4 ? 2 : 3;
		int width = GbbHelpClass.getWidth(context);
		// Three to a row share the width less 80 px of margins, e.g. 333 px on a 1080 px screen;
		// a single picture is two thirds of the width, e.g. 720 px.
		int side = (width - 80) / 3;
		for (int i = 0; i < count; i++) {
			LinearLayout row = rows[i / perRow];
			// Setting visibility on every picture is harmless, since a row is only made visible
			// once it receives a picture.
			row.setVisibility(View.VISIBLE);
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params;
			if (count == 1) {
				params = new LinearLayout.LayoutParams(width * 2 / 3, width * 2 / 3);
			} else {
				params = new LinearLayout.LayoutParams(side, side);
			}
			// Each picture takes 20 px of side margin, so three to a row use 60 px of the 80 px
			// kept back from the width.
			params.setMargins(10, 10, 10, 0);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnTouchListener(ImageTouchListener.VIEW_TOUCH_LIGHT);
			try {
				imageLoader.displayImage(images[i], imageView, options);
			} catch (OutOfMemoryError e) {
			}
			// The viewer gets the feed's full path list from feed.getImages(), not the images
			// array, together with i, the picture's position among those shown.
			imageView.setOnClickListener(new PhotoClick(feed.getImages(), i));
			row.addView(imageView);
		}
	}

	/**
	 * Opens the photo viewer on the comma list of paths at the given index.
	 */
	private class PhotoClick implements View.OnClickListener {
		private String path;
		private int index;

		PhotoClick(String path, int index) {
			this.path = path;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ListPhotoActivity.class);
			intent.putExtra("path", path);
			// The index is sent as text under the key "ID".
			intent.putExtra("ID", index + "");
			context.startActivity(intent);
			ActivityAnimator activityAnim = new ActivityAnimator();
			try {
				// stackAnimation is found by name at run time; if it is missing or fails, the
				// trace is printed and the viewer still opens.
				activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
