/*
 * Builds a clickable span for a tag in feed text. The span is drawn in the lan colour. A tap
 * parses the tag's property, chooses one of two tag feed list screens and opens it with tag_id,
 * then runs ActivityAnimator's stackAnimation by reflection.
 */
package com.eldera.android.woman.help;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.TagFeedListActivity;
import com.eldera.android.woman.ui.TagJPFeedListActivity;

/**
 * A "#tag#" link in a feed's text: drawn in lan with no underline, a tap opens the tag's feed list
 * (the featured list when bit 4 of the tag's property is set).
 */
public class MyURLSpan extends ClickableSpan {
	private String tag_id;
	private Activity activity;
	private Tag tag;

	public MyURLSpan(String tag_id, Activity activity, Tag tag) {
		this.tag_id = tag_id;
		this.activity = activity;
		this.tag = tag;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The colour is read from resources at every redraw, so a theme or resource change shows
		// on the next draw.
		ds.setColor(activity.getResources().getColor(R.color.lan));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		Intent in;
		int property = 0;
		// A missing or non-numeric property is caught and counts as 0, which opens the normal
		// list.
		try {
			property = Integer.parseInt(tag.getProperty());
		} catch (Exception e) {
		}
		// Tests bit 4. For example, property 6 (4+2) opens TagJPFeedListActivity, and property 3
		// opens TagFeedListActivity.
		if ((property & 4) == 4) {
			in = new Intent(activity, TagJPFeedListActivity.class);
		} else {
			in = new Intent(activity, TagFeedListActivity.class);
		}
		// The extra is the id given to this span, not an id read from tag.
		in.putExtra("tag_id", tag_id);
		activity.startActivity(in);
		ActivityAnimator activityAnim = new ActivityAnimator();
		try {
			// stackAnimation is looked up by name at run time; if it is missing or throws, the
			// trace is printed and the new screen still opens.
			activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
