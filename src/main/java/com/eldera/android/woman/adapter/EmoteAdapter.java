/*
 * Feeds one page of the emoji grid from a list of FaceText entries. Each cell's picture is looked
 * up from the entry's bracketed text through FaceTextUtils, and the same text is also set as the
 * cell's accessibility label.
 */
package com.eldera.android.woman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eldera.android.woman.help.FaceTextUtils;
import com.eldera.android.woman.model.FaceText;
import com.eldera.android.woman.ui.R;

import java.util.List;

/**
 * One page of the emoji grid: each cell shows an emoji's picture; getItem gives its FaceText.
 */
public class EmoteAdapter extends BaseAdapter {

	private Context context;
	private List<FaceText> faceTexts;

	public EmoteAdapter(Context context, List<FaceText> faceTexts) {
		this.context = context;
		this.faceTexts = faceTexts;
	}

	@Override
	public int getCount() {
		return faceTexts.size();
	}

	@Override
	public Object getItem(int position) {
		return faceTexts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is; only its picture and label are reset below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_emote, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.emote_image);
		FaceText faceText = faceTexts.get(position);
		// getDrawableId gives 0 for a text that is not a known emoji, and a resource id of 0
		// leaves the image empty.
		image.setImageResource(FaceTextUtils.getDrawableId(faceText.text));
		image.setContentDescription(faceText.text);
		return convertView;
	}
}
