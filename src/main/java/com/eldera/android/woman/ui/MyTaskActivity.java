/*
 * Shows the user's daily point tasks. A background task loads the stored user and their point
 * records, zeroes any count not dated today, attaches per-task descriptions and appends a sign-in
 * entry built from the user's check-in flag. On the main thread, setLayoutValue then turns each
 * count into a finished or unfinished label, or a progress bar, and sums the points. The user
 * field and the pointModels list are filled in doInBackground and read only afterwards, so
 * setLayoutValue must not run before the task completes. The menu button opens a popup whose two
 * items lead to other screens through the same onClick.
 */
package com.eldera.android.woman.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldera.android.woman.db.PointDAO;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.Storage;
import com.eldera.android.woman.model.PointModel;
import com.eldera.android.woman.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 积分任务页面
 * 
 */
public class MyTaskActivity extends BaseActivity {

	// 头部布局
	private RelativeLayout layout_top;
	// 用户昵称
	private TextView nickname;
	// 今日积分
	private TextView point;
	// 有关积分选项
	private TextView t1;
	/**
	 * t1 is the sign-in row, t2 photo publishing, t3 comment, t4 gz, t5 like, t6 share and t7 yq;
	 * each label pairs with the progress bar of the same number, and only one of the pair is
	 * visible at a time.
	 */
	private TextView t2;
	private TextView t3;
	private TextView t4;
	private TextView t5;
	private TextView t6;
	private TextView t7;
	// 进度条
	private ProgressBar p1;
	private ProgressBar p2;
	private ProgressBar p3;
	private ProgressBar p4;
	private ProgressBar p5;
	private ProgressBar p6;
	private ProgressBar p7;
	// 显示数据集合
	private ArrayList<PointModel> pointModels;
	// 用户数据对象
	private User user;
	// 菜单弹窗
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		// The list is created empty before the task starts, and the task only appends to it, so
		// each onCreate shows one fresh set of entries.
		pointModels = new ArrayList<PointModel>();
		init();
		// doInBackground runs off the main thread, so the database reads do not block the screen.
		new MyAsync().execute();
	}

	@Override
	public void initLayout() {
		nickname = (TextView) findViewById(R.id.nickname);
		point = (TextView) findViewById(R.id.point);

		layout_top = (RelativeLayout) findViewById(R.id.line_layout_top);

		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		t4 = (TextView) findViewById(R.id.text4);
		t5 = (TextView) findViewById(R.id.text5);
		t6 = (TextView) findViewById(R.id.text6);
		t7 = (TextView) findViewById(R.id.text7);

		p1 = (ProgressBar) findViewById(R.id.pro1);
		p2 = (ProgressBar) findViewById(R.id.pro2);
		p3 = (ProgressBar) findViewById(R.id.pro3);
		p4 = (ProgressBar) findViewById(R.id.pro4);
		p5 = (ProgressBar) findViewById(R.id.pro5);
		p6 = (ProgressBar) findViewById(R.id.pro6);
		p7 = (ProgressBar) findViewById(R.id.pro7);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.menu_btn).setOnClickListener(this);
	}

	// 加载用户与积分数据
	public class MyAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 用户数据
			UserDAO userdao = new UserDAO(getApplicationContext());
			// The user read here is used below for the point lookup and later by setLayoutValue; a
			// null result would fail at getId.
			user = userdao.findByAll();

			// 积分数据
			PointDAO pointdao = new PointDAO(getApplicationContext());
			ArrayList<PointModel> pointModelList = pointdao.findByAll(user
					.getId());

			// Both today's date and each record's time are parsed with this day-only pattern, so
			// the day count ignores the time of day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// If today's date or any record's time fails to parse, the catch below abandons the
			// rest of the loop and the sign-in entry, leaving pointModels only partly filled.
			String nowTime = GbbHelpClass.getTime2();
			try {
				Date smdate = sdf.parse(nowTime);
				for (PointModel pointModel : pointModelList) {
					String num = pointModel.getNum();
					Date bdate = sdf.parse(pointModel.getTime());
					// For example, a record from the previous day gives days of 1, so its count
					// becomes "0", while a record from today gives 0 and keeps its stored count.
					int days = (int) GbbHelpClass.daysBetween(bdate, smdate);
					// 不是今天的记录则计数清零
					if (days >= 1) {
						num = "0";
					}
					// Only the six known identifiers get description texts; any other bs value
					// keeps whatever descriptions it already had.
					if (pointModel.getBs().equals("publish_photo")) {
						pointModel.setMs1("1分/次");
						pointModel.setMs2("(每天最多10积分)");
					} else if (pointModel.getBs().equals("comment")) {
						pointModel.setMs1("1分/次");
						pointModel.setMs2("(每天最多3积分)");
					} else if (pointModel.getBs().equals("gz")) {
						pointModel.setMs1("1分/次");
						pointModel.setMs2("(每天最多3积分)");
					} else if (pointModel.getBs().equals("like")) {
						pointModel.setMs1("1分/次");
						pointModel.setMs2("(每天最多3积分)");
					} else if (pointModel.getBs().equals("share")) {
						pointModel.setMs1("3分/次");
						pointModel.setMs2("(每天最多9积分)");
					} else if (pointModel.getBs().equals("yq")) {
						pointModel.setMs1("3分/次");
						pointModel.setMs2("(每天最多9积分)");
					}
					// The possibly zeroed count is written back so that setLayoutValue sees only
					// today's progress.
					pointModel.setNum(num);
					pointModels.add(pointModel);
				}

				// The sign-in entry does not come from PointDAO; its count is "1" when the user's
				// checkin field equals "true", otherwise "0". It is added last and falls into the
				// final else branch of setLayoutValue.
				PointModel pmodel = new PointModel();
				pmodel.setBs("sign_in");
				pmodel.setMs1("1分/次");
				pmodel.setMs2("(连续签到累加，最多每次3积分)");
				if (user.getCheckin().equals("true")) {
					pmodel.setNum("1");
				} else {
					pmodel.setNum("0");
				}
				pointModels.add(pmodel);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, which is where the views may be touched.
			setLayoutValue();
		}
	}

	// 设置布局值
	private void setLayoutValue() {
		// For each entry with a non-null count, the bs value selects a row and three states are
		// shown: a full count gives a finished label, zero gives an unfinished label, and anything
		// in between hides the label and shows a progress bar whose maximum is the daily cap.
		nickname.setText(user.getNickname());
		int mPoint = 0;
		for (PointModel pointModel : pointModels) {
			if (pointModel.getNum() != null) {
				// A count that is not a plain integer throws NumberFormatException here.
				int num = Integer.parseInt(pointModel.getNum());
				if (pointModel.getBs().equals("publish_photo")) {
					mPoint += num;
					// Photo publishing is capped at 10, while the next three tasks are capped at
					// 3.
					if (num == 10) {
						t2.setVisibility(View.VISIBLE);
						p2.setVisibility(View.GONE);
						t2.setText("已完成");
						t2.setTextColor(getResources().getColor(R.color.task_ok));
					} else if (num == 0) {
						t2.setVisibility(View.VISIBLE);
						p2.setVisibility(View.GONE);
						t2.setText("未完成");
						t2.setTextColor(getResources().getColor(R.color.task_no));
					} else {
						t2.setVisibility(View.GONE);
						p2.setVisibility(View.VISIBLE);
						p2.setMax(10);
						p2.setProgress(num);
					}
				} else if (pointModel.getBs().equals("comment")) {
					mPoint += num;
					if (num == 3) {
						t3.setVisibility(View.VISIBLE);
						p3.setVisibility(View.GONE);
						t3.setText("已完成");
						t3.setTextColor(getResources().getColor(R.color.task_ok));
					} else if (num == 0) {
						t3.setVisibility(View.VISIBLE);
						p3.setVisibility(View.GONE);
						t3.setText("未完成");
						t3.setTextColor(getResources().getColor(R.color.task_no));
					} else {
						t3.setVisibility(View.GONE);
						p3.setVisibility(View.VISIBLE);
						p3.setMax(3);
						p3.setProgress(num);
					}
				} else if (pointModel.getBs().equals("gz")) {
					mPoint += num;
					if (num == 3) {
						t4.setVisibility(View.VISIBLE);
						p4.setVisibility(View.GONE);
						t4.setText("已完成");
						t4.setTextColor(getResources().getColor(R.color.task_ok));
					} else if (num == 0) {
						t4.setVisibility(View.VISIBLE);
						p4.setVisibility(View.GONE);
						t4.setText("未完成");
						t4.setTextColor(getResources().getColor(R.color.task_no));
					} else {
						t4.setVisibility(View.GONE);
						p4.setVisibility(View.VISIBLE);
						p4.setMax(3);
						p4.setProgress(num);
					}
				} else if (pointModel.getBs().equals("like")) {
					mPoint += num;
					if (num == 3) {
						t5.setVisibility(View.VISIBLE);
						p5.setVisibility(View.GONE);
						t5.setText("已完成");
						t5.setTextColor(getResources().getColor(R.color.task_ok));
					} else if (num == 0) {
						t5.setVisibility(View.VISIBLE);
						p5.setVisibility(View.GONE);
						t5.setText("未完成");
						t5.setTextColor(getResources().getColor(R.color.task_no));
					} else {
						t5.setVisibility(View.GONE);
						p5.setVisibility(View.VISIBLE);
						p5.setMax(3);
						p5.setProgress(num);
					}
				} else if (pointModel.getBs().equals("share")) {
					// Share and yq count actions worth 3 points each; for example, a count of 2
					// adds 6 points and shows progress 2 of 3.
					mPoint += (num * 3);
					if (num == 3) {
						t6.setVisibility(View.VISIBLE);
						p6.setVisibility(View.GONE);
						t6.setText("已完成");
						t6.setTextColor(getResources().getColor(R.color.task_ok));
					} else if (num == 0) {
						t6.setVisibility(View.VISIBLE);
						p6.setVisibility(View.GONE);
						t6.setText("未完成");
						t6.setTextColor(getResources().getColor(R.color.task_no));
					} else {
						t6.setVisibility(View.GONE);
						p6.setVisibility(View.VISIBLE);
						p6.setMax(3);
						p6.setProgress(num);
					}
				} else if (pointModel.getBs().equals("yq")) {
					mPoint += (num * 3);
					if (num == 3) {
						t7.setVisibility(View.VISIBLE);
						p7.setVisibility(View.GONE);
						t7.setText("已完成");
						t7.setTextColor(getResources().getColor(R.color.task_ok));
					} else if (num == 0) {
						t7.setVisibility(View.VISIBLE);
						p7.setVisibility(View.GONE);
						t7.setText("未完成");
						t7.setTextColor(getResources().getColor(R.color.task_no));
					} else {
						t7.setVisibility(View.GONE);
						p7.setVisibility(View.VISIBLE);
						p7.setMax(3);
						p7.setProgress(num);
					}
				} else {
					// This branch handles sign_in and any unrecognised bs. For a checked-in user,
					// the points added are read from Storage under "sign_in_point" plus the user
					// id. An empty value leaves the row unfinished, and a non-numeric value is
					// skipped by the empty catch while the row still shows as finished.
					if (num == 1) {
						String checkin_point = Storage.getString(
								getApplicationContext(),
								"sign_in_point" + user.getId());
						if (!checkin_point.equals("")) {
							try {
								mPoint += Integer.parseInt(checkin_point);
							} catch (Exception e) {
							}

							t1.setVisibility(View.VISIBLE);
							p1.setVisibility(View.GONE);
							if (num == 1) {
								t1.setText("已完成");
								t1.setTextColor(getResources().getColor(
										R.color.task_ok));
							} else {
								t1.setText("未完成");
								t1.setTextColor(getResources().getColor(
										R.color.task_no));
							}
						} else {
							t1.setText("未完成");
							t1.setTextColor(getResources().getColor(
									R.color.task_no));
						}
					} else {
						t1.setText("未完成");
						t1.setTextColor(getResources().getColor(R.color.task_no));
					}
				}
			}

			// The header text comes from the user's today_point field, not from mPoint; a null
			// value or the literal text "null" displays as 0.
			if (null != user.getToday_point()
					&& !user.getToday_point().equals("null")) {
				point.setText("今天获得" + user.getToday_point() + "积分");
			} else {
				point.setText("今天获得0积分");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.menu_btn:
			showWindow();
			break;
		// The popup items are handled here because showWindow registers this activity as their
		// listener.
		case R.id.pop_point:
			startAnimActivity(PointActivity.class);
			break;
		case R.id.pop_product:
			startAnimActivity(ProductStoreActivity.class);
			break;
		default:
			break;
		}
	}

	// 显示菜单弹窗
	private void showWindow() {
		int width = GbbHelpClass.getWidth(this);
		// The popup is built once and reused on later clicks, with a width of one third of the
		// screen width.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.view_task_menu_layout,
					null);
			view.findViewById(R.id.pop_point).setOnClickListener(this);
			view.findViewById(R.id.pop_product).setOnClickListener(this);
			popupWindow = new PopupWindow(view, width / 3,
					LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// For example, on a screen 1080 pixels wide the popup is 360 wide and xPos is 720, which
		// puts its right edge at the screen's right edge, just below layout_top.
		int xPos = GbbHelpClass.getWidth(this) - popupWindow.getWidth();
		popupWindow.showAsDropDown(layout_top, xPos, 0);
	}

}
