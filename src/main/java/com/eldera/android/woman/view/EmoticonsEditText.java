/*
 * Every non-empty text passed to setText is run through FaceTextUtils.toSpannableString first, so
 * emoji codes show as images. Null or empty text is passed through unchanged.
 */
package com.eldera.android.woman.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.eldera.android.woman.help.FaceTextUtils;

/**
 * EditText that shows the emoji codes in its text as their images (through FaceTextUtils).
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text)) {
			super.setText(FaceTextUtils.toSpannableString(getContext(), text.toString()), type);
		} else {
			super.setText(text, type);
		}
	}
}
