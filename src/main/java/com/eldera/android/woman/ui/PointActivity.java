/*
 * Fills the screen with the stored user's total points and today's points, and a list of today's
 * point records, each shown as a task label and a count. onResume re-reads the local database
 * every time the screen shows, so values changed elsewhere, such as in the store this screen
 * opens, appear on return. The views it fills are looked up in initLayout.
 */
package com.eldera.android.woman.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldera.android.woman.db.PointDAO;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.model.PointModel;
import com.eldera.android.woman.model.User;

import java.util.ArrayList;

/**
 * 我的积分：总积分、今日积分和今天各项任务得到的次数
 */
public class PointActivity extends BaseActivity {

	private TextView point;
	private TextView today_point;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The code assumes findByAll returns a user; the id it carries selects the point records
		// below.
		User user = new UserDAO(getApplicationContext()).findByAll();
		point.setText("总积分: " + user.getPoint());
		today_point.setText("今日积分: " + user.getToday_point());

		ArrayList<String> rows = new ArrayList<String>();
		// Records are matched by exact string equality with this value, so PointModel times must
		// use the same format.
		String today = GbbHelpClass.getTime2();
		for (PointModel pm : new PointDAO(getApplicationContext()).findByAll(user.getId())) {
			// 只列出今天的记录
			if (today.equals(pm.getTime())) {
				// Example: a record with bs "comment" and num 3 gives the row "评论  3次".
				rows.add(taskName(pm.getBs()) + "  " + pm.getNum() + "次");
			}
		}
		// A new adapter is built on each resume, replacing the old rows.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	/**
	 * Maps the stored task code to its label; an unknown code is shown as it is, so "xyz" stays
	 * "xyz".
	 */
	private static String taskName(String bs) {
		if ("publish_photo".equals(bs)) return "发帖";
		if ("comment".equals(bs)) return "评论";
		if ("gz".equals(bs)) return "关注";
		if ("like".equals(bs)) return "喜欢";
		if ("share".equals(bs)) return "分享";
		if ("yq".equals(bs)) return "邀请";
		return bs;
	}

	@Override
	public void initLayout() {
		point = (TextView) findViewById(R.id.point_total_text);
		today_point = (TextView) findViewById(R.id.point_today_text);
		listView = (ListView) findViewById(R.id.point_list);
	}

	@Override
	public void initListener() {
		// Both buttons route to onClick on this activity.
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.point_store_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.point_store_btn:
			// Going back from the store brings onResume here, which reloads the points.
			startAnimActivity(ProductStoreActivity.class);
			break;
		}
	}
}
