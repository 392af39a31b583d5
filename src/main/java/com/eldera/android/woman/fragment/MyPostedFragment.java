/*
 * Shows a paged list of the tags that the user named by the "user_id" argument has posted in,
 * fetched from the server's tag/posted endpoint with Volley. Five paths set page and then call
 * gzListHttpRequest: onResume, the pull-down layout, the retry view, the refresh broadcast and the
 * list's load-more callback. On success the listener replaces the list for page 1 and appends to
 * it for any later page; on error the listener steps page back. Because page is a shared field,
 * each answer is read against the value page holds when it arrives. The loading, failure and
 * no-data layouts are switched to match each outcome.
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
import android.view.ViewGroup;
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

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 我参与的动态
 */
@SuppressLint("ValidFragment")
public class MyPostedFragment extends FragmentBase implements XListView.IXListViewListener,View.OnClickListener {

	public XListView listView = null;
	private PullRefreshLayout layout=null;
	/**
	 * Id of the logged-in user, read from the local database in onCreateView; it goes into both
	 * the query and the signed string, next to user_id.
	 */
	private String uid="";
	/**
	 * 1-based page number: onLoadMore raises it, refreshes reset it to 1, and failed loads beyond
	 * page 1 lower it again.
	 */
	private int page = 1;
	private MyDYTagAdapter adapter = null;
	private LinearLayout loadingLay,loadingFailLay;
	/**
	 * Backing list of the adapter; a first-page answer replaces this reference with the parsed
	 * list.
	 */
	private ArrayList<Tag> tags = null;
	private ArrayList<Banner> banners = null;
	private RequestQueue mQueue; 
	private StringRequest stringRequest;
	private LinearLayout nodata;
	private TextView nodata_text;
	private MyReceiver receiver;
	private ImageView loadingImage;
	private String user_id = "";      //被查看的uid
	
