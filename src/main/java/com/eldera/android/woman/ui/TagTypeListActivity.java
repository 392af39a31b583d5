/*
 * Shows, in a grid, the tags returned by the tag/all endpoint when called with parent_id=0.
 * onCreate sets up the queue and uid and sends the first request; after that, pull-to-refresh and
 * a tap on the retry panel reset page to 1 and request again. Replies go to list_l, which fills
 * the grid, and errors go to el, which shows the retry panel.
 */
package com.eldera.android.woman.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.R;
import com.eldera.android.woman.adapter.MyTagTypeAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Tag;

import java.util.ArrayList;

/**
 * 标签分类列表
 * 
 * @类名称: TagTypeListActivity
 * 
 */
public class TagTypeListActivity extends BaseActivity {
	private PullRefreshLayout layout = null; // 下拉刷新容器
	private GridView gridView = null; // 内容
	private ImageView loadingImage; // 正在加载
	private LinearLayout loadingLay; // 加载布局
	private LinearLayout loadingFailLay; // 加载失败布局
	private MyTagTypeAdapter adapter; // 适配器
	private ArrayList<Tag> tags; // 加载列表

	private RequestQueue mQueue;
	private StringRequest stringRequest;

	private String uid = ""; // 用户id
	/**
	 * A value of 1 makes list_l replace the grid's data; any higher value makes it append.
	 */
	private int page = 1; // 列表页数
	public static String keywords = ""; // 搜索条件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_type_list);

		mQueue = Volley.newRequestQueue(getApplicationContext());
		// The id of the user from UserDAO.findByAll is signed into and sent with every request.
		uid = new UserDAO(getApplicationContext()).findByAll().getId();
		tags = new ArrayList<Tag>();

		init();
		// The first request follows init, because both the request method and the listeners change
		// the views found in initLayout.
		tagListHttpRequest();
	}

	@Override
	public void initLayout() {
		gridView = (GridView) findViewById(R.id.tag_list);
		// Pauses image loading while the grid is scrolled or flung.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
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
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);

		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
					page = 1;
					// A refresh restarts at page 1, so the reply replaces the grid's data.
					tagListHttpRequest();
				} else {
					layout.setRefreshing(false);
				}
			}
		});

		loadingFailLay.setOnClickListener(this);
	}

	/**
	 * 
	 * @方法名称: tagListHttpRequest
	 * @功能描述: 标签列表
	 */
	public void tagListHttpRequest() {
		if (NetUtil.getAPNType(this) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// parent_id=0 goes into both the signed string (after page, before time) and the
			// query, and must stay identical in both for the MD5 sign to match the request.
			String sign = "tag/all" + "page=" + page + "&parent_id=0"
					+ "&time=" + time + "&uid=" + uid + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl + "/tag/all?uid=" + uid
					+ "&sign=" + MD5.getMD5(sign) + "&time=" + time + "&page="
					+ page + "&parent_id=0";
			stringRequest = new StringRequest(path, list_l, el);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.loading_fail_layout:
			// The loading view is shown first; offline, the retry panel returns after 1000 ms, so
			// the tap still shows one second of loading.
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
				page = 1;
				tagListHttpRequest();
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

	Response.Listener<String> list_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			// Stops the pull-to-refresh spinner, whether the request came from a refresh or not.
			layout.setRefreshing(false);

			ArrayList<Tag> list = AnalysisJsonUtil.analysisTagNewList(s);

			// A null result shows the retry panel; an empty list counts as success and leaves the
			// grid empty.
			if (list != null) {

				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);

				if (page != 1) {
					// Later pages are added to tags, the list the current adapter holds, so
					// notifying the adapter is enough.
					for (Tag temp : list) {
						tags.add(temp);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new MyTagTypeAdapter(
								TagTypeListActivity.this, tags);
						gridView.setAdapter(adapter);
					}
				} else {
					// Page 1 replaces tags with the parsed list and puts a new adapter on the
					// grid.
					tags.clear();
					tags = list;
					adapter = new MyTagTypeAdapter(TagTypeListActivity.this,
							tags);
					gridView.setAdapter(adapter);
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
				// message throws into the catch, which resets the views without a toast.
				if (!error.getMessage().isEmpty()) {
					if (dlg != null) {
						dlg.dismiss();
					}
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
					// Only the spinner and panels are reset here, because the grid has no
					// load-more footer to switch off.
					layout.setRefreshing(false);
					ShowToast("网络不给力!");
				}
			} catch (Exception e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
				layout.setRefreshing(false);
			}
		}
	};

}
