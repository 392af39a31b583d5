/*
 * Shows a view built by the caller as the dialog's content and pins the window to the bottom of
 * the screen. The window is stretched to full width, and its height follows the content.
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
 * 底部弹出的对话框: shows the caller's view across the bottom of the screen, in the given theme.
 */
public class MyDialog extends Dialog {

	private View view;

	public MyDialog(Context context, View view, int theme) {
		super(context, theme);
		this.view = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is attached only when the dialog is first created, so it must not already have
		// a parent.
		setContentView(view);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// setAttributes pushes the changed size to the window; editing params alone need not
		// update the window.
		window.setAttributes(params);
	}
}