	/**
	 * onCreateView reads "user_id" from this arguments bundle, so the fragment expects to be
	 * created through this method.
	 */
	public static MyPostedFragment  newInstance(String user_id){
		MyPostedFragment fragment = new MyPostedFragment();
		Bundle args = new Bundle();
        args.putString("user_id", user_id);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gz, null);
		// A new queue is made for each view and cancelled in onDestroyView.
		mQueue = Volley.newRequestQueue(getActivity());
		user_id=getArguments().getString("user_id");
		uid=new UserDAO(getActivity()).findByAll().getId();
		tags = new ArrayList<Tag>();
		banners = new ArrayList<Banner>();
		receiver=new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("pyq_refreshList");
		// This registration is on the activity and must stay paired with the unregister in
		// onDestroyView, as the view may be created again.
		getActivity().registerReceiver(receiver, filter);
		init(view);
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The first page is requested again every time the fragment resumes.
		page = 1;
		gzListHttpRequest();
	}
	
	/**
	 * 初始化组件
	 * @param view
	 */
	private void init(View view) {
		listView = (XListView) view.findViewById(R.id.gz_feed_list);
		// Load-more stays with the list, but pull-down refresh is turned off here because the
		// enclosing PullRefreshLayout handles it.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setRefreshTime("未刷新");
		listView.setXListViewListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		layout=(PullRefreshLayout)view.findViewById(R.id.gz_swipeRefreshLayout);
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {  
			@Override  
			public void onRefresh() {
				if(NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK){
					page = 1;
					gzListHttpRequest();  
				}else{
					// With no network no response callback will run, so the spinner is stopped
					// here.
					layout.setRefreshing(false);
				}
			}  
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), TagFeedListActivity.class);
				// Positions are offset by one, so tapping position 1 opens tags.get(0).
				intent.putExtra("tag_id", tags.get(position - 1).getId());
				startActivity(intent);
				ActivityAnimator activityAnim = new ActivityAnimator();  
                try {  
                    // The transition is looked up by reflection; if it fails, only a stack trace
                    // is printed and the started activity is unaffected.
                    Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);  
                    method.invoke(activityAnim, getActivity());  
                } catch (Exception e) {  
                    e.printStackTrace();  
                } 
			}
		});
		layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
		loadingImage=(ImageView)view.findViewById(R.id.loading_image);
   		Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
  		LinearInterpolator lin = new LinearInterpolator();
  		operatingAnim.setInterpolator(lin);
  		if (operatingAnim != null) {
  			loadingImage.startAnimation(operatingAnim); 
  		}
  		
		loadingLay=(LinearLayout)view.findViewById(R.id.loading_layout);
		loadingFailLay=(LinearLayout)view.findViewById(R.id.loading_fail_layout);
		loadingFailLay.setOnClickListener(this);
		// The loading layout stays up until the first response or failure hides it.
		loadingLay.setVisibility(View.VISIBLE);
		loadingFailLay.setVisibility(View.GONE);
		nodata=(LinearLayout)view.findViewById(R.id.nodata);
		nodata_text=(TextView)view.findViewById(R.id.nodata_text);
		nodata_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAnimActivity(TagNewListActivity.class);
			}
		});
		nodata_text.setText("她还没有参与话题,去看看吧!");
	}
	
	public void gzListHttpRequest() {
		if(NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK){
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The sign is the MD5 of "tag/posted" followed by page, time, uid and user_id in this
			// order, plus a constant suffix. The URL must carry the same values, so a change to
			// any parameter must be made in both strings.
			String token = "tag/postedpage=" + page + "&time=" + time
					+ "&uid=" + uid + "&user_id=" +user_id+ "YOUR_SIGN_SECRET";
			token = MD5.getMD5(token);
			String path = AnalysisJsonUtil.httpUrl + "/tag/posted?uid="
					+ uid + "&sign=" + token + "&time=" + time + "&page="
					+ page + "&user_id=" +user_id;
			stringRequest=new StringRequest(path, gz_l, el);
			mQueue.add(stringRequest);
		}else{
			if(dlg!=null){
				dlg.dismiss();
			}
			listView.stopLoadMore();
			ShowToast("请检查网络!");
			loadingLay.setVisibility(View.GONE);
			loadingFailLay.setVisibility(View.VISIBLE);
		}
	}
	
	Response.Listener<String> gz_l = new Response.Listener<String>() {

		@Override
		public void onResponse(String json) {
			mQueue.cancelAll(stringRequest);
			if(dlg!=null){
				dlg.dismiss();
			}
			layout.setRefreshing(false);
			// A null parse result counts as a failed load, the same as a network error.
			ArrayList<Tag> tagList = AnalysisJsonUtil.analysisDyTag(json);
			if (tagList != null) {
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.GONE);
				// Any page after the first is appended to the existing list.
				if (page != 1) {
					for (Tag tag : tagList) {
						tags.add(tag);
					}
					
					// A page with fewer than ten tags is taken as the last one. For example, 7
					// tags disable load-more, while 10 keep it enabled.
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
				}else{
					listView.setPullLoadEnable(true);
					tags.clear();
					// tags now points to the new list, so the adapter is rebuilt for it rather
					// than notified.
					tags = tagList;
					// An empty first page shows the no-data view and disables load-more.
					if(tagList.size()==0){
						listView.setPullLoadEnable(false);
						nodata.setVisibility(View.VISIBLE);
					}else{
						nodata.setVisibility(View.GONE);
					}
					adapter = new MyDYTagAdapter(getActivity(), tags);
					listView.setAdapter(adapter);
				}
			}else{
				// A failed parse on load-more returns the page. For example, page 3 falls back to
				// 2, so the next load-more asks for page 3 again.
				if (page > 1) {
					page--;
				}
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
			}
		}
	};
	
	Response.ErrorListener el = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			// A failed load-more gives its page back, so the next attempt asks for it again.
			if (page > 1) {
				page--;
			}
			try {
				// Any error with a message (a timeout, a lost connection) takes this branch; a null
				// message throws into the catch, which resets the views the same way.
				if(!error.getMessage().isEmpty()){
					if(dlg!=null){
						dlg.dismiss();
					}
					layout.setRefreshing(false);
					listView.stopLoadMore();
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
					ShowToast("网络不给力!");
				}
			} catch (Exception e) {
				if(dlg!=null){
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.loading_fail_layout:
			// The loading view is shown first so that each tap gives visible feedback.
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);
			if(NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK){
				page = 1;
				gzListHttpRequest();
			}else{
				// With no network, the failure view comes back after one second, and no request is
				// made.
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
	 * Left empty because pull-refresh on the list is disabled in init; refresh goes through the
	 * PullRefreshLayout listener.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		if(NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK){
			// page is raised before the request, and both failure paths lower it again.
			page++;
			gzListHttpRequest();
		}else{
			// With no network the footer's loading state is ended and page is left unchanged.
			listView.stopLoadMore();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Answers still pending would otherwise reach this fragment without its activity.
		cancelAll(mQueue);
		getActivity().unregisterReceiver(receiver);
	}
	
	/**
	 * 接收刷新广播
	 */
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A "pyq_refreshList" broadcast scrolls to the top, shows the spinner and reloads from
			// page 1, which replaces the whole list.
			listView.setSelection(0);
			page=1;
			layout.setRefreshing(true);
			gzListHttpRequest();
		}
	}
}
