/*
 * Shows a paged list of the topics one user follows, loaded from a signed "tag/following" request
 * and opened on tap. onResume, the pull-to-refresh layout, the retry panel and a "pyq_refreshList"
 * broadcast all reset page to 1 and call gzListHttpRequest, while onLoadMore advances page.
 * Answers arrive in gz_l, which replaces the list on page 1 and appends otherwise; el and parse
 * failures take back an advanced page. page, tags and adapter are shared by all of these paths,
 * and each of them runs on the main thread.
 */
package com.eldera.android.woman.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.baoyz.widget.PullRefreshLayout.OnRefreshListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.adapter.MyDYTagAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.FragmentBase;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.TagFeedListActivity;
import com.eldera.android.woman.ui.TagNewListActivity;
import com.eldera.android.woman.view.XListView;
import com.eldera.android.woman.view.XListView.IXListViewListener;

import java.util.ArrayList;

/**
 * 类 作 用 : 用户订阅的话题列表 Fragment
 */
@SuppressLint("ValidFragment")
public class MyGzFragment extends FragmentBase implements IXListViewListener, OnClickListener {
	private String user_id;
	public XListView listView = null;
	private PullRefreshLayout layout = null;
	private String uid = "";
	/**
	 * One-based number of the page most recently requested; it is advanced before a load-more
	 * request and stepped back when that request fails.
	 */
	private int page = 1;
	private MyDYTagAdapter adapter = null;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	/**
	 * Rows shown by the adapter and indexed by the item click handler; a first-page answer
	 * replaces this list with a new object.
	 */
	private ArrayList<Tag> tags = null;
	private ArrayList<Banner> banners = null;
	private LinearLayout loadingLay, loadingFailLay;
	private ImageView loadingImage;
	private MyReceiver receiver;
	private LinearLayout nodata;
	private TextView nodata_text;

	/**
	 * The id is stored under "user_id"; onCreateView falls back to the logged-in user's id when no
	 * arguments are present.
	 */
	public static MyGzFragment newInstance(String uid) {
		MyGzFragment fragment = new MyGzFragment();
		Bundle arguments = new Bundle();
		arguments.putString("user_id", uid);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gz, null);
		mQueue = Volley.newRequestQueue(getActivity());
		// uid identifies the logged-in user, read from the local database, and is sent with the
		// signature; user_id selects whose followed topics are listed.
		uid = new UserDAO(getActivity()).findByAll().getId();
		if (getArguments() == null) {
			user_id = uid;
		} else {
			user_id = getArguments().getString("user_id");
		}
		tags = new ArrayList<Tag>();
		banners = new ArrayList<Banner>();
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("pyq_refreshList");
		// Registered here and unregistered in onDestroyView, as the view may be created again; keep
		// the two calls paired.
		getActivity().registerReceiver(receiver, intentFilter);
		init(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground reloads from the first page, discarding any pages already
		// appended.
		page = 1;
		gzListHttpRequest();
	}

