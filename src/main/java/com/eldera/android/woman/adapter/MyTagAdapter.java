/*
 * Lists tags as rows with a square rounded thumbnail, the name wrapped as "#name#" and an optional
 * description. When a search key is set, getView passes the name to setContent, which colours the
 * first literal match of the key with MyURLSpan. refresh swaps the key and rebinds the visible
 * rows, so the same adapter serves both plain and search listings.
 */
package com.eldera.android.woman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.view.RoundedCornerImageView;

import java.util.ArrayList;

/**
 * 标签列表adapter
 */
@SuppressLint("NewApi")
public class MyTagAdapter extends BaseAdapter {
	private Activity context = null;
	private ArrayList<Tag> tags = null;
	private int itemSize = 0;
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private String keyString = "";

	public MyTagAdapter(Activity context,
			ArrayList<Tag> tags, String keyString) {
		this.context = context;
		this.tags = tags;
		this.keyString = keyString;
		// Side is a tenth of GbbHelpClass.getWidth, e.g. 1080 gives 108 px, with 30 px margins set
		// once per inflated row.
		itemSize = (GbbHelpClass.getWidth(context) / 10);
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
	}

	public void refresh(String keyString) {
		this.keyString = keyString;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_tag,
					null);
			holder = new ViewHolder();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					itemSize, itemSize);
			layoutParams.setMargins(30, 30, 30, 30);
			holder.image = ((RoundedCornerImageView) view
					.findViewById(R.id.tag_image));
			holder.image.setLayoutParams(layoutParams);
			holder.name = ((TextView) view.findViewById(R.id.tag_name));
			holder.content = ((TextView) view
					.findViewById(R.id.tag_content));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Tag tag = tags.get(position);
		try {
			// Every "attachments" in the URL becomes "thumb/200_200_85" to load the thumbnail; an
			// OutOfMemoryError is swallowed so the text still binds.
			imageLoader.displayImage(tag.getGbb_bg().replace(
					"attachments", "thumb/200_200_85"), holder.image, options);
		} catch (OutOfMemoryError e) {
		}
		// An empty key shows plain "#name#"; setContent adds the same hashes itself, and an
		// exception there leaves the earlier text of a recycled row.
		if (keyString.equals("")) {
			holder.name.setText("#" + tag.getName() + "#");
		} else {
			try {
				setContent(tag.getName(), holder.name);
			} catch (Exception e) {
			}
		}
		// Visibility is set both ways because a recycled row may have been hidden for an earlier
		// tag.
		if (tag.getContent().equals("")) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setText(tag.getContent());
			holder.content.setVisibility(View.VISIBLE);
		}
		return view;
	}

	public class ViewHolder {
		RoundedCornerImageView image;
		TextView name;
		TextView content;
	}

	private void setContent(String content, TextView textView) {
		content = "#" + content + "#";
		SpannableString ss = new SpannableString(content);
		// Offsets are in the hashed text, e.g. name "cat" with key "a" gives "#cat#", begin 2, end
		// 3.
		int iBegin = content.indexOf(keyString);
		int iEnd = iBegin + keyString.length();
		MyURLSpan myURLSpan = new MyURLSpan(context);
		// A key the name doesn't hold literally (e.g. other letter case) leaves the name plain.
		if (iBegin >= 0) {
			ss.setSpan(myURLSpan, iBegin, iEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(ss);
		// LinkMovementMethod lets the span take touches; updateDrawState below colours the match
		// blue with no underline, and onClick does nothing.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public class MyURLSpan extends ClickableSpan {
		private Activity activity;

		public MyURLSpan(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// 设置文本颜色
			ds.setColor(activity.getResources().getColor(R.color.lan));
			// 去掉下划线
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
		}
	}
}
