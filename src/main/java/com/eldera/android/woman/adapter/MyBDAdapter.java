/*
 * Binds a ranked list of users. Each row shows a fixed label chosen by its row position, plus the
 * user's nickname and bonus. The first three rows also get their own image and the color
 * R.color.lan. Inflated rows are reused through a ViewHolder kept in the view tag, so each bind
 * sets every field that an earlier row may have changed.
 */
package com.eldera.android.woman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.ui.R;

import java.util.ArrayList;

@SuppressLint("NewApi") public class MyBDAdapter extends BaseAdapter {

	private Activity context=null;
	private ArrayList<User> users=null;
	private int itemWidth=0;
	/**
	 * Ten labels indexed by row position; getCount caps the row count at this length so
	 * strs[position] stays in range.
	 */
	private String strs[]={"王者达人","银牌达人","尊贵达人","高级达人","能力达人","侠客达人","宗师达人","霸气达人","奋斗达人","勇气达人"};
	
	public MyBDAdapter(Activity context,ArrayList<User> users) {
		this.context=context;
		this.users=users;
		// One tenth of the width GbbHelpClass.getWidth returns, e.g. 1080 gives 108.
		itemWidth=(GbbHelpClass.getWidth(context)/10); 
	}
	
	@Override
	public int getCount() {
		// one row for each rank label; users past the last label aren't listed
		return Math.min(users.size(), strs.length);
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
		
		User user=users.get(position); 
		// Only a fresh row is inflated and given a holder; a recycled row already carries one in
		// its tag, which is read back just below.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.item_bd, null);
			ViewHolder vh=new ViewHolder();
			vh.image=(ImageView) convertView.findViewById(R.id.image);
			vh.pm=(TextView) convertView.findViewById(R.id.pm);
			vh.nickname=(TextView) convertView.findViewById(R.id.nickname);
			vh.money=(TextView) convertView.findViewById(R.id.money);
			convertView.setTag(vh);
		}
		ViewHolder vh=(ViewHolder) convertView.getTag();
		switch(position) {
		
		case 0:
			vh.image.setVisibility(View.VISIBLE);
			vh.image.setImageResource(R.drawable.bg_image1);
			vh.pm.setTextColor(context.getResources().getColor(R.color.lan));
			vh.pm.setText(strs[0]);
			break;
		case 1:
			vh.image.setVisibility(View.VISIBLE);
			vh.image.setImageResource(R.drawable.bg_image2);
			vh.pm.setTextColor(context.getResources().getColor(R.color.lan));
			vh.pm.setText(strs[1]);
			break;
		case 2:
			vh.image.setVisibility(View.VISIBLE);
			vh.image.setImageResource(R.drawable.bg_image3);
			vh.pm.setTextColor(context.getResources().getColor(R.color.lan));
			vh.pm.setText(strs[2]);
			break;
		default:
			// A recycled view may come from rows 0 to 2, so the image has to be hidden and the
			// label color reset to black here.
			vh.image.setVisibility(View.GONE);
			vh.pm.setTextColor(context.getResources().getColor(R.color.black));
			vh.pm.setText(strs[position]);
			break;
		}
		vh.nickname.setText(user.getNickname());
		// The bonus is shown after a yuan sign, e.g. a bonus of 50 shows as ￥50.
		vh.money.setText("￥"+user.getBonus());
		return convertView;
	}

	public class ViewHolder{
		ImageView image;
		TextView pm;
		TextView nickname;
		TextView money;
	}
}
