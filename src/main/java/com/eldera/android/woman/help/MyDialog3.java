/*
 * Attaches the caller's view once the dialog is created and centres the window on the screen. It
 * applies the caller's animation style for showing and dismissing, then sets the width to four
 * fifths of the screen width while the height wraps the content.
 */
package com.eldera.android.woman.help;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 居中的确认对话框: shows the caller's view in the middle of the screen, in the given theme, opening
 * and closing with the given window animation style.
 */
public class MyDialog3 extends Dialog {

	private View view;
	private int animStyle;

	public MyDialog3(Context context, View view, int theme, int animStyle) {
		super(context, theme);
		this.view = view;
		this.animStyle = animStyle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		// animStyle is a style resource id that holds the window's enter and exit animations; it
		// takes effect the next time the window shows or hides.
		window.setWindowAnimations(animStyle);
		WindowManager.LayoutParams params = window.getAttributes();
		// four fifths of the screen width, e.g. 864 px on a 1080 px screen
		params.width = getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5;
		// Only the width is fixed, so a tall content view makes the dialog grow downward and
		// upward from the centre.
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}
}
