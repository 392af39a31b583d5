/*
 * Shows the posts of the signed-in user that others have liked, as a paged list loaded over HTTP
 * with Volley. onCreate reads the user id, binds the views and sends the first request.
 * listHttpRequest signs the current page's parameters with MD5, and the response listener replaces
 * the list on page 1 or appends on later pages. Refresh and retry set page back to 1, load-more
 * raises it and the error listener lowers it after a failure. Three panels, for loading, failure
 * and no data, are switched so one state shows at a time.
 */
package com.eldera.android.woman.ui;

import android.app.Activity;
import android.content.Intent;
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
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.R;
import com.eldera.android.woman.adapter.MyMessageLikeAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.ExitApplication;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.MessageModel;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * MessageLikeListActivity
 *
 * @功能:获取赞列表
 *
 */
public class MessageLikeListActivity extends BaseActivity implements XListView.IXListViewListener{
	//控件部分
	private TextView title;
	/**
	 * Drives refresh for the screen, since the list's own pull-refresh is turned off; both
	 * listeners end its spinner.
	 */
	private PullRefreshLayout layout = null;
	private XListView listView = null;
	private LinearLayout loadingLay, loadingFailLay;//加载失败
	private ImageView loadingImage;
	private LinearLayout nodata;
	
	/**
	 * Stays null until a page-1 response creates it, then receives notifyDataSetChanged when later
	 * pages append.
	 */
	private MyMessageLikeAdapter adapter = null;
	
	//数据部分
	private ArrayList<MessageModel> messageModels = null;
	/**
	 * Current 1-based page; the response listener replaces the list when it is 1 and appends
	 * otherwise.
	 */
	private int page = 1;
	/**
	 * Used for both the uid and user_id query parameters.
	 */
	private String uid = "";
	
	private User user = null;
	
	private UserDAO dao = null;
	
