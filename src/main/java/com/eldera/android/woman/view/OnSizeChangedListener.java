/*
 * Callback interface that reports a view's new width and height together with the previous ones.
 */
package com.eldera.android.woman.view;

public interface OnSizeChangedListener {
	public void onSizeChanged(int w, int h, int oldw, int oldh) ;
}
