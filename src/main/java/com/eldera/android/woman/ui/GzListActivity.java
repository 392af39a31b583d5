/*
 * Shows the list of users that a given user follows, fetched page by page from the
 * friend/following endpoint, and lets the viewer drop one of them. onCreate loads the signed-in
 * user from UserDAO, reads the target user_id from the launching intent, registers a receiver for
 * "unfollow" broadcasts and sends the first page request. Responses arrive on listListener, which
 * replaces the list on page 1 and appends otherwise. Pull-to-refresh, retry and load-more all feed
 * back into listHttpRequest through the shared page field. An unfollow broadcast stores the row
 * index and user id, and unfollowListener then uses them to update the stored user, this list and
 * the shared feed list.
 */
package com.eldera.android.woman.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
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
import com.eldera.android.woman.adapter.MyGzAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.ExitApplication;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GzListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private PullRefreshLayout layout = null;
	private XListView listView = null;
	private MyGzAdapter adapter = null;
	private ArrayList<User> users = null;
	/**
	 * 1-based page of the following list to request next. Refresh and retry reset it to 1 and load
	 * more raises it; listListener reads it to choose between replacing and appending.
	 */
	private int page = 1;

	private LinearLayout loadingLay;
	private LinearLayout loadingFailLay;
	private LinearLayout nodata;

	/**
	 * Id of the signed-in user from the local database. It is sent as uid and compared with
	 * user_id to tell the viewer's own list from someone else's.
	 */
	private String uid = "";
	private String user_id = "";
	private String unfollowUserId = "";
	private TextView title;

	/**
	 * Row in users to remove once the server confirms an unfollow. MyReceiver writes it before the
	 * request is sent, and unfollowListener reads it.
	 */
	private int index = 0;
	private MyReceiver receiver;
	private UserDAO dao;

	private User user;
	private ImageView loadingImage;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gz_list);
		ExitApplication.getInstance().addActivity(this);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		dao = new UserDAO(getApplicationContext());
		user = dao.findByAll();
		uid = user.getId();
		// 获取传过来的参数
		Intent intent = getIntent();
		// Id of the user whose following list is shown, read from the "user_id" intent extra; it
		// is also signed and sent with every page request.
		user_id = intent.getStringExtra("user_id");

		users = new ArrayList<User>();
		try {
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("unfollow");
			registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
		init();
		listHttpRequest();
	}

	@Override
	public void initLayout() {
		title = (TextView) findViewById(R.id.title);
		// 判断是他人还是自己
		if (uid.equals(user_id)) {
			title.setText("我关注的");
		} else {
			title.setText("她关注的");
		}

		listView = (XListView) findViewById(R.id.gz_list);
		listView.setPullLoadEnable(true);
		// XListView only handles paging; pull-down refresh is handled by the surrounding
		// PullRefreshLayout.
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);

		layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);

		// 加载中图标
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

		nodata = (LinearLayout) findViewById(R.id.nodata);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		// 下拉刷新
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (NetUtil
						.getAPNType(GzListActivity.this) != NetUtil.NO_NETWORK) {
					// 从第一页重新加载列表
					page = 1;
					listHttpRequest();
				} else {
					// Without a network no request is sent, so the spinner is stopped here or it
					// would stay on screen.
					layout.setRefreshing(false);
				}
			}
		});

		// 列表点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent in = new Intent(GzListActivity.this,
						UserInfoActivity.class);
				// The clicked position is one higher than the index in users, so position 1 opens
				// users[0].
				in.putExtra("user_id", users.get(arg2 - 1).getId());
				startActivity(in);
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					Class<? extends ActivityAnimator> clz = activityAnim
							.getClass();
					// stackAnimation is looked up by name and called with this activity. If the
					// lookup or the call throws, the stack trace is printed and the new screen
					// still opens without that transition.
					Method m = clz.getMethod("stackAnimation",
							new Class[] { Activity.class });
					m.invoke(activityAnim,
							new Object[] { GzListActivity.this });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		loadingFailLay.setOnClickListener(this);
	}

	/**
	 * 关注列表接口请求函数
	 * Method: listHttpRequest
	 */
	public void listHttpRequest() {
		if (NetUtil.getAPNType(this.getApplicationContext()) != NetUtil.NO_NETWORK) {
			// 获取系统时间
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The signature text is the path name, then the query parameters sorted by name (page,
			// time, uid, user_id), then a fixed suffix, and the whole string is hashed with MD5.
			// For page 2, uid 5 and user_id 7 it begins
			// "friend/followingpage=2&time=T&uid=5&user_id=7", where T is the formatted time.
			String sign = "friend/following" + "page="
					+ page + "&time=" + time + "&uid=" + uid + "&user_id="
					+ user_id + "YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl + "/friend/following"
					+ "?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time="
					+ time + "&page=" + page + "&user_id=" + user_id;
			StringRequest stringRequest = new StringRequest(path,
					listListener, errorListener);
			mQueue.add(stringRequest);
		} else {
			// Offline, the request is never queued, so the dialog and load-more footer are closed
			// here and the failure view replaces the spinner.
			if (dlg != null) {
				dlg.dismiss();
			}
			listView.stopLoadMore();
			ShowToast("请检查网络!");
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取列表成功信息函数
	 */
	Response.Listener<String> listListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			ShowLog(s);
			if (dlg != null) {
				dlg.dismiss();
			}
			layout.setRefreshing(false);
			// 分析json串
			ArrayList<User> ulist = AnalysisJsonUtil.analysisGzList(s);
			if (ulist != null) {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);
				if (ulist.size() == 0) {
					nodata.setVisibility(View.VISIBLE);
				} else {
					nodata.setVisibility(View.GONE);
					// Fewer than 10 rows is treated as the last page: 7 rows turns load-more off,
					// while 10 rows leaves it on.
					if (ulist.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
				}

				// Later pages are appended to the existing list and the adapter is only notified.
				// Page 1 replaces the list with the parsed one and binds a new adapter.
				if (page != 1) {
					for (User c : ulist) {
						users.add(c);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new MyGzAdapter(GzListActivity.this, users);
						listView.setAdapter(adapter);
					}
				} else {
					users.clear();
					users = ulist;
					adapter = new MyGzAdapter(GzListActivity.this, users);
					listView.setAdapter(adapter);
				}
			} else {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 取消关注接口请求函数
	 * Method: gzHttpRequest
	 */
	private void gzHttpRequest(String user_id) {
		if (NetUtil.getAPNType(this.getApplicationContext()) != NetUtil.NO_NETWORK) {
			// 获取系统时间
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// Uses the same signing scheme as the following list, with the parameters time, uid
			// and user_id and no page.
			String sign = "friend/unfollowtime=" + time + "&uid=" + uid
					+ "&user_id=" + user_id + "YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl + "/friend/unfollow"
					+ "?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time="
					+ time + "&user_id=" + user_id;
			StringRequest stringRequest = new StringRequest(path,
					unfollowListener, errorListener);
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	/**
	 * 取消关注成功返回监听事件函数
	 */
	Response.Listener<String> unfollowListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			ShowLog(s);
			if (dlg != null) {
				dlg.dismiss();
			}
			try {
				JSONObject obj = new JSONObject(s);
				// An error value of "0" means success, and any other value shows the failure
				// toast. A missing key or an unparsable body throws JSONException, which is only
				// printed.
				String error = obj.getString("error");
				if (error.equals("0")) {
					ShowToast("取消关注成功!");
					// The following count is stored as a string: "12" becomes "11" and is saved
					// back through the DAO.
					user.setFollowing_total((Integer.parseInt(user
							.getFollowing_total()) - 1) + "");
					dao.updateUser(user);
					users.remove(index);
					// Feeds posted by the dropped user in the shared feed list get relationship
					// "2". The shared feed adapter is then refreshed so screens using that list
					// show the change.
					if (DemoApplication.feeds != null) {
						for (int i = 0; i < DemoApplication.feeds.size(); i++) {
							Feed f = DemoApplication.feeds.get(i);
							if (f != null && f.getUser_id().equals(unfollowUserId)) {
								DemoApplication.feeds.get(i).setRelationship(
										"2");
							}
						}
						DemoApplication.adapter.notifyDataSetChanged();
					}
					adapter.notifyDataSetChanged();
				} else {
					ShowToast("取消关注失败!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 获取数据失败信息函数
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// Serves both the list request and the unfollow request.
			Log.e("TAG", volleyError.getMessage(), volleyError);
			try {
				// A null message throws inside the try and reaches the catch, which applies the
				// same reset of dialog, spinner, footer and failure view. An empty message leaves
				// the views unchanged.
				if (!volleyError.getMessage().isEmpty()) {
					if (dlg != null) {
						dlg.dismiss();
					}
					layout.setRefreshing(false);
					listView.stopLoadMore();
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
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
		case R.id.back_btn:
			ImageLoader.getInstance().clearMemoryCache();
			this.backAnimActivity();
			break;
		case R.id.loading_fail_layout:
			// Retry shows the spinner first. Without a network, the failure view comes back after
			// 1000 ms, so the tap still gives visible feedback.
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			if (NetUtil
					.getAPNType(this.getApplicationContext()) != NetUtil.NO_NETWORK) {
				page = 1;
				listHttpRequest();
			} else {
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
					}
				};
				handler.postDelayed(runnable, 1000);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pull refresh is disabled on the XListView, so this callback does no work.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (NetUtil.getAPNType(this.getApplicationContext()) != NetUtil.NO_NETWORK) {
			// Advancing page before the request makes listListener append the result instead of
			// replacing the list.
			page++;
			listHttpRequest();
		} else {
			listView.stopLoadMore();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// The back key takes the same path as the back button and consumes the event; other keys
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ImageLoader.getInstance().clearMemoryCache();
			this.backAnimActivity();
		} else {
			res = false;
		}
		return res;
	}

	/**
	 * 取消关注通知监听器
	 */

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			showLoadingDialog(GzListActivity.this);
			// The broadcast carries the row index as a string and the target user's id. Both are
			// kept in fields because unfollowListener reads them when the response arrives. The
			// loading dialog shown first is dismissed by the response listeners.
			index = Integer.parseInt(intent.getStringExtra("index"));
			unfollowUserId = intent.getStringExtra("user_id");
			gzHttpRequest(unfollowUserId);
		}

	}
}
