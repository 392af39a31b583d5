/*
 * Shows the topics a given user follows, loading them page by page from the tag/following endpoint
 * into an XListView. The caller supplies user_id and the screen title as intent extras.
 * gzListHttpRequest signs and queues the request, and gz_l replaces the list on page 1 or appends
 * to it on later pages. errorListener and the offline paths switch to the failure view. The shared
 * page field is set to 1 by pull-to-refresh and retry, raised by load-more and lowered again after
 * a failed later page.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.R;
import com.eldera.android.woman.adapter.MyDYTagAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.view.XListView;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * @Description 话题
 */
public class MyTagListActivity extends BaseActivity implements XListView.IXListViewListener {

	private PullRefreshLayout layout = null;
	private XListView listView = null;
	private ImageView loadingImage;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private String uid = "";
	private LinearLayout loadingLay;
	private LinearLayout nodata;
	private LinearLayout loadingFailLay;
	/**
	 * Whose followed topics are listed; it is compared with uid to tell the user's own list from
	 * someone else's.
	 */
	private String user_id = "";
	private String titleString = "";
	private TextView nodata_text;
	private int page = 1;// 列表接口对应页面

	private MyDYTagAdapter adapter = null;// 关注适配器
	/**
	 * Topics shown so far; page 1 swaps in the parsed list, and later pages append to it.
	 */
	private ArrayList<Tag> tags = null;// 我关注的话题列表
	private ArrayList<Banner> banners = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tag);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		UserDAO dao = new UserDAO(getApplicationContext());
		uid = dao.findByAll().getId();
		tags = new ArrayList<Tag>();
		banners = new ArrayList<Banner>();
		user_id = getIntent().getStringExtra("user_id");
		titleString = getIntent().getStringExtra("title");
		init();
		gzListHttpRequest();
	}

	@Override
	public void initLayout() {
		listView = (XListView) findViewById(R.id.gz_feed_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);
		// Image loading pauses while the list is scrolled and while it is flung, per the two true
		// flags.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		layout = (PullRefreshLayout) findViewById(R.id.gz_swipeRefreshLayout);
		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}
		loadingLay = (LinearLayout) findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) findViewById(R.id.loading_fail_layout);
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);

		nodata = (LinearLayout) findViewById(R.id.nodata);
		nodata_text = (TextView) findViewById(R.id.nodata_text);

		// A missing user_id makes equals return false, so such a screen gets the third-person text
		// and no link.
		if (uid.equals(user_id)) {
			nodata_text.setText("您还没有订阅话题,去看看吧!");
			nodata_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startAnimActivity(TagNewListActivity.class);
				}
			});
		} else {
			nodata_text.setText("她还没有订阅话题!");
		}

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(titleString);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (NetUtil.getAPNType(MyTagListActivity.this) != NetUtil.NO_NETWORK) {
					// 下拉刷新
					page = 1;
					gzListHttpRequest();
				} else {
					layout.setRefreshing(false);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 跳入话题详情页
				Intent intent = new Intent(MyTagListActivity.this, TagFeedListActivity.class);
				// List positions run one ahead of the tags index: position 1 opens tags.get(0).
				intent.putExtra("tag_id", tags.get(arg2 - 1).getId());
				startActivity(intent);
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, MyTagListActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loadingFailLay.setOnClickListener(this);
	}

	Response.Listener<String> gz_l = new Response.Listener<String>() {

		@Override
		public void onResponse(String json) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			layout.setRefreshing(false);
			ArrayList<Tag> gzs = AnalysisJsonUtil.analysisDyTag(json);

			// A null parse result is treated as a failed load, not as an empty page.
			if (gzs != null) {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);

				// On a later page, load-more stays on only for ten or more rows (6 topics end
				// paging). The rows are appended to tags, which the existing adapter was built
				// over, so a notify is enough.
				if (page != 1) {
					if (gzs.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					for (Tag gz : gzs) {
						tags.add(gz);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new MyDYTagAdapter(MyTagListActivity.this, tags);
						listView.setAdapter(adapter);
					}
				} else {// 下拉刷新
					// A first page turns load-more off only when it is empty, so a first page of 4
					// topics still leaves load-more on.
					listView.setPullLoadEnable(true);
					tags.clear();
					// tags is replaced rather than refilled, so a new adapter is built over it
					// below.
					tags = gzs;
					if (gzs.size() == 0) {
						listView.setPullLoadEnable(false);
						nodata.setVisibility(View.VISIBLE);
					} else {
						nodata.setVisibility(View.GONE);
					}
					adapter = new MyDYTagAdapter(MyTagListActivity.this, tags);
					listView.setAdapter(adapter);
				}
			} else {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			// A failed load-more gives its page back, so the next one asks for it again.
			if (page > 1) {
				page--;
			}
			try {
				if (!error.getMessage().isEmpty()) {
					if (dlg != null) {
						dlg.dismiss();
					}
					layout.setRefreshing(false);
					// stopLoadMore resets the list footer after a failed load-more.
					listView.stopLoadMore();
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
					// Any error with a message (a timeout, a lost connection) takes this branch; a
					// null message throws into the catch, which shows the failure view without a toast.
					ShowToast("网络不给力!");
				}
			} catch (Exception e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				layout.setRefreshing(false);
				listView.stopLoadMore();
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 请求关注的话题列表
	 */
	public void gzListHttpRequest() {
		if (NetUtil.getAPNType(MyTagListActivity.this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The signed string is the path followed by page, time, uid and user_id in name order
			// plus a fixed suffix, while the URL lists them in another order. A changed or added
			// parameter has to go into both, with the same page and time values.
			String datas = "tag/following" + "page=" + page + "&time=" + time + "&uid=" + uid + "&user_id=" + user_id + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl + "/tag/following?uid=" + uid + "&sign=" + MD5.getMD5(datas) + "&time=" + time
					+ "&page=" + page + "&user_id=" + user_id;
			stringRequest = new StringRequest(path, gz_l, errorListener);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			// Offline, the footer is reset and the failure view replaces the spinner.
			listView.stopLoadMore();
			ShowToast("请检查网络!");
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.loading_fail_layout:// 点击重新请求
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			if (NetUtil.getAPNType(MyTagListActivity.this) != NetUtil.NO_NETWORK) {
				page = 1;
				gzListHttpRequest();
			} else {
				// Offline, a retry keeps the spinner visible for one second before the failure
				// view returns.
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
		if (NetUtil.getAPNType(MyTagListActivity.this) != NetUtil.NO_NETWORK) {
			page++;
			gzListHttpRequest();// 上拉加载
		} else {
			// Offline, only the footer is reset, and page is left as it was.
			listView.stopLoadMore();
		}
	}

}
