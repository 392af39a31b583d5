/*
 * Lists Tag entries as rows with a rounded image, the name wrapped in # signs and an optional
 * description. When a search key is set, the first occurrence of the key in the wrapped name is
 * coloured through a ClickableSpan. refresh swaps the key and redraws the visible rows without
 * touching the list. Rows are recycled through ViewHolder tags, and image sizes are fixed when a
 * row is first inflated.
 */
package com.eldera.android.woman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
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

@SuppressLint("NewApi")
public class MyNewTagAdapter extends BaseAdapter {

	/**
	 * the Activity this adapter was made for
	 */
	private Activity context = null;
	private ArrayList<Tag> tags = null;
	/**
	 * Side of the square tag image, one tenth of GbbHelpClass.getWidth: 108 for a width of 1080.
	 */
	private int imageSize = 0;
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Search key to highlight; empty means plain names. It is matched against the name including
	 * its # wrappers.
	 */
	private String keyString = "";
	
	public class ViewHolder{
		RoundedCornerImageView image;
		TextView name;
		TextView content;
	}
	
	public MyNewTagAdapter(Activity context, ArrayList<Tag> tags ,String key) {
		super();
		this.context = context;
		this.tags = tags;
		keyString = key;
		imageSize = GbbHelpClass.getWidth(context) / 10;
		this.imageLoader = ImageLoader.getInstance();
		this.options = Options.getListOptions();
	}
	
	/**
	 * Only the key changes. The tags list stays the same reference that was given to the
	 * constructor.
	 */
	public void refresh(String key){
		keyString = key;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tag, null); 
			viewHolder = new ViewHolder();
			RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(imageSize, imageSize);
			vp.setMargins(30, 30, 30, 30);
			viewHolder.image = (RoundedCornerImageView) convertView.findViewById(R.id.tag_image);
			viewHolder.image.setLayoutParams(vp);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tag_name);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tag_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		Tag tag=tags.get(position);
		try {
			// An OutOfMemoryError while starting the load is swallowed, so the row still binds its
			// text.
			imageLoader.displayImage(tag.getGbb_bg().replace("attachments", "thumb/200_200_85"), viewHolder.image, options);
		} catch (OutOfMemoryError e) {
			
		}
		if(keyString.equals("")){
			viewHolder.name.setText("#"+tag.getName()+"#");
		} else {
			// If the key is absent from the name, indexOf gives -1 and setSpan throws. This catch
			// then falls back to the plain wrapped name.
			try {
				setContent(tag.getName(), viewHolder.name);
			} catch (Exception e) {
				viewHolder.name.setText("#"+tag.getName()+"#");
			}
		}
		
		// Visibility is set both ways because recycled rows may carry the previous tag's state.
		if(tag.getContent().equals("")){
			viewHolder.content.setVisibility(View.GONE);
		} else {
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(tag.getContent());
		}

		return convertView;
	}

	// highlights the search key inside the tag name
	private void setContent(String content,TextView textView){
		String content2 = "#"+content+"#";
		SpannableString ss = new SpannableString(content2);
		// The search runs on the wrapped string, so for name abc and key b the span covers 2 to 3.
		// Only the first match is marked.
		int start = content2.indexOf(keyString);
		int end = start+keyString.length();
		MyURLSpan clickableSpan = new MyURLSpan(context);
		ss.setSpan(clickableSpan, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ss);
	}
	
	/**
	 * Colours the span text with R.color.lan and removes the underline; its onClick does nothing.
	 */
	public class MyURLSpan extends ClickableSpan{  
	    private Activity activity =null;  

	    public MyURLSpan(Activity activity) {
	        this.activity=activity;  
	    }

	    @Override
	    public void updateDrawState(TextPaint ds) {  
	        ds.setColor(this.activity.getResources().getColor(R.color.lan));                                          
	        ds.setUnderlineText(false);       
	    }  

	    @Override  
	    public void onClick(View widget) {  
	        
	    }  
	}
	
}
