/*
 * Feeds a PinnedSectionListView with a flat list of Item entries: an empty month marks a money
 * record row and any other month marks a section header. Record rows are inflated once and
 * recycled through ViewHolder tags, while header rows are built as a fresh TextView on every call.
 * getItemViewType returns each Item's own type, and isItemViewTypePinned pins the SECTION type.
 * Each item's type and month must therefore agree, so that recycling hands getView a view of the
 * right kind.
 */
package com.eldera.android.woman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldera.android.woman.model.Item;
import com.eldera.android.woman.model.Record;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.view.PinnedSectionListView;

import java.util.ArrayList;

public class MyMoneyRecordsAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private Context context;
	private ArrayList<Item> items;
	
	public class ViewHolder{
		ImageView image;
		TextView explain;
		TextView time;
		TextView value;
	}

	public MyMoneyRecordsAdapter(Context context, ArrayList<Item> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView;
		ViewHolder viewHolder;
		final Item mItem = items.get(position);
		// The branch is chosen by month, not by type. The header branch below ignores convertView
		// entirely.
		if(mItem.month.equals("")){
			final Record record = mItem.record;
			if(convertView == null){
				mView = LayoutInflater.from(context).inflate(R.layout.item_money_records, null); 
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) mView.findViewById(R.id.image);
				viewHolder.explain = (TextView) mView.findViewById(R.id.explain);
				viewHolder.time = (TextView) mView.findViewById(R.id.time);
				viewHolder.value = (TextView) mView.findViewById(R.id.value);
				mView.setTag(viewHolder);
			} else {
				mView = convertView;
				viewHolder = (ViewHolder) mView.getTag();
			}
			// "bonus" gets image1 and "invite" gets image3; any other type, including an unknown
			// one, falls through to image2.
			if(record.getType().equals("bonus")){
				viewHolder.image.setImageResource(R.drawable.record_item_image1);
			} else if(record.getType().equals("invite")){
				viewHolder.image.setImageResource(R.drawable.record_item_image3);
			} else {
				viewHolder.image.setImageResource(R.drawable.record_item_image2);
			}
			viewHolder.explain.setText(record.getObj_title());
			try {
				// Expects a date part, a space, then a time, with the date as year-month-day; only
				// month-day is shown. A null value or a missing part throws and is caught, which
				// leaves the time empty.
				String[] times = record.getCreated_at().split(" ");
				String[] times2 = times[0].split("-");
				viewHolder.time.setText(times2[1]+"-"+times2[2]);
			} catch (Exception e) {
				viewHolder.time.setText("");
			}
			viewHolder.value.setText(record.getValue());
		} else {
			TextView mTextView = new TextView(context);
			mView = mTextView;
			// Header styling: app background, black text, size 15, 10 px padding on every side,
			// and the month followed by a fixed suffix.
			mTextView.setBackgroundColor(context.getResources().getColor(R.color.app_bg));
			mTextView.setTextColor(context.getResources().getColor(R.color.black));
			mTextView.setTextSize(15);
			mTextView.setPadding(10, 10, 10, 10);
			mTextView.setText(mItem.month+"月");
		}
		return mView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType==Item.SECTION;
	}

	@Override
	public int getItemViewType(int position) {
		// The value must lie between 0 and getViewTypeCount()-1, because ListView uses it to pick
		// a recycle bin.
		return getItem(position).type;
	}

	@Override
	public int getViewTypeCount() {
		// One record type and one section type.
		return 2;
	}

}