	//网络访问
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gz_list);
		ExitApplication.getInstance().addActivity(this);
		// A queue owned by this activity, created from the application context.
		mQueue = Volley.newRequestQueue(getApplicationContext());  
		dao = new UserDAO(getApplicationContext());
		user = dao.findByAll();
		// Read once at creation; every request afterwards uses this id.
		uid = user.getId();
		messageModels = new ArrayList<MessageModel>();
		init();
		// Issued after the views are set up, because its no-network branch and its callbacks
		// change loadingLay, loadingFailLay and the list.
		listHttpRequest();
	}
	
	
	@Override
	public void initLayout() {
		title = (TextView) findViewById(R.id.title);
		title.setText("赞");
		
		listView = (XListView) findViewById(R.id.gz_list);
		// Enabled at first; each response re-decides it from the page size.
		listView.setPullLoadEnable(true);
		// Pull-refresh belongs to the PullRefreshLayout, which leaves onRefresh below with nothing
		// to do.
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);
		// The true flags pause image loading during scrolls and flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
		
		//加载图片动画效果
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadingImage.startAnimation(operatingAnim);
		}
		
		loadingLay = (LinearLayout) findViewById(R.id.loading_layout);
		loadingFailLay = (LinearLayout) findViewById(R.id.loading_fail_layout);
		loadingLay.setVisibility(View.VISIBLE);
		// The screen opens showing the loading panel until a response or error arrives.
		loadingFailLay.setVisibility(View.GONE);
		
		nodata = (LinearLayout) findViewById(R.id.nodata);
		TextView nodataText = (TextView) findViewById(R.id.nodata_text);
		nodataText.setText("暂无闺蜜赞您的帖子!");
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (NetUtil.getAPNType(MessageLikeListActivity.this) != NetUtil.NO_NETWORK) {//如果有网络 则访问网络
					// A refresh always asks for page 1, so the list is replaced.
					page = 1;
					listHttpRequest();
				}else {
					// No request is sent without a network, so the spinner has to be stopped here.
					layout.setRefreshing(false);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent inf = new Intent(MessageLikeListActivity.this, NewFeedInfoActivity.class);
				// The model index is the click position minus one, so position 3 opens
				// messageModels.get(2).
				inf.putExtra("feed_id", messageModels.get(arg2-1).getFeed_id());
				inf.putExtra("isClickCommentBtn", "false");
				startActivity(inf);
				ActivityAnimator ma = new ActivityAnimator();
				try {
					// The animation method is found by name and called reflectively; errors are
					// printed only, after the new activity has already been started.
					Method stackAnimationMethod = ma.getClass().getMethod("stackAnimation", new Class<?>[] { Activity.class });
					stackAnimationMethod.invoke(ma, MessageLikeListActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
			}
		});
		
		loadingFailLay.setOnClickListener(this);
	}

	public void listHttpRequest() {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			// The same timestamp is placed in the signature and the query so both carry one value.
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			
			StringBuilder sb = new StringBuilder();
			// Signature input joins the path, then page, time, uid and user_id, then a constant
			// suffix, with no separator after the path or before the suffix. With page 1, time T
			// and uid 7 it is feed/be-likespage=1&time=T&uid=7&user_id=7 plus the suffix.
			sb.append("feed/be-likes");
			sb.append("page=");
			sb.append(page);
			sb.append("&time=");
			sb.append(time);
			sb.append("&uid=");
			sb.append(uid);
			sb.append("&user_id=");
			sb.append(uid);
			sb.append("YOUR_SIGN_KEY");
			String sign = sb.toString();
			
			// Same values as the signature in a different order, with the MD5 of the signature
			// input as sign; both builders must change together.
			sb = new StringBuilder(AnalysisJsonUtil.httpUrl + "/feed/be-likes?");
			sb.append("uid=");
			sb.append(uid);
			sb.append("&sign=");
			sb.append(MD5.getMD5(sign));
			sb.append("&time=");
			sb.append(time);
			sb.append("&page=");
			sb.append(page);
			sb.append("&user_id=");
			sb.append(uid);
			
			String path = sb.toString();
			
			// A GET request answered by the two listeners defined below.
			stringRequest = new StringRequest(path, likeResponseListener, likeErrorListener);  
			mQueue.add(stringRequest);
		}else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
			loadingLay.setVisibility(View.GONE);
			// Shows the failure panel; tapping it retries from page 1.
			loadingFailLay.setVisibility(View.VISIBLE);//正在加载失败界面出现
		}
	}
	
	
	Response.Listener<String> likeResponseListener = new Response.Listener<String>(){   
		@Override
		public void onResponse(String response) {   
			mQueue.cancelAll(stringRequest);
			
			if (dlg != null) {
				dlg.dismiss();
			}
			// Ends the refresh spinner on every response, whichever action started it.
			layout.setRefreshing(false);//下拉刷新结束
			
			// null signals an unusable reply, while an empty list is a real page with no entries.
			ArrayList<MessageModel> aModels = AnalysisJsonUtil.analysisTagMessageListLike(response);
			
			if (aModels != null) {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);//一切正常界面隐藏
				// Applied to every page including the first: 9 or fewer items ends load-more, so
				// an empty or short page 1 also disables it.
				if (aModels.size()<10) {
					listView.setPullLoadEnable(false);//已经没有数据了
				}else {
					listView.setPullLoadEnable(true);
				}
				
				if (page != 1) {//如果不是第一页 就添加数据
					// Items join the list the current adapter already shows, so a change notice is
					// sufficient.
					for (MessageModel message : aModels) {
						messageModels.add(message);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}else {
						adapter = new MyMessageLikeAdapter(MessageLikeListActivity.this, messageModels);
						listView.setAdapter(adapter);
					}
				}else {//如果是第一次数据就清空重新赋值
					if (aModels.size() == 0) {
						// Shown only on an empty first page; later empty pages leave the list as
						// it is.
						nodata.setVisibility(View.VISIBLE);
					}else {
						nodata.setVisibility(View.GONE);
					}
					
					messageModels.clear();
					// The new list becomes the shared messageModels, and a fresh adapter is bound
					// to it for later appends.
					messageModels = aModels;
					adapter = new MyMessageLikeAdapter(MessageLikeListActivity.this, messageModels);
					listView.setAdapter(adapter);
				}
				
			}else {//服务器返回空 错误
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
				// Keeps the empty notice out of view so only the failure panel is seen.
				nodata.setVisibility(View.GONE);
			}
		}

	};
	
	Response.ErrorListener likeErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			// 加载更多失败时页码退回
			if (page > 1) {
				page--;
			}
			try {
				// If the error has no message, isEmpty throws. The catch then performs the same
				// reset as a timeout.
				if(!error.getMessage().isEmpty()){
					if (dlg != null) {
						dlg.dismiss();
					}
					
					layout.setRefreshing(false);
					listView.stopLoadMore();
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);//正在加载失败界面出现
				}
			} catch (Exception e) {
				//出现异常。停止刷新
				if (dlg != null) {
					dlg.dismiss();
				}
				
				layout.setRefreshing(false);
				listView.stopLoadMore();
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);//正在加载失败界面出现
			}
		}
	};
	
	@Override
	public void onClick(View v) {// 按键监听
		switch (v.getId()) {
		case R.id.back_btn:// 返回按钮
			ImageLoader.getInstance().clearMemoryCache();
			backAnimActivity();
			break;
			
		case R.id.loading_fail_layout:// 加载失败界面
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			//判断网络状态
			if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {//如果网络没有问题 我就重新请求数据
				// Retrying starts again at page 1 and replaces the list.
				page = 1;
				listHttpRequest();
			}else {//没有网络应该恢复成失败界面
				// Without a network the loading panel shows for 1000 ms, then the failure panel
				// comes back.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);//正在加载失败界面出现
					}
				}, 1000);
			}
			break;
		}	
	}

	@Override
	public void onRefresh() {}

	@Override
	public void onLoadMore() {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			// Raised before sending; a failed request makes the error listener undo it, so the
			// same page is asked for next time.
			page++;
			listHttpRequest();
		}else {
			// With no network the footer is stopped immediately and page is not changed.
			listView.stopLoadMore();
		}
	}
	
	/**
	 * 手机按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same exit path as the back button: clear the image memory cache, then leave with the
			// animation.
			ImageLoader.getInstance().clearMemoryCache();
			backAnimActivity();
			return true;
		}
		// Keys other than back count as unhandled and skip super.onKeyDown.
		return false;
	}
	

	@Override  
    public void onResume() {  
		super.onResume();
		// Paired with the tracking call in onPause.
		MobclickAgent.onResume(this);
    }  
      
	@Override  
    public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
    }
}
