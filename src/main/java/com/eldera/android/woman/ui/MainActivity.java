/*
 * Hosts the main screen: three bottom tabs (home, find, message), a publish button and a set of
 * entry buttons to other screens. onCreate first loads the stored user; if there is none it starts
 * LoginActivity and returns before any view or receiver is set up. The home tab is a ViewPager
 * whose first page is always NewFragment; categoryHttpRequest later appends one TagListFragment
 * per returned category and rebuilds the label strip. The find and message fragments are created
 * only the first time their tab is shown, and tapping the tab already showing broadcasts a refresh
 * action instead of switching. A receiver for "userinfo" saves updated user data through UserDAO.
 */
package com.eldera.android.woman.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.adapter.IndexFragmentPagerAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.fragment.FindFragment;
import com.eldera.android.woman.fragment.MessageFragment;
import com.eldera.android.woman.fragment.NewFragment;
import com.eldera.android.woman.fragment.TagListFragment;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.Storage;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.model.User;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 主页面：首页（精选和各分类）、发现、消息三个底部标签，发布按钮和各功能入口
 */
public class MainActivity extends BaseActivity {

	/** 当前主页面（设置页退出登录时关闭） */
	public static Activity activity;
	/** 加积分提示 */
	public static LinearLayout addPointLayout = null;
	public static TextView addPointText = null;
	/** 底部菜单栏和发布按钮（首页列表滑动时隐藏/显示） */
	public static LinearLayout main_bottom;
	public static Button button6;

	/**
	 * Tab ids stored in currentTab; showTab and onClick compare against them to choose the visible
	 * layout and to detect a second tap on the same tab.
	 */
	private static final int TAB_HOME = 0;
	private static final int TAB_FIND = 1;
	private static final int TAB_MESSAGE = 2;

	private User user;
	/**
	 * Filled from the stored user in onCreate and used in every signed URL and in extras passed to
	 * profile and topic screens.
	 */
	private String uid = "";
	private int currentTab = TAB_HOME;

	// 首页：精选加各分类
	private ViewPager vPager;
	private LinearLayout tabsLayout;
	private LinearLayout homeLayout;
	private FrameLayout findLayout, messageLayout;
	private Button tabHome, tabFind, tabMessage;
	/**
	 * fragments and tabNames are parallel lists: index i of each is page i of the pager and label
	 * i of the strip. Always add to both together, or the labels and pages drift apart.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> tabNames = new ArrayList<String>();
	/**
	 * Rebuilt from tabNames by initTabs; selectHomeTab recolors these by pager index.
	 */
	private ArrayList<TextView> tabViews = new ArrayList<TextView>();
	private IndexFragmentPagerAdapter pagerAdapter;
	private FindFragment findFragment;
	private MessageFragment messageFragment;
	/** 接收服务器返回的最新用户信息（加积分、修改资料后） */
	private BroadcastReceiver userReceiver;

