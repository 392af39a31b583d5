/*
 * Shows the signed-in user's income and expense records. They are fetched page by page from the
 * account/money-records endpoint and grouped under month headers in a pinned-section list.
 * onCreate reads the user id, and httpRequest builds a signed URL from time, uid and page and
 * queues it. responseListener either replaces the records (page 1) or appends to them, then
 * groupByMonth rebuilds the header-and-row items the adapter shows. The page field is shared by
 * every path: pull-to-refresh and retry reset it to 1, load-more raises it, and errorListener
 * lowers it after a failed later page.
 */
package com.eldera.android.woman.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.eldera.android.woman.R;
import com.eldera.android.woman.adapter.MyMoneyRecordsAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Item;
import com.eldera.android.woman.model.Record;
import com.eldera.android.woman.view.PinnedSectionListView;
import com.eldera.android.woman.view.XListView;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MoneyRecordsActivity extends BaseActivity implements XListView.IXListViewListener {

	private ImageView loadingImage;
	private String uid = "";
	/**
	 * Page number sent with the next request; 1 means the response replaces the list rather than
	 * extending it.
	 */
	private int page = 1;
	private LinearLayout loadingLay;
	private LinearLayout nodata;
	private LinearLayout loadingFailLay;
	private MyMoneyRecordsAdapter adapter;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	/**
	 * Every record loaded so far, in server order; groupByMonth reads only this list.
	 */
	private ArrayList<Record> records;
	private PinnedSectionListView listView;
	private PullRefreshLayout layout;
	/**
	 * Rows handed to the adapter: month headers interleaved with record rows, rebuilt from records
	 * after each response.
	 */
	private ArrayList<Item> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_records);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		UserDAO dao = new UserDAO(getApplicationContext());
		// The stored user's id is read before any request, since every request carries it as uid.
		uid = dao.findByAll().getId();
		records = new ArrayList<Record>();
		items = new ArrayList<Item>();
		init();
		httpRequest();
	}

	@Override
	public void initLayout() {
		listView = (PinnedSectionListView) findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		// Pull-to-refresh comes from the surrounding PullRefreshLayout, not from the list, so the
		// list's own onRefresh callback below stays empty.
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);
		layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}
		loadingLay = (LinearLayout) findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) findViewById(R.id.loading_fail_layout);
		// Until the first response or error arrives, the loading view is up and the failure view
		// hidden.
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);

		nodata = (LinearLayout) findViewById(R.id.nodata);
		TextView nodata_text = (TextView) findViewById(R.id.nodata_text);
		nodata_text.setText("您还没有收支记录,点击去赚钱!");
		// The empty-state panel is shown only when page 1 returns no records, and it doubles as a
		// link to the earn-money list.
		nodata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startAnimActivity(ShareMoneyListActivity.class);
			}
		});
	}

	@Override
	public void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row's item: a month header has no record. Only rows whose record type is
				// "bonus" open a feed; all other rows ignore the click.
				Record record = ((Item) arg0.getItemAtPosition(arg2)).record;
				if (record != null && record.getType().equals("bonus")) {
					Intent intent = new Intent(getApplicationContext(), NewFeedInfoActivity.class);
					intent.putExtra("feed_id", record.getObj_id());
					intent.putExtra("isClickCommentBtn", "false");
					startActivity(intent);
					// The transition is looked up by name and invoked reflectively; if that fails,
					// the trace is printed and the new screen still opens without it.
					ActivityAnimator activityAnim = new ActivityAnimator();
					try {
						Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
						method.invoke(activityAnim, MoneyRecordsActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Without a network the spinner is stopped at once and page is left unchanged.
				if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
					// 下拉刷新
					page = 1;
					httpRequest();
				} else {
					layout.setRefreshing(false);
				}
			}
		});

		loadingFailLay.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	/**
	 * 请求网络
	 */
	private void httpRequest() {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			// The timestamp is taken once, so the signed value and the sent value match.
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String[] datas = { "time=" + time, "uid=" + uid, "page=" + page };
			// The path and the time, uid and page pairs go through getSign, a fixed suffix is
			// appended, and the MD5 of that string is sent as sign next to the same pairs in the
			// URL; a pair added to datas is therefore both sent and signed.
			String sign = GbbHelpClass.getSign("account/money-records", datas) + "SIGN_SECRET_PLACEHOLDER";
			String path = GbbHelpClass.getUrl("account/money-records", datas) + "&sign=" + MD5.getMD5(sign);
			stringRequest = new StringRequest(path, responseListener, errorListener);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String json) {
			System.out.println(json);
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.GONE);
			layout.setRefreshing(false);
			ArrayList<Record> list = AnalysisJsonUtil.analysisRecordsList(json);
			// Fewer than ten rows marks the last page: 7 records turn load-more off and 10 keep it
			// on, so a final page of exactly ten still allows one more request, which returns
			// empty.
			if (list.size() < 10) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			ArrayList<Item> list_records = new ArrayList<Item>();
			items.clear();
			// A later page appends to records and regroups everything; the existing adapter was
			// built over this same items list, which is cleared and refilled here rather than
			// replaced, so a notify is enough.
			if (page != 1) {
				// 获取
				for (Record l : list) {
					records.add(l);
				}
				// 数据分组
				list_records = groupByMonth();
				for (Item item : list_records) {
					items.add(item);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new MyMoneyRecordsAdapter(getApplicationContext(), items);
					listView.setAdapter(adapter);
				}
			} else {
				// Page 1 swaps in the parsed list as records and builds a new items list and
				// adapter over it.
				if (list.size() == 0) {
					nodata.setVisibility(View.VISIBLE);
				} else {
					nodata.setVisibility(View.GONE);
				}
				records.clear();
				records = list;
				// 数据分组
				items = groupByMonth();
				adapter = new MyMoneyRecordsAdapter(getApplicationContext(), items);
				listView.setAdapter(adapter);
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			// A failed load-more leaves the counter on the last page loaded.
			if (page > 1) {
				page--;
			}
			try {
				// Any error with a message (a timeout, a lost connection) takes this branch; a null
				// message throws into the catch, which shows the same failure state.
				if (!error.getMessage().isEmpty()) {
					if (dlg != null) {
						dlg.dismiss();
					}
					ShowToast("网络不给力!");
					layout.setRefreshing(false);
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				ShowToast("网络不给力!");
				layout.setRefreshing(false);
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.loading_fail_layout:
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
				// A retry starts again from page 1, which replaces the list, as the other lists do.
				page = 1;
				httpRequest();
			} else {
				// Offline, a retry keeps the spinner up for one second before showing the failure
				// view again, so the tap gets visible feedback.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
					}
				}, 1000);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// 下拉刷新
	}

	@Override
	public void onLoadMore() {
		// Offline, load-more does nothing and page stays where it was.
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			// 上拉加载
			page++;
			httpRequest();
		}
	}

	/**
	 * 数据分组
	 */
	private ArrayList<Item> groupByMonth() {
		// Each distinct month becomes a header followed by every record of that month, with
		// listPosition counting all rows and sectionPosition counting headers. For months A, A, B,
		// A the rows are header A (0), the three A records (1, 2, 3, including the one after B),
		// header B (4) and the B record (5), which carries sectionPosition 1.
		ArrayList<Item> items = new ArrayList<Item>();
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < records.size(); i++) {
			titles.add(records.get(i).getMonth());
		}
		titles = GbbHelpClass.removeDuplicateWithOrder(titles);
		int i_sectionPosition = 0;
		int i_listPosition = 0;
		for (int i = 0; i < titles.size(); i++) {
			String title = titles.get(i);
			Item section = new Item();
			section.month = title;
			section.record = null;
			section.sectionPosition = i_sectionPosition;
			// SECTION marks a month header with no record; ITEM marks a record row with an empty
			// month.
			section.type = Item.SECTION;
			section.listPosition = i_listPosition++;
			items.add(section);
			// Each header scans all records, so the work grows with months times records.
			for (int j = 0; j < records.size(); j++) {
				Record record = records.get(j);
				if (record.getMonth().equals(title)) {
					Item item = new Item();
					item.record = record;
					item.month = "";
					item.type = Item.ITEM;
					item.sectionPosition = i_sectionPosition;
					item.listPosition = i_listPosition++;
					items.add(item);
				}
			}
			i_sectionPosition++;
		}
		return items;
	}
}
