/*
 * Shows a list of tags fetched page by page from the server's tag/all endpoint, and switches to
 * tag/search as soon as the search box holds text. The search box, pull-to-refresh, the retry
 * panel and the list's load-more footer each set the shared page and keywords fields, then call
 * one of the two request methods. Both request methods report to the same listeners: list_l
 * replaces the list on page 1 and appends on later pages, while el swaps the loading view for the
 * retry panel. onCreate must set up the queue and uid before the first request, because both
 * request methods read them.
 */
package com.eldera.android.woman.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.R;
import com.eldera.android.woman.adapter.MyNewTagAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.view.ClearEditText;
import com.eldera.android.woman.view.XListView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 标签搜索列表
 * 
 * @类名称: TagNewListActivity
 * 
 */
public class TagNewListActivity extends BaseActivity implements TextWatcher,
		XListView.IXListViewListener {
	private PullRefreshLayout layout = null; // 下拉刷新容器
	private XListView listView = null; // 内容
	private ImageView loadingImage; // 正在加载
	private LinearLayout loadingLay; // 加载布局
	private LinearLayout loadingFailLay; // 加载失败布局
	private MyNewTagAdapter adapter; // 适配器
	private ArrayList<Tag> tags; // 加载列表

	private RequestQueue mQueue;
	/**
	 * Holds the most recent request; list_l passes it to cancelAll.
	 */
	private StringRequest stringRequest;
	private ClearEditText clearEditText; // 输入框

	private String uid = ""; // 用户id
	/**
	 * A value of 1 makes the next reply replace the list; any higher value makes list_l append the
	 * reply instead.
	 */
	private int page = 1; // 列表页数
	/**
	 * When empty, requests go to tag/all; otherwise they go to tag/search with this text, which is
	 * also handed to each new adapter.
	 */
	private String keywords = ""; // 搜索条件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_new_list);

		mQueue = Volley.newRequestQueue(getApplicationContext());
		// Takes the id of the user returned by UserDAO.findByAll; every signed URL carries this
		// id.
		uid = new UserDAO(getApplicationContext()).findByAll().getId();
		tags = new ArrayList<Tag>();

		init();
		// The first request is sent only after init, because the request methods and listeners
		// change loadingLay, layout and listView.
		tagListHttpRequest();
	}

	@Override
	public void initLayout() {
		listView = (XListView) findViewById(R.id.tag_list);
		// Load-more stays on the list itself, while pull-to-refresh is left to the surrounding
		// PullRefreshLayout.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);

		loadingImage = (ImageView) findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}

		loadingLay = (LinearLayout) findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) findViewById(R.id.loading_fail_layout);
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);

		// 设置搜索输入框
		int height = GbbHelpClass.getHeight(getApplicationContext()) / 16; // 得到手机的高度的百分比
		// The search box height is one sixteenth of the value from GbbHelpClass.getHeight (for
		// example, 1920 gives 120), with 20 px margins on every side.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height); // 设置布局的大小
		layoutParams.setMargins(20, 20, 20, 20);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		clearEditText = (ClearEditText) findViewById(R.id.content_edit);
		clearEditText.setLayoutParams(layoutParams);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);

		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without network the refresh spinner is stopped at once and nothing is requested.
				// With search text the search is refreshed, not the full list.
				if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
					page = 1;
					if (keywords.equals("")) {
						tagListHttpRequest();
					} else {
						tagSearchListHttpRequest(keywords);
					}
				} else {
					layout.setRefreshing(false);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TagNewListActivity.this,
						TagFeedListActivity.class);
				// The clicked position is one more than the index in tags, so the row at position
				// 1 opens tags.get(0), and its id goes to TagFeedListActivity as tag_id.
				intent.putExtra("tag_id", tags.get(position - 1).getId());
				startActivity(intent);

				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					// The transition is looked up by name and invoked by reflection; if that
					// fails, the exception is only printed and the new screen has already been
					// started.
					Method stackAnim = ActivityAnimator.class.getMethod(
							"stackAnimation", Activity.class);
					stackAnim.invoke(activityAnim, TagNewListActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		loadingFailLay.setOnClickListener(this);
		// From here on, every edit calls onTextChanged, which sends a new request.
		clearEditText.addTextChangedListener(this);
	}

	/**
	 * 
	 * @方法名称: tagListHttpRequest
	 * @功能描述: 标签列表
	 */
	public void tagListHttpRequest() {
		if (NetUtil.getAPNType(this) != NetUtil.NO_NETWORK) {
			// The same time, page and uid values go into the signed string and into the query, so
			// any change to the query has to be made in both; the MD5 of the string is sent as
			// sign.
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String sign = "tag/all" + "page=" + page + "&time=" + time + "&uid="
					+ uid + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl + "/tag/all?uid=" + uid
					+ "&sign=" + MD5.getMD5(sign) + "&time=" + time + "&page="
					+ page;
			stringRequest = new StringRequest(path, list_l, el);
			// Tagging the request with the activity lets onTextChanged cancel it with
			// cancelAll(this).
			stringRequest.setTag(this);
			mQueue.add(stringRequest);
		} else {
			// Offline, nothing is sent; any dialog is closed, a toast is shown and the retry panel
			// replaces the loading view.
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");

			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @方法名称: tagSearchListHttpRequest
	 * @功能描述: 搜索
	 */
	public void tagSearchListHttpRequest(String keywords) {
		if (NetUtil.getAPNType(this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The keywords are signed as typed but sent URL-encoded, so a search for "a b" puts
			// a+b in the query while the signature uses "a b".
			String sign = "tag/search" + "keywords=" + keywords + "&page="
					+ page + "&time=" + time + "&uid=" + uid
					+ "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl + "/tag/search?uid="
					+ uid + "&sign=" + MD5.getMD5(sign) + "&time=" + time
					+ "&page=" + page + "&keywords="
					+ URLEncoder.encode(keywords);
			stringRequest = new StringRequest(path, list_l, el);
			stringRequest.setTag(this);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");

			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.loading_fail_layout:
			// The loading view is shown first; offline, the retry panel returns after 1000 ms, so
			// the loading view stays up for one second.
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
				// A retry always restarts at page 1, so the reply replaces the whole list.
				page = 1;
				if (keywords.equals("")) {
					tagListHttpRequest();
				} else {
					tagSearchListHttpRequest(keywords);
				}
			} else {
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

	/**
	 * 监听编辑文本的方法
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit cancels the requests still in flight and restarts at page 1: empty text
		// reloads the full list, anything else runs a search. Both replies go through list_l.
		mQueue.cancelAll(this);
		keywords = clearEditText.getText().toString();
		if (keywords.equals("")) {
			page = 1;
			tagListHttpRequest();
		} else {
			page = 1;
			tagSearchListHttpRequest(keywords);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 列表刷新和加载更多
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			// The page is raised before the request so the reply is appended; after page 2, for
			// example, the next call asks for page 3 with the same keywords.
			page += 1;
			if (keywords.equals("")) {
				tagListHttpRequest();
			} else {
				tagSearchListHttpRequest(keywords);
			}
		} else {
			// Offline, load-more is switched off rather than retried; a later reply of 10 or more
			// items turns it back on.
			listView.setPullLoadEnable(false);
		}
	}

	Response.Listener<String> list_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			// Stops the pull-to-refresh spinner, whichever request this reply belongs to.
			layout.setRefreshing(false);

			ArrayList<Tag> list = AnalysisJsonUtil.analysisTagNewList(s);
			// A null result shows the retry panel; an empty list counts as success and leaves the
			// list empty.
			if (list != null) {

				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);

				// A reply of fewer than 10 items turns load-more off: a reply of 7 hides it, a
				// reply of 10 keeps it.
				if (list.size() < 10) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}

				// Later pages are added to tags, the list the current adapter holds, so notifying
				// the adapter is enough to show them.
				if (page != 1) {
					for (Tag temp : list) {
						tags.add(temp);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new MyNewTagAdapter(
								TagNewListActivity.this, tags, keywords);
						listView.setAdapter(adapter);
					}
				} else {
					// Page 1 replaces tags with the parsed list and builds a new adapter that also
					// receives the current keywords.
					tags.clear();
					tags = list;
					adapter = new MyNewTagAdapter(TagNewListActivity.this,
							tags, keywords);
					listView.setAdapter(adapter);
				}
			} else {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
	};

	Response.ErrorListener el = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			try {
				// Any error with a message (a timeout, a lost connection) takes this branch; a null
				// message throws into the catch.
				if (!error.getMessage().isEmpty()) {
					if (dlg != null) {
						dlg.dismiss();
					}
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
					layout.setRefreshing(false);
					// Load-more is turned off on failure; the next successful reply sets it again
					// from its size.
					listView.setPullLoadEnable(false);
					ShowToast("网络不给力!");
				}
			} catch (Exception e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
				layout.setRefreshing(false);
				listView.setPullLoadEnable(false);
			}
		}
	};

}
