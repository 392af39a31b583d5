/*
 * Lets the user look up other users by keyword, one page at a time. Every edit of the search box
 * resets page to 1, empties users, cancels any pending request and sends a signed friend/find
 * request. Pulling up for more sends the same keyword with page incremented. The success listener
 * appends each page to users and rebuilds the adapter over the whole list, so page, content, users
 * and stringRequest are shared state that the text watcher, the load-more callback and the
 * listeners must keep in step. Tapping a row opens that user's profile.
 */
package com.eldera.android.woman.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.adapter.MySearchAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.ExitApplication;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.view.ClearEditText;
import com.eldera.android.woman.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements TextWatcher, XListView.IXListViewListener {

	private ClearEditText clearEditText;
	private XListView listView;
	private View searchFailLay;
	private TextView content_text;
	private MySearchAdapter adapter;
	private ArrayList<User> users;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	/**
	 * Read once in onCreate from the locally stored user, then sent both in the query and inside
	 * the signed string.
	 */
	private String uid = "";
	/**
	 * 1-based number of the page the next request asks for; reset to 1 on every keyword change.
	 */
	private int page = 1;
	/**
	 * Last non-empty keyword; onLoadMore repeats it and the no-results panel echoes it.
	 */
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ExitApplication.getInstance().addActivity(this);

		mQueue = Volley.newRequestQueue(getApplicationContext());

		UserDAO dao = new UserDAO(getApplicationContext());
		User user = dao.findByAll();
		uid = user.getId();

		users = new ArrayList<User>();

		init();
	}

	@Override
	public void initLayout() {
		// The search box is one sixteenth of the screen height tall, e.g. 1920 px gives 120 px.
		int w = GbbHelpClass.getHeight(getApplicationContext()) / 16;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, w);
		lp.setMargins(20, 20, 20, 20);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.cancel_btn);

		clearEditText = (ClearEditText) findViewById(R.id.content_edit);
		clearEditText.setLayoutParams(lp);

		listView = (XListView) findViewById(R.id.list);
		// Only pull-up paging is used; pull-down refresh is turned off and onRefresh does nothing.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);

		searchFailLay = findViewById(R.id.search_fail_layout);
		content_text = (TextView) findViewById(R.id.search_fail_layout).findViewById(R.id.content_text);
	}

	@Override
	public void initListener() {
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		clearEditText.addTextChangedListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				Intent in = new Intent(SearchActivity.this, UserInfoActivity.class);
				// List positions run one ahead of the users index, so the row at position 1 opens
				// users.get(0).
				in.putExtra("user_id", users.get(position - 1).getId());
				startActivity(in);
				ActivityAnimator ani = new ActivityAnimator();
				try {
					// The transition is invoked by reflection; if stackAnimation cannot be found
					// or throws, the trace is printed and the already started activity stays.
					ani.getClass().getMethod("stackAnimation", Activity.class).invoke(ani, SearchActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			backAnimActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// The text is read from the box rather than the callback argument; clearing the box sends
		// nothing and leaves the previous results on screen.
		content = clearEditText.getText().toString();
		if (!content.equals("")) {
			page = 1;
			users.clear();
			// Cancelling the pending request stops Volley from delivering an older keyword's reply
			// into the freshly cleared list.
			if (stringRequest != null) {
				stringRequest.cancel();
			}

			searchHttpRequest(content);

		}
	}

	private void searchHttpRequest(String content) {

		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {

			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String strPara = "friend/find";
			String staticKeycode = "SIGN_KEY_PLACEHOLDER";
			// The signature is the MD5 of the endpoint name, then the parameters in alphabetical
			// order with the raw keyword, then the fixed key; e.g. keyword ann on page 2 hashes
			// "friend/findkeywords=ann&page=2&time=…&uid=…" followed by the key. The URL carries
			// the same values, with the keyword URL-encoded.
			String sign = MD5.getMD5(strPara + "keywords=" + content + "&page=" + page + "&time=" + time + "&uid=" + uid + staticKeycode);

			String path = AnalysisJsonUtil.httpUrl + "/friend/find?" + "sign=" + sign + "&time=" + time + "&uid=" + uid + "&keywords="
					+ URLEncoder.encode(content) + "&page=" + page;

			stringRequest = new StringRequest(path, search_l, el);

			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			// With no network the request is skipped and any open dialog is closed before the
			// toast.
			ShowToast("请检查网络!");
		}
	}

	// 搜索用户结果
	Response.Listener<String> search_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String arg0) {

			mQueue.cancelAll(stringRequest);
			if (dlg != null) {
				dlg.dismiss();
			}

			try {
				JSONObject jsonObject = new JSONObject(arg0);
				if (jsonObject.getString("error").equals("0")) {

					ArrayList<User> user_list = AnalysisJsonUtil.analysisSearchUser(arg0);

					// Only the first page decides between the results list and the no-results
					// panel, which shows the keyword in quotes.
					if (page == 1) {
						if (user_list == null || user_list.size() == 0) {
							searchFailLay.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							content_text.setText("\"" + content + "\"");
						} else {
							searchFailLay.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);

						}
					}

					// A page with fewer than 10 users is treated as the last: 10 results keep
					// load-more on, 4 results turn it off.
					if (user_list.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}

					for (User user : user_list) {
						users.add(user);
					}

					// The adapter is rebuilt over the accumulated list, so it shows every page
					// loaded for the current keyword.
					adapter = new MySearchAdapter(SearchActivity.this, users);
					listView.setAdapter(adapter);

				} else {
					// For a non-zero error code the server's errorMessage is shown; a reply that
					// is not valid JSON is only printed.
					String errorMessage = jsonObject.getString("errorMessage");
					ShowToast("查询失败:" + errorMessage);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	// 错误响应监听器
	Response.ErrorListener el = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			Log.e("TAG", arg0.getMessage(), arg0);
			try {
				// The toast appears only for a non-empty message; a null message throws here and
				// the catch just dismisses the dialog.
				if (!arg0.getMessage().isEmpty()) {
					if (dlg != null) {
						dlg.dismiss();
					}
					ShowToast("网络不给力!");
				}
			} catch (Exception e) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		}
	};

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			// Without a network, page stays unchanged and no request is sent.
			page++;

			searchHttpRequest(content);

		}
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
}