	private void init(View view) {
		listView = (XListView) view.findViewById(R.id.gz_feed_list);
		listView.setPullLoadEnable(true);
		// Refreshing is handled by the surrounding PullRefreshLayout, so the list's own
		// pull-refresh stays off and its onRefresh below is empty; the list only drives load-more.
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		layout = (PullRefreshLayout) view.findViewById(R.id.gz_swipeRefreshLayout);
		layout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With no network the spinner is stopped at once, since no answer would come to
				// stop it.
				if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
					page = 1;
					gzListHttpRequest();
				} else {
					layout.setRefreshing(false);
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getActivity(), TagFeedListActivity.class);
				// The click position is shifted down by one before indexing, so row 1 opens
				// tags[0].
				intent.putExtra("tag_id", tags.get(arg2 - 1).getId());
				startActivity(intent);
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					// The transition is looked up by name through reflection; if that fails, the
					// trace is printed and the activity already started simply opens without it.
					activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
		loadingImage = (ImageView) view.findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}
		loadingLay = (LinearLayout) view.findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) view.findViewById(R.id.loading_fail_layout);
		loadingFailLay.setOnClickListener(this);
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
		nodata = (LinearLayout) view.findViewById(R.id.nodata);
		nodata_text = (TextView) view.findViewById(R.id.nodata_text);
		nodata_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startAnimActivity(TagNewListActivity.class);
			}
		});
		nodata_text.setText("她还没有订阅话题,去看看吧!");
	}

	public void gzListHttpRequest() {
		if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
			String times = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The signature string is the path followed by page, time, uid and user_id in
			// alphabetical order and then a key, hashed with MD5. The URL sends the same time, so
			// both strings must change together when a parameter is added. For example, page 2
			// begins the string with "tag/followingpage=2&time=".
			String sign = "tag/following" + "page=" + page + "&time=" + times + "&uid=" + uid + "&user_id=" + user_id + "YOUR_SIGN_KEY";
			String url = AnalysisJsonUtil.httpUrl + "/tag/following" + "?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time=" + times
					+ "&page=" + page + "&user_id=" + user_id;
			// The request is kept in a field so onResponse can cancel it by reference.
			stringRequest = new StringRequest(url, gz_l, el);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			listView.stopLoadMore();
			ShowToast("请检查网络!");
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		}
	}

	Listener<String> gz_l = new Listener<String>() {

		@Override
		public void onResponse(String response) {
			// Cancelling here clears the finished request from the queue before the views are
			// updated.
			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}
			layout.setRefreshing(false);
			// A null result means the body could not be parsed; this is treated as a failure
			// further down.
			ArrayList<Tag> tagList = AnalysisJsonUtil.analysisDyTag(response);
			if (tagList != null) {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);
				// Later pages are appended. A page with fewer than 10 tags is taken as the last
				// one, so 7 tags on page 3 turn load-more off, while 10 leave it on.
				if (page != 1) {
					for (Tag tag : tagList) {
						tags.add(tag);
					}
					if (tagList.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new MyDYTagAdapter(getActivity(), tags);
						listView.setAdapter(adapter);
					}
				} else {
					listView.setPullLoadEnable(true);
					tags.clear();
					// The field now points to a new list object, so a new adapter is built over
					// it; notifying the old adapter would not show the new rows.
					tags = tagList;
					// An empty first page shows the prompt that links to the topic list and turns
					// off load-more.
					if (tagList.size() == 0) {
						listView.setPullLoadEnable(false);
						nodata.setVisibility(View.VISIBLE);
					} else {
						nodata.setVisibility(View.GONE);
					}
					adapter = new MyDYTagAdapter(getActivity(), tags);
					listView.setAdapter(adapter);
				}
			} else {
				// An unparsable answer takes back the page it asked for, as in el.
				if (page > 1) {
					page--;
				}
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
	};

	ErrorListener el = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			// A failed load-more gives its page back, so the next attempt asks for it again.
			if (page > 1) {
				page--;
			}
			try {
				// Any error with a message (a timeout, a lost connection) takes this branch; a null
				// message throws into the catch, which resets the same views without a toast.
				if (!error.getMessage().isEmpty()) {
					if (dlg != null) {
						dlg.dismiss();
					}
					layout.setRefreshing(false);
					listView.stopLoadMore();
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_fail_layout:
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
				page = 1;
				gzListHttpRequest();
			} else {
				// Without a network, the loading indicator is shown for one second and then the
				// failure panel comes back, so the tap still gets visible feedback.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
					}
				}, 1000);
			}
			break;
		}
	}

	/**
	 * Left empty because the list's own pull-refresh is disabled in init.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
			// page is raised before the request; a failure in gz_l or el lowers it again, so a
			// retry asks for the same page.
			page++;
			gzListHttpRequest();
		} else {
			listView.stopLoadMore();
		}
	}

	/**
	 * On the "pyq_refreshList" broadcast, the list scrolls to the top, shows the refresh spinner
	 * and reloads from page 1; the spinner is stopped in gz_l or el.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			listView.setSelection(0);
			page = 1;
			layout.setRefreshing(true);
			gzListHttpRequest();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Answers still pending would otherwise reach this fragment without its activity.
		cancelAll(mQueue);
		getActivity().unregisterReceiver(receiver);
	}
}
