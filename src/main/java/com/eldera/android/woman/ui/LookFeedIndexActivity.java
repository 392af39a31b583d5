/*
 * Shows a scrolling row of category tabs above a ViewPager of feed lists, built from the category
 * list the server returns. onCreate makes the Volley queue, calls init, wires the tab and pager
 * listeners and sends the request; setListener needs group and vPager, which only initLayout
 * assigns. A parsed reply adds one LookFeedListFragment and one tag name per Tag, sets the pager
 * adapter and rebuilds the radio buttons. A tab check and a page swipe drive each other through
 * the two listeners. The loading and failure layouts are swapped on each outcome, and tapping the
 * failure layout retries.
 */
package com.eldera.android.woman.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.R;
import com.eldera.android.woman.adapter.IndexFragmentPagerAdapter;
import com.eldera.android.woman.fragment.LookFeedListFragment;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.view.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class LookFeedIndexActivity extends BaseActivity{
	// 标签
		private RadioGroup group = null;
		private ImageView cursor;
		private ViewPager vPager;
		/**
		 * Left x of the last checked tab, in pixels; it is the start of the next cursor slide and
		 * starts at 0.
		 */
		private int mCurrentCheckedRadioLeft;
		private SyncHorizontalScrollView mhsv;
		private List<RadioButton> rb_pages = new ArrayList<RadioButton>();
		private ImageView main_iv_left;
		private ImageView main_iv_right;
		private RelativeLayout rl_scroll;
		/**
		 * Static, so it holds the view from whichever instance last ran initLayout.
		 */
		public static RelativeLayout ll_tab;
		/**
		 * One fifth of the screen width, used for both the cursor and every tab, so five tabs fill
		 * the screen; a 1080 px screen gives 216 px.
		 */
		private int cursorWidth;
		private IndexFragmentPagerAdapter mainAdapter;
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();				// ViewPager的数据源
		private ArrayList<String> tagNames=new ArrayList<String>();
		// loadding
		private LinearLayout loadingLay;
		private LinearLayout loadingFailLay;
		private ImageView loadingImage;
		// 加点
		public static LinearLayout addPointLayout = null;
		public static TextView addPointText = null;
		public static RelativeLayout edit_tags_top_layout;
		
		// volley
		private RequestQueue mQueue;
		private StringRequest stringRequest;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_look_feed);
			// Made before httpRequest runs, because httpRequest adds its request to this queue.
			mQueue=Volley.newRequestQueue(getApplicationContext()); 
			init();
			setListener();
			httpRequest();
		}
		@Override
		public void initLayout() {
			group = (RadioGroup) findViewById(R.id.tags);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			cursorWidth = dm.widthPixels / 5;

			ll_tab = (RelativeLayout) findViewById(R.id.ll_tab);
			
			mhsv= (SyncHorizontalScrollView) findViewById(R.id.mhsv2);
			rl_scroll=(RelativeLayout) findViewById(R.id.rl_scroll2);
			cursor = (ImageView) findViewById(R.id.cursor2);
			
			main_iv_left=(ImageView) findViewById(R.id.main_iv_left);
			main_iv_right=(ImageView) findViewById(R.id.main_iv_right);
			vPager = (ViewPager) findViewById(R.id.vPager2);
			
			// Makes the cursor exactly as wide as one tab, so it covers a single tab.
			ViewGroup.LayoutParams cursor_Params =cursor.getLayoutParams();  
			cursor_Params.width = cursorWidth;  
			cursor.setLayoutParams(cursor_Params);
			
			mhsv.setSomeParam(rl_scroll,main_iv_left,main_iv_right,LookFeedIndexActivity.this);
			
			loadingImage = (ImageView) findViewById(R.id.loading_image);
			Animation operatingAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.tip);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			if (operatingAnim != null) {
				loadingImage.startAnimation(operatingAnim);
			}
			loadingLay = (LinearLayout) findViewById(R.id.loading_layout);
			loadingFailLay = (LinearLayout) findViewById(R.id.loading_fail_layout);
			// The loading view stays up until the request succeeds or fails.
			loadingLay.setVisibility(View.VISIBLE);
			loadingFailLay.setVisibility(View.GONE);


			addPointLayout = (LinearLayout) this
					.findViewById(R.id.add_point_layout);
			addPointText = (TextView) findViewById(R.id.add_point_text);
		}

		@Override
		public void initListener() {
			findViewById(R.id.back_btn).setOnClickListener(this);
			// A tap on the failure layout is handled in onClick as a retry.
			loadingFailLay.setOnClickListener(this);
		}

		private void setListener() {

			group.setOnCheckedChangeListener(tab_onCheckedChangeListener);
			vPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
		
		private void initTabContent(){
			// Cleared first so a second call rebuilds the buttons rather than appending to old
			// ones.
			rb_pages.clear();
			for (int i = 0; i < tagNames.size(); i++) {
				RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.tabgroup_item2, null);
				if(i==0){
					radioButton.setChecked(true);
				}
				// The id is the list index, so checkedId in the check listener is at once the
				// group child index and the pager page index.
				radioButton.setId(i);
				radioButton.setText(tagNames.get(i));
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(cursorWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
				radioButton.setLayoutParams(p);
				rb_pages.add(radioButton);
			}
		}
		private void initTabValue(){
			// Emptied before re-adding, so repeated rebuilds do not stack rows of tabs.
			group.removeAllViews();
			// This loops over fragments but reads rb_pages. It relies on the two lists having the
			// same length, which holds because fragments and tag names are added in lockstep.
			for (int i = 0; i < fragments.size(); i++) {
				group.addView(rb_pages.get(i));
			}
		}

		public class  MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
			    // The bound check covers the case where tabs have not been built yet; performClick
			    // checks the button, which runs the check listener and sets the pager to the page
			    // it already shows.
			    if(rb_pages!=null&&rb_pages.size()>position){
			      rb_pages.get(position).performClick();
			    }
			    // Image memory is dropped on every page change.
			    ImageLoader.getInstance().clearMemoryCache();
			}
			
		}
		
		private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				try {
					// Returns when there are no tabs or checkedId is not a child index; any
					// exception below is caught and only printed.
					if (group==null||group.getChildCount()<=0||group.getChildAt(checkedId)==null) {
						return;
					}
					// Slides the cursor from the old tab's left to the new tab's left in 100 ms;
					// fillAfter keeps it at the new place.
					TranslateAnimation animation = new TranslateAnimation(mCurrentCheckedRadioLeft,
							((RadioButton) group.getChildAt(checkedId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					cursor.startAnimation(animation);

					vPager.setCurrentItem(checkedId);
					// Saved so the next slide starts here. With 216 px tabs, checking tab 5
					// scrolls to 1080 - 432 = 648, placing it where tab 2 sits; for tabs 0 and 1
					// the target is 0 - 432. With fewer than three tabs getChildAt(2) is null and
					// the catch takes it.
					mCurrentCheckedRadioLeft = ((RadioButton)group.getChildAt(checkedId)).getLeft();
					// 自动滚动,使当前选择的标签停在第三个标签的位置
					mhsv.smoothScrollTo((checkedId > 1 ? ((RadioButton)group.getChildAt(checkedId)).getLeft() : 0) - ((RadioButton)group.getChildAt(2)).getLeft(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				// The back button and the back key both clear image memory before leaving.
				ImageLoader.getInstance().clearMemoryCache();
				backAnimActivity();
				break;
			case R.id.loading_fail_layout:
				loadingLay.setVisibility(View.VISIBLE);
				loadingFailLay.setVisibility(View.GONE);
				if (NetUtil.getAPNType(getApplicationContext()) == NetUtil.NO_NETWORK) {
					// With still no network the loading view shows for one second, then the
					// failure view returns, so each tap gives visible feedback.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadingLay.setVisibility(View.GONE);
							loadingFailLay.setVisibility(View.VISIBLE);
						}
					}, 1000);
				}else{
					httpRequest();
				}
				break;
			default:
				break;
			}
		}
		
		private void httpRequest(){
			if(NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK){
				String httpUrl=AnalysisJsonUtil.httpUrl+"/category/all";
				stringRequest=new StringRequest(httpUrl, responseListener,errorListener);
				// Volley retry policy: 8000 ms timeout, one retry, backoff 1.0, so the retry waits
				// up to 16000 ms.
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
				mQueue.add(stringRequest);
			}else{
				if(null!=dlg){
					dlg.dismiss();
				}
				ShowToast("请检查网络!");
				loadingLay.setVisibility(View.GONE);
				loadingFailLay.setVisibility(View.VISIBLE);
				// With no network the tabs are rebuilt from the names already held; on a first
				// launch both lists are empty, so the tab row ends up empty.
				initTabContent();
				initTabValue();
			}
		}
		
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mQueue.cancelAll(stringRequest);
				if(null!=dlg){
					dlg.dismiss();
				}
				// A null list is treated as a failed parse and shows the failure view.
				ArrayList<Tag> tags=AnalysisJsonUtil.analysisIndexTagList(response);
				if(tags!=null){
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.GONE);
					for (Tag t : tags) {
						fragments.add(LookFeedListFragment.newInstance(t.getId(),t.getName()));
						tagNames.add(t.getName());
					}
					mainAdapter = new IndexFragmentPagerAdapter(getSupportFragmentManager(), fragments);
					vPager.setAdapter(mainAdapter);
					vPager.setCurrentItem(0);
					// The limit equals the page count, so once created every fragment is kept
					// alive.
					vPager.setOffscreenPageLimit(fragments.size());
				}else{
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
				// Tabs are rebuilt after the adapter is set, in both branches.
				initTabContent();
				initTabValue();
			}
		};
		
		Response.ErrorListener errorListener			= new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				try {
					// When getMessage is null the call throws and the catch shows the same failure
					// view; an empty message leaves the loading view up.
					if(!error.getMessage().isEmpty()){
						ShowToast("网络不给力!");
						loadingLay.setVisibility(View.GONE);
						loadingFailLay.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadingLay.setVisibility(View.GONE);
					loadingFailLay.setVisibility(View.VISIBLE);
				}
			}
		};
		
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key does what the back button does; other keys return false.
			if (keyCode == KeyEvent.KEYCODE_BACK ) {
				ImageLoader.getInstance().clearMemoryCache();
				backAnimActivity();
				return true;
			} 
			return false;
		};

		

}
