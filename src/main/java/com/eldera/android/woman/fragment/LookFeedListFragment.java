/*
 * Shows the articles of one category, fetched page by page from the "feed/all" endpoint with
 * Volley. newInstance stores the category id and name as arguments, and onCreateView reads them
 * plus the user id before the first request, so the fragment must be created through newInstance.
 * Pull-to-refresh on the PullRefreshLayout resets page to 1 and refetches, while the XListView's
 * load-more footer increments page. Both share one response listener, which replaces the list on
 * page 1 and appends otherwise. A row tap opens LookFeedInfoActivity with the feed id, the user id
 * and the category name.
 */
package com.eldera.android.woman.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.FragmentBase;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.ui.LookFeedInfoActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.view.XListView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读：一个分类下的文章列表
 */
public class LookFeedListFragment extends FragmentBase implements XListView.IXListViewListener {

	private static final String CATEGORYID = "category_id";
	private static final String CATEGORYNAME = "category_name";

	private String category_id = "";
	private String category_name = "";
	private String uid = "";
	/**
	 * The page last requested, starting at 1. The response listener reads it to choose between
	 * replacing and appending rows, and the error listener steps it back after a failed load-more.
	 */
	private int page = 1;

	private PullRefreshLayout layout = null;
	private XListView listView = null;
	private TextView emptyText;
	/**
	 * Backing list of FeedAdapter. It is cleared only when a page-1 answer arrives, so a failed
	 * refresh keeps the old rows.
	 */
	private ArrayList<Feed> feeds = new ArrayList<Feed>();
	private FeedAdapter adapter = null;

	// volley
	private RequestQueue mQueue;
	private StringRequest stringRequest;

	public static LookFeedListFragment newInstance(String id, String name) {
		LookFeedListFragment fragment = new LookFeedListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(CATEGORYID, id);
		bundle.putString(CATEGORYNAME, name);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_start_look_feed_list, container, false);
		mQueue = Volley.newRequestQueue(getActivity());
		category_id = getArguments().getString(CATEGORYID);
		category_name = getArguments().getString(CATEGORYNAME);
		// uid is read once here from UserDAO; it is signed into every request and passed to the
		// detail screen.
		uid = new UserDAO(getActivity()).findByAll().getId();
		init(view);
		// Reset because the view can be recreated while this fragment instance, with its old page
		// count, lives on.
		page = 1;
		feedListHttpRequest();
		return view;
	}

	private void init(View view) {
		emptyText = (TextView) view.findViewById(R.id.start_look_feed_empty);
		listView = (XListView) view.findViewById(R.id.start_look_feed_list);
		// Load-more stays off until a page of 10 or more rows arrives; the response listener
		// switches it on.
		listView.setPullLoadEnable(false);
		// 下拉刷新由PullRefreshLayout负责
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);
		layout = (PullRefreshLayout) view.findViewById(R.id.start_look_feed_refresh);
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
					page = 1;
					feedListHttpRequest();
				} else {
					layout.setRefreshing(false);
				}
			}
		});
		// 跳转到文章详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 列表自带头部，行号要减去头部数
				int index = position - listView.getHeaderViewsCount();
				// Guards taps on the header and on the load-more footer, whose positions fall
				// outside feeds.
				if (index < 0 || index >= feeds.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(), LookFeedInfoActivity.class);
				intent.putExtra("feed_id", feeds.get(index).getId());
				intent.putExtra("uid", uid);
				intent.putExtra("tag_name", category_name);
				startActivity(intent);
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 分类文章列表
	 */
	private void feedListHttpRequest() {
		if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
			// The current time goes through setTime, so the request carries a Unix timestamp in
			// seconds.
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String[] datas = {"category_id=" + category_id, "page=" + page, "time=" + time, "uid=" + uid};
			// The sign text is built from the same params, in the same order, as the URL: getSign
			// joins them after the path, the key is appended, and the MD5 of the result is sent as
			// &sign.
			String sign = GbbHelpClass.getSign("feed/all", datas) + "SIGN_SECRET_PLACEHOLDER";
			String path = GbbHelpClass.getUrl("feed/all", datas) + "&sign=" + MD5.getMD5(sign);
			stringRequest = new StringRequest(path, feed_l, el);
			mQueue.add(stringRequest);
		} else {
			layout.setRefreshing(false);
			listView.stopLoadMore();
			ShowToast("请检查网络!");
		}
	}

	Response.Listener<String> feed_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			// Both the refresh spinner and the load-more footer are stopped whatever the answer,
			// since either one may have started the request.
			layout.setRefreshing(false);
			listView.stopLoadMore();
			try {
				JSONObject jsonObject = new JSONObject(response);
				// An "error" other than "0" shows the server's errorMessage and leaves the list
				// unchanged; a body that is not JSON is only logged.
				if (!jsonObject.getString("error").equals("0")) {
					ShowToast(jsonObject.optString("errorMessage"));
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			ArrayList<Feed> list = AnalysisJsonUtil.analysisFeeds(response);
			// 每页10条，不足10条即为最后一页
			listView.setPullLoadEnable(list.size() >= 10);
			// Page 1 replaces the rows and later pages append. For example, 10 rows from page 1
			// and then 4 from page 2 give 14 rows and switch load-more off.
			if (page == 1) {
				feeds.clear();
			}
			feeds.addAll(list);
			if (adapter == null) {
				adapter = new FeedAdapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			emptyText.setVisibility(feeds.size() == 0 ? View.VISIBLE : View.GONE);
		}
	};

	Response.ErrorListener el = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			layout.setRefreshing(false);
			listView.stopLoadMore();
			// 加载更多失败时页码退回
			if (page > 1) {
				page--;
			}
			ShowToast("网络不给力!");
		}
	};

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
			// Incremented before the request; if the request fails, the error listener steps it
			// back.
			page++;
			feedListHttpRequest();
		} else {
			listView.stopLoadMore();
		}
	}

	/**
	 * 文章行：标题，作者和时间
	 */
	private class FeedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return feeds.size();
		}

		@Override
		public Object getItem(int position) {
			return feeds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_start_look_feed, parent, false);
			}
			Feed feed = feeds.get(position);
			TextView title = (TextView) convertView.findViewById(R.id.start_look_feed_title);
			TextView info = (TextView) convertView.findViewById(R.id.start_look_feed_info);
			title.setText(feed.getTitle());
			info.setText("作者:" + feed.getNickname() + "  " + feed.getCreated_at());
			return convertView;
		}
	}
}