	// volley
	private RequestQueue mQueue;
	private StringRequest stringRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null result means nobody is logged in; the code below relies on this to redirect.
		user = new UserDAO(getApplicationContext()).findByAll();
		// 未登录先去登录
		if (user == null) {
			startAnimActivity(LoginActivity.class);
			finish();
			// Returning here skips setContentView, receiver registration and the category request,
			// which is why onDestroy checks userReceiver for null.
			return;
		}
		uid = user.getId();
		setContentView(R.layout.activity_start_main);
		activity = this;
		mQueue = Volley.newRequestQueue(getApplicationContext());
		userReceiver = new UserInfoReceiver();
		// Registered before init so user updates broadcast while the fragments start up are not
		// missed.
		registerReceiver(userReceiver, new IntentFilter("userinfo"));
		init();
		// Runs after init because its listener calls pagerAdapter.notifyDataSetChanged and
		// initTabs, which need the views and adapter set up there.
		categoryHttpRequest();
	}

	@Override
	public void initLayout() {
		addPointLayout = (LinearLayout) findViewById(R.id.start_main_add_point);
		addPointText = (TextView) findViewById(R.id.start_main_add_point_text);
		main_bottom = (LinearLayout) findViewById(R.id.start_main_bottom);
		button6 = (Button) findViewById(R.id.start_main_publish);

		homeLayout = (LinearLayout) findViewById(R.id.start_main_home);
		findLayout = (FrameLayout) findViewById(R.id.start_main_find);
		messageLayout = (FrameLayout) findViewById(R.id.start_main_message);
		tabHome = (Button) findViewById(R.id.start_tab_home);
		tabFind = (Button) findViewById(R.id.start_tab_find);
		tabMessage = (Button) findViewById(R.id.start_tab_message);

		tabsLayout = (LinearLayout) findViewById(R.id.start_main_tabs);
		vPager = (ViewPager) findViewById(R.id.start_main_pager);
		// 首页第一个标签为精选
		fragments.add(new NewFragment());
		tabNames.add("精选");
		// The adapter holds the same list object, so entries appended later by category_l show up
		// once notifyDataSetChanged is called.
		pagerAdapter = new IndexFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		vPager.setAdapter(pagerAdapter);
		// At this point the strip has one label; it is rebuilt when the category list arrives.
		initTabs();
		showTab(TAB_HOME);
	}

	@Override
	public void initListener() {
		tabHome.setOnClickListener(this);
		tabFind.setOnClickListener(this);
		tabMessage.setOnClickListener(this);
		button6.setOnClickListener(this);
		findViewById(R.id.start_entry_profile).setOnClickListener(this);
		findViewById(R.id.start_entry_search).setOnClickListener(this);
		findViewById(R.id.start_entry_wallet).setOnClickListener(this);
		findViewById(R.id.start_entry_share_money).setOnClickListener(this);
		findViewById(R.id.start_entry_task).setOnClickListener(this);
		findViewById(R.id.start_entry_aqq).setOnClickListener(this);
		findViewById(R.id.start_entry_setting).setOnClickListener(this);
		findViewById(R.id.start_entry_look).setOnClickListener(this);
		findViewById(R.id.start_entry_tags).setOnClickListener(this);
		// Keeps the label highlight in step when the user swipes pages instead of tapping labels.
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectHomeTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 首页分类标签条
	 */
	private void initTabs() {
		// Clearing both the layout and tabViews lets this run again after categories load without
		// duplicating labels.
		tabsLayout.removeAllViews();
		tabViews.clear();
		for (int i = 0; i < tabNames.size(); i++) {
			// Each label captures its own index; tapping it moves the pager, and onPageSelected
			// then recolors the labels.
			final int index = i;
			TextView tv = new TextView(this);
			tv.setText(tabNames.get(i));
			tv.setTextSize(15);
			tv.setPadding(24, 12, 24, 12);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vPager.setCurrentItem(index);
				}
			});
			tabsLayout.addView(tv);
			tabViews.add(tv);
		}
		// New label views start uncolored, so the current page is highlighted again after every
		// rebuild.
		selectHomeTab(vPager.getCurrentItem());
	}

	private void selectHomeTab(int position) {
		for (int i = 0; i < tabViews.size(); i++) {
			// Only the label whose index equals position gets the first color; e.g. with three
			// labels and position 1, labels 0 and 2 get the second color.
			tabViews.get(i).setTextColor(i == position ? 0xFFFF5A8C : 0xFF666666);
		}
	}

	/**
	 * 切换底部标签，发现和消息第一次显示时才加载
	 */
	private void showTab(int tab) {
		// Recording the tab here is what lets onClick treat the next tap on the same tab as a
		// refresh.
		currentTab = tab;
		homeLayout.setVisibility(tab == TAB_HOME ? View.VISIBLE : View.GONE);
		findLayout.setVisibility(tab == TAB_FIND ? View.VISIBLE : View.GONE);
		messageLayout.setVisibility(tab == TAB_MESSAGE ? View.VISIBLE : View.GONE);
		tabHome.setTextColor(tab == TAB_HOME ? 0xFFFF5A8C : 0xFF666666);
		tabFind.setTextColor(tab == TAB_FIND ? 0xFFFF5A8C : 0xFF666666);
		tabMessage.setTextColor(tab == TAB_MESSAGE ? 0xFFFF5A8C : 0xFF666666);
		// The fragment is added once into its container; after that the field is non-null and
		// later switches only change container visibility.
		if (tab == TAB_FIND && findFragment == null) {
			findFragment = new FindFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.start_main_find, findFragment).commit();
		}
		if (tab == TAB_MESSAGE && messageFragment == null) {
			messageFragment = new MessageFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.start_main_message, messageFragment).commit();
		}
	}

	/**
	 * 再次点击当前底部标签时刷新该页
	 */
	private void refreshTab(int tab) {
		Intent intent = new Intent();
		if (tab == TAB_HOME) {
			// Page 0 is always NewFragment, so it gets its own action; every category page shares
			// "refreshList_feed_tag".
			intent.setAction(vPager.getCurrentItem() == 0 ? "new_refreshList" : "refreshList_feed_tag");
		} else if (tab == TAB_FIND) {
			intent.setAction("find_refreshList");
		} else {
			intent.setAction("message_refreshList");
		}
		sendBroadcast(intent);
	}

	/**
	 * 分类列表（一级话题）
	 */
	private void categoryHttpRequest() {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The signed string is the path, then the parameters in name order (page, parent_id,
			// time, uid), then a fixed suffix. For uid "7" it reads
			// "tag/allpage=1&parent_id=0&time=" + time + "&uid=7" followed by the suffix. The URL
			// lists the same parameters in another order, which is fine because only the MD5 is
			// sent.
			String sign = "tag/all" + "page=1" + "&parent_id=0"
					+ "&time=" + time + "&uid=" + uid + "SIGN_SECRET_PLACEHOLDER";
			String path = AnalysisJsonUtil.httpUrl + "/tag/all?uid=" + uid
					+ "&sign=" + MD5.getMD5(sign) + "&time=" + time + "&page=1&parent_id=0";
			stringRequest = new StringRequest(path, category_l, el);
			mQueue.add(stringRequest);
		} else {
			ShowToast("请检查网络!");
		}
	}

	Response.Listener<String> category_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			mQueue.cancelAll(stringRequest);
			ArrayList<Tag> tags = AnalysisJsonUtil.analysisTagNewList(response);
			// A null or empty result leaves the pager with only its first page and adds no tabs.
			if (tags != null && tags.size() > 0) {
				for (Tag tag : tags) {
					fragments.add(TagListFragment.newInstance(tag.getId()));
					tabNames.add(tag.getName());
				}
				// The adapter is notified before initTabs rebuilds the labels, so the strip and
				// the page count match.
				pagerAdapter.notifyDataSetChanged();
				initTabs();
			}
		}
	};

	Response.ErrorListener el = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			try {
				// A null message makes isEmpty throw, the empty catch swallows it, and the error
				// is only logged with no toast.
				if (!error.getMessage().isEmpty()) {
					ShowToast("网络不给力!");
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_tab_home:
			if (currentTab == TAB_HOME) {
				refreshTab(TAB_HOME);
			} else {
				showTab(TAB_HOME);
			}
			break;
		case R.id.start_tab_find:
			if (currentTab == TAB_FIND) {
				refreshTab(TAB_FIND);
			} else {
				showTab(TAB_FIND);
			}
			break;
		case R.id.start_tab_message:
			if (currentTab == TAB_MESSAGE) {
				refreshTab(TAB_MESSAGE);
			} else {
				showTab(TAB_MESSAGE);
			}
			break;
		case R.id.start_main_publish:
			Intent publish = new Intent(getApplicationContext(), PublishFeedActivity.class);
			// An empty tag_name is passed when publishing from here, so the publish screen is
			// opened without a preset topic.
			publish.putExtra("tag_name", "");
			startWithAnim(publish);
			break;
		case R.id.start_entry_profile:
			Intent profile = new Intent(getApplicationContext(), UserInfoActivity.class);
			profile.putExtra("user_id", uid);
			startWithAnim(profile);
			break;
		case R.id.start_entry_search:
			startAnimActivity(SearchActivity.class);
			break;
		case R.id.start_entry_wallet:
			startAnimActivity(WalletActivity.class);
			break;
		case R.id.start_entry_share_money:
			startAnimActivity(ShareMoneyListActivity.class);
			break;
		case R.id.start_entry_task:
			startAnimActivity(MyTaskActivity.class);
			break;
		case R.id.start_entry_aqq:
			// 已设置过经期信息则直接看日历
			String jqdate = Storage.getString(getApplicationContext(), "jqdate");
			if (jqdate != null && !jqdate.equals("")) {
				startAnimActivity(CalendarView.class);
			} else {
				startAnimActivity(AqqActivity.class);
			}
			break;
		case R.id.start_entry_setting:
			startAnimActivity(SettingActivity.class);
			break;
		case R.id.start_entry_look:
			startAnimActivity(LookFeedIndexActivity.class);
			break;
		case R.id.start_entry_tags:
			Intent tags = new Intent(getApplicationContext(), MyTagListActivity.class);
			tags.putExtra("user_id", uid);
			tags.putExtra("title", "我的话题");
			startWithAnim(tags);
			break;
		default:
			break;
		}
	}

	/**
	 * The activity is started first; stackAnimation is then looked up on ActivityAnimator by
	 * reflection, so any failure there only prints a stack trace and the new screen still opens.
	 */
	private void startWithAnim(Intent intent) {
		startActivity(intent);
		ActivityAnimator activityAnim = new ActivityAnimator();
		try {
			Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
			method.invoke(activityAnim, this);
		} catch (Exception e) {
			e.printStackTrace();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate returned early for a missing user, since nothing was registered then.
		if (userReceiver != null) {
			unregisterReceiver(userReceiver);
		}
	}

	/**
	 * 保存服务器返回的最新用户信息
	 */
	private class UserInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			new UserDAO(getApplicationContext()).updateUser((User) intent.getSerializableExtra("USERINFO"));
		}
	}
}
