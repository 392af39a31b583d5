/*
 * Shows a full-screen, swipeable gallery built from the comma-separated "path" extra, opening at
 * the page given by "ID" and keeping an "n/total" counter in step with the pager. The adapter
 * loads each URL without "gif" into a zoomable PhotoView through ImageLoader, with a progress bar.
 * A URL containing "gif" is drawn as an img tag in a WebView instead, and tapping it calls back
 * through a JavaScript bridge. Tapping a photo or pressing back closes the screen; the photo tap
 * and back key also clear the image loader's memory cache first.
 */
package com.eldera.android.woman.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.eldera.android.woman.help.BaseActivity2;
import com.eldera.android.woman.help.ExitApplication;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.view.LazyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ListPhotoActivity extends BaseActivity2 {
	private SamplePagerAdapter adapter;
	private HackyViewPager pager;
	private ArrayList<View> listViews = null;
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Bundle key for the pager's lock state, read back in onCreate.
	 */
	private static final String ISLOCKED_ARG = "isLocked";
	/**
	 * Collects every PhotoView the adapter creates.
	 */
	private ArrayList<PhotoView> photoViews = null;
	private RelativeLayout.LayoutParams layoutParams;
	private TextView page_num;// 页码

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		ExitApplication.getInstance().addActivity(this);
		imageLoader = ImageLoader.getInstance();
		options = Options.getShowImageOptions();
		// Wrap-content params centred in the parent, built once and kept in a field.
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// The path extra is required, one page per comma-separated URL; for example,
		// "a.jpg,b.gif,c.png" gives three pages, and a missing extra throws NullPointerException.
		String str[] = getIntent().getStringExtra("path").split(",");
		photoViews = new ArrayList<PhotoView>();
		page_num = (TextView) findViewById(R.id.page_num);
		final int pageNum = str.length;

		pager = (HackyViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Pages are zero-based, so page 0 of 3 reads 1/3.
				page_num.setText((arg0 + 1) + "/" + pageNum);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		adapter = new SamplePagerAdapter(str);
		pager.setAdapter(adapter);
		// ID is the zero-based start page as a decimal string; a missing or non-numeric value
		// makes parseInt throw. The counter is written here as well so it is right for the first
		// page shown, e.g. ID "1" of 3 reads 2/3.
		int id = Integer.parseInt(getIntent().getStringExtra("ID"));
		pager.setCurrentItem(id);
		page_num.setText((id + 1) + "/" + pageNum);

		// Only restored state can lock the pager; a fresh start leaves its default.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG,
					false);
			pager.setLocked(isLocked);
		}

	}

	public void initLayout() {

	}

	public void initListener() {

	}

	public void onClick(View v) {

	}

	/**
	 * 加载数据
	 * 
	 * @param html
	 */
	public void loadUrl(StringBuilder html, WebView webView) {
		// The charset travels in the MIME type, so the separate encoding argument is null.
		webView.loadData(html.toString(), "text/html; charset=UTF-8", null);
		webView.reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class SamplePagerAdapter extends PagerAdapter {

		private String[] imageUrls;
		private int size;

		public SamplePagerAdapter(String[] imageUrls) {
			this.imageUrls = imageUrls;
			// A null array gives zero pages instead of an exception.
			size = imageUrls == null ? 0 : imageUrls.length;
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			String imgUrl = imageUrls[position];
			View view = null;
			// Any URL containing "gif" anywhere, case-sensitive, takes the WebView branch; all
			// others get a PhotoView.
			if (imgUrl.indexOf("gif") == -1) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.view_show_image_layout, null);
				final ProgressBar progressBar = (ProgressBar) view
						.findViewById(R.id.pro);
				PhotoView photoView = (PhotoView) view
						.findViewById(R.id.image);
				photoViews.add(photoView);
				photoView
						.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

							@Override
							public void onPhotoTap(View view, float x, float y) {
								// Clears the loader's memory cache before closing, as the back key
								// does.
								imageLoader.clearMemoryCache();
								finish();
							}
						});
				// An OutOfMemoryError during display is swallowed; the page is still added,
				// possibly without its image.
				try {
					imageLoader.displayImage(imgUrl, photoView, options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									progressBar.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									progressBar.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									progressBar.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									// Progress uses the loader's counts directly: max is the total
									// and progress is the amount read so far.
									progressBar.setMax(total);
									progressBar.setProgress(current);
								}
							});
				} catch (OutOfMemoryError e) {

				}

				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				view = new LinearLayout(getApplicationContext());
				((LinearLayout) view).setGravity(Gravity.CENTER);
				((LinearLayout) view).setBackgroundResource(R.color.black);
				WebView webView = new WebView(getApplicationContext());
				WebSettings webSettings = webView.getSettings();
				webSettings.setPluginState(WebSettings.PluginState.ON);// 支持插件
				webSettings.setBuiltInZoomControls(false);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAllowFileAccess(true);
				webSettings.setDomStorageEnabled(true);
				// 重写userAgent
				String userAgentString = webSettings.getUserAgentString() + "baobao";
				// The token is appended to the stock user agent rather than replacing it.
				webSettings.setUserAgentString(userAgentString);
				webSettings.setDefaultTextEncodingName("GBK");
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				// Exposed to the page as window.buttonListner, which the img onclick calls to
				// close the viewer.
				webView.addJavascriptInterface(new JsToJava(), "buttonListner");
				StringBuilder html = new StringBuilder();
				html.append("<img style=\"width:100%\" onclick=\"window.buttonListner.finshActivity('');\" src=\""
						+ TextUtils.htmlEncode(imgUrl) + "\"/>");
				loadUrl(html, webView);
				((LinearLayout) view).addView(webView);
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// instantiateItem returns the page view itself, so the object is the view to remove,
			// and isViewFromObject relies on the same identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed after clearing the memory cache; other keys return false and
		// are left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ImageLoader.getInstance().clearMemoryCache();
			finish();
			return true;
		}
		return false;
	}

	public class JsToJava {
		/**
		 * The annotation is what lets page script call this method on API 17 and above; the string
		 * argument is ignored.
		 */
		@JavascriptInterface
		@SuppressLint("NewApi")
		public void finshActivity(String str) {
			finish();
		}
	}
}
