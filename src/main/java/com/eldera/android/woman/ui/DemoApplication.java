/*
 * Application entry that sets up process-wide services before any activity runs. It also holds
 * static state the pages share: the share controller, the image picker's selections, the
 * path-to-media-id map, and the home list with its adapter. Static fields live as long as the
 * process, so data left in them carries over between pages until something clears it.
 */
package com.eldera.android.woman.ui;

import android.app.Application;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.eldera.android.woman.feed.adapter.MyJXFeedAdapter;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.view.XListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 应用入口：图片加载配置、接口地址、分享控制器和各页面共用的数据
 */
public class DemoApplication extends Application {

	/**
	 * 分享控制器（各页面分享和SSO回调共用）
	 */
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * 选择图片页面选中的图片路径（按选择顺序）
	 */
	public static ArrayList<String> mSelectedImage = new ArrayList<String>();

	/**
	 * 多选时每张已选图片的序号（与mSelectedImage一一对应）
	 */
	public static ArrayList<String> mSelectedIndex = new ArrayList<String>();

	/**
	 * 图片路径 -> 媒体库ID
	 */
	public static HashMap<String, String> image_ids = new HashMap<String, String>();

	/**
	 * 首页精选列表、数据和适配器（NewFragment填充，其他页面更新）
	 */
	public static XListView listView;
	public static ArrayList<Feed> feeds = new ArrayList<Feed>();
	public static MyJXFeedAdapter adapter;

	/**
	 * 百度地图和定位
	 */
	public BMapManager mBMapManager = null;
	public LocationClient mLocClient = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// 接口地址可由启动参数指定
		if (System.getProperty("api.url") != null) AnalysisJsonUtil.httpUrl = System.getProperty("api.url");
		// ImageLoader has to be initialised here, before any page calls displayImage.
		initImageLoader();
		mLocClient = new LocationClient(getApplicationContext());
	}

	/**
	 * 初始化图片加载
	 */
	private void initImageLoader() {
		// Lower thread priority keeps decoding from competing with the UI thread, and LIFO loads
		// the most recently requested images first. Md5FileNameGenerator names disk cache files by
		// the hashed image URL.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 百度地图通用监听（网络和授权状态）
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.w("DemoApplication", "BMapManager network state: " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.w("DemoApplication", "BMapManager permission state: " + iError);
		}
	}
}
