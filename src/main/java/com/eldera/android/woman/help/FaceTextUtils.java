/*
 * Holds the table of 40 emoji codes and their pictures, built once in a static block, and converts
 * text containing those codes into a SpannableString. faceTexts feeds the emoji picker pages in
 * KEYS order, and getDrawableId maps a code to its drawable. toSpannableString finds every
 * bracketed run with a regex and overlays an ImageSpan wherever the run is a known code.
 */
package com.eldera.android.woman.help;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.eldera.android.woman.model.FaceText;
import com.eldera.android.woman.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情: the emoji a user can put into a post or comment, each written in the text as "[名字]", and
 * the conversion of such text into one that shows each known "[名字]" as its picture.
 */
public class FaceTextUtils {

	/** 表情文字, in the order the emoji pages show them */
	private static final String[] KEYS = ("[微笑] [撇嘴] [色] [发呆] [得意] [流泪] [害羞] [闭嘴] [睡] [大哭] "
			+ "[尴尬] [发怒] [调皮] [呲牙] [惊讶] [难过] [酷] [冷汗] [抓狂] [吐] "
			+ "[偷笑] [可爱] [白眼] [傲慢] [饥饿] [困] [惊恐] [流汗] [憨笑] [悠闲] "
			+ "[奋斗] [咒骂] [疑问] [嘘] [晕] [衰] [骷髅] [敲打] [再见] [擦汗]").split(" ");

	/** 表情图片, one for each entry of KEYS at the same index */
	private static final int[] DRAWABLES = {
			R.drawable.uihelp_emo_01, R.drawable.uihelp_emo_02, R.drawable.uihelp_emo_03, R.drawable.uihelp_emo_04,
			R.drawable.uihelp_emo_05, R.drawable.uihelp_emo_06, R.drawable.uihelp_emo_07, R.drawable.uihelp_emo_08,
			R.drawable.uihelp_emo_09, R.drawable.uihelp_emo_10, R.drawable.uihelp_emo_11, R.drawable.uihelp_emo_12,
			R.drawable.uihelp_emo_13, R.drawable.uihelp_emo_14, R.drawable.uihelp_emo_15, R.drawable.uihelp_emo_16,
			R.drawable.uihelp_emo_17, R.drawable.uihelp_emo_18, R.drawable.uihelp_emo_19, R.drawable.uihelp_emo_20,
			R.drawable.uihelp_emo_21, R.drawable.uihelp_emo_22, R.drawable.uihelp_emo_23, R.drawable.uihelp_emo_24,
			R.drawable.uihelp_emo_25, R.drawable.uihelp_emo_26, R.drawable.uihelp_emo_27, R.drawable.uihelp_emo_28,
			R.drawable.uihelp_emo_29, R.drawable.uihelp_emo_30, R.drawable.uihelp_emo_31, R.drawable.uihelp_emo_32,
			R.drawable.uihelp_emo_33, R.drawable.uihelp_emo_34, R.drawable.uihelp_emo_35, R.drawable.uihelp_emo_36,
			R.drawable.uihelp_emo_37, R.drawable.uihelp_emo_38, R.drawable.uihelp_emo_39, R.drawable.uihelp_emo_40
	};

	/**
	 * Lookup from code to drawable. It is filled in the static block together with faceTexts, so
	 * both hold the same 40 codes.
	 */
	private static final Map<String, Integer> FACES = new HashMap<String, Integer>();

	/** 表情列表 */
	public static List<FaceText> faceTexts = new ArrayList<FaceText>();

	static {
		// KEYS and DRAWABLES must match in length and order. The loop indexes DRAWABLES by KEYS
		// position, so a shorter DRAWABLES would throw when the class loads.
		for (int i = 0; i < KEYS.length; i++) {
			faceTexts.add(new FaceText(KEYS[i]));
			FACES.put(KEYS[i], DRAWABLES[i]);
		}
	}

	/**
	 * Matches an opening bracket, one or more non-bracket characters and a closing bracket: in
	 * "a[微笑]b[[x]" it finds "[微笑]" and "[x]".
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * Picture of an emoji text, 0 when the text is no emoji.
	 */
	public static int getDrawableId(String text) {
		Integer id = FACES.get(text);
		return id == null ? 0 : id;
	}

	/**
	 * The text with every known emoji shown as its picture. The characters stay as they are, so
	 * offsets into the text still hold for the result.
	 */
	public static SpannableString toSpannableString(Context context, String text) {
		if (text == null) {
			text = "";
		}
		SpannableString spannableString = new SpannableString(text);
		// 20dp, e.g. 60 px at density 3
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = FACE_PATTERN.matcher(text);
		while (matcher.find()) {
			int id = getDrawableId(matcher.group());
			// Bracketed text that is not a known code, such as "[abc]", stays as plain text.
			if (id == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(id);
			// An ImageSpan draws its drawable at the drawable's bounds, which default to empty, so
			// every emoji is given the same square.
			drawable.setBounds(0, 0, size, size);
			// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the span outside the picture.
			spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
