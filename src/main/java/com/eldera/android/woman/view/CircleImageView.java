/*
 * Draws the drawable as a center-cropped bitmap through a BitmapShader and leaves the outline to
 * drawShape, which subclasses override. onDraw works out the content area inside the padding, gets
 * a bitmap from getBitmap, and builds a matrix that scales and centers it. Drawables that are not
 * bitmaps are drawn once into a cached bitmap. That cache is keyed by drawable instance, so a new
 * drawable builds a new one. If a bitmap cannot be had, the view draws nothing.
 */
package com.eldera.android.woman.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image center-cropped into a circle (subclasses pick another shape in
 * drawShape); with no image it draws nothing.
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// The content area excludes padding; the shape and the crop both fit inside it.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, w, h);
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// The larger scale makes the image cover the whole area. Example: a 200x100 bitmap in a
		// 100x100 area gives scale max(0.5, 1) = 1, and the x shift is (100 - 200) / 2 = -50,
		// cropping equal strips from both sides.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (h - bitmap.getHeight() * scale) / 2f);
		// CLAMP only matters outside the bitmap, which the covering scale keeps outside the
		// content area.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		drawShape(canvas, mPaint, w, h);
	}

	/** fills the shape over the w x h content area with paint */
	protected void drawShape(Canvas canvas, Paint paint, int w, int h) {
		// The radius comes from the shorter side: a 100x60 area gives a circle of radius 30,
		// centered.
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, paint);
	}

	/** the drawable as a bitmap: its own one when it has one, else drawn once at its size */
	private Bitmap getBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The cached bitmap is reused only while the very same drawable instance is set.
		if (drawable == mCachedDrawable && mCachedBitmap != null) {
			return mCachedBitmap;
		}
		// Drawables with no intrinsic size, which report -1 or 0, are drawn at the content size.
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		try {
			Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			drawable.setBounds(0, 0, bw, bh);
			drawable.draw(c);
			mCachedDrawable = drawable;
			mCachedBitmap = bitmap;
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
