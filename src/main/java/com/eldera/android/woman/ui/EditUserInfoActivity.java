/*
 * Lets the user edit the stored profile (birthday, phone, nickname, city, avatar and two tag
 * grids) and upload it. onCreate starts the shared location client, loads the local user from
 * UserDAO, registers a receiver for "choose_user_logo" and fills the form; MyAsync splits the
 * saved tag strings off the UI thread and then builds the two grid adapters. Saving joins the
 * static tagList and interestList with commas and uploads on a worker thread, whose JSON reply
 * reaches the Handler as message 0 or 1. On 0 the returned user is stored, broadcast as
 * "userinfo", and the screen moves on unless the upload was an avatar-only one started by the
 * receiver.
 */
package com.eldera.android.woman.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.adapter.MyUserTagAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.ExitApplication;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MyLocationSearchListener;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.help.UploadEditInfoUtil;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.view.CircleImageView;
import com.eldera.android.woman.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 功能（完善用户信息)
 */
public class EditUserInfoActivity extends BaseActivity
{
	private EditText phone, nick_name, city;
	private ImageButton backBtn;
	private CircleImageView user_logo;	// 头像
	private Button tg_btn;
	private MyGridView tag_grdview,tag_grdview2;
	private TextView brithday;
	private Calendar calendar = null;
	private UserDAO dao;
	private DemoApplication app;
	private User user;
	private String uid = "";
	/**
	 * Cleared in every onCreate and filled by MyAsync; the save path joins these lists, not tags
	 * and tags2, which only seed the grid adapters.
	 */
	public static ArrayList<String> tagList,interestList;
	private ArrayList<String> tags,tags2;
	private String[] strs,strs2;
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions options = null,options2 = null;
	private MyUserTagAdapter tagAdapter,adapter;
	private String updateUserLogoJsonString = "";
	private String cityName, nickName;
	private String errorMessage;
	/**
	 * Holds the "isinpage" intent extra; the value "true" shows the skip button instead of back,
	 * makes the hardware back key do nothing and sends a successful save to MainActivity.
	 */
	private String isInPage = "";
	private int logoSize = 0;
	/**
	 * True only for the avatar-only upload started by MyReceiver; the save button resets it, and
	 * the Handler leaves the screen only when it is false.
	 */
	private boolean isClickButton = false;

	// 定位相关
	LocationData locData = null;
	/**
	 * Last fix in degrees, written by MyLocationListenner on each location callback.
	 */
	public static double lon, lat;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MKSearch mSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		ExitApplication.getInstance().addActivity(this);
		app = (DemoApplication)this.getApplication();
		// The map manager lives on the application object, so it is created and initialised only
		// once and reused by later screens; mSearch.init in setValue needs it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init(new DemoApplication.MyGeneralListener());
		}

		locData = new LocationData();
		app.mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false); // 关闭gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix about every 1000 ms, and each fix makes onReceiveLocation start a reverse
		// geocode.
		option.setScanSpan(1000);
		app.mLocClient.setLocOption(option);
		app.mLocClient.start();

		mSearch = new MKSearch();

		calendar = Calendar.getInstance();
		dao = new UserDAO(getApplicationContext());
		user = dao.findByAll();
		uid = user.getId();
		// Avatar edge is a sixth of GbbHelpClass.getWidth: a value of 720 gives a 120 by 120
		// square.
		logoSize = GbbHelpClass.getWidth(getApplicationContext()) / 6;
		imageLoader = ImageLoader.getInstance();
		options2 = Options.getListOptions2();
		options = Options.getListOptions();
		isInPage = getIntent().getStringExtra("isinpage");
		tags = new ArrayList<String>();
		tags2 = new ArrayList<String>();
		tagList = new ArrayList<String>();
		interestList = new ArrayList<String>();

		// Registered here and unregistered unconditionally in onDestroy.
		try{
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("choose_user_logo");
			registerReceiver(receiver, filter);
		}catch(Exception e){}

		// logoSize and isInPage, which initLayout reads, are set above this call.
		init();
		if(user != null){
			setValue();
		}
	}

	@Override
	public void initLayout() {
		phone = (EditText) findViewById(R.id.phone);
		nick_name = (EditText) findViewById(R.id.nick_name);
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		brithday = (TextView) findViewById(R.id.brithday);
		tag_grdview = (MyGridView) findViewById(R.id.tag_grdview);
		tag_grdview2 = (MyGridView) findViewById(R.id.tag_grdview2);
		// Square of logoSize with 40 px side and 20 px top and bottom margins, centred vertically
		// against the parent's right edge.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logoSize, logoSize);
		params.setMargins(40, 20, 40,20);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		user_logo = (CircleImageView) findViewById(R.id.user_logo);
		user_logo.setLayoutParams(params);
		city = (EditText) findViewById(R.id.city);
		tg_btn = (Button)findViewById(R.id.tg_btn);

		if(isInPage.equals("true")){
			backBtn.setVisibility(View.GONE);
			tg_btn.setVisibility(View.VISIBLE);
		}else{
			tg_btn.setVisibility(View.GONE);
			backBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initListener() {
		findViewById(R.id.ok_btn).setOnClickListener(this);
		findViewById(R.id.brithday_layout).setOnClickListener(this);
		findViewById(R.id.user_logo_layout).setOnClickListener(this);
		user_logo.setOnClickListener(this);
		tg_btn.setOnClickListener(this);
	}

	private void setValue() {
		String birthday = user.getBirthday();
		// An empty value or the literal text "null" both count as unset and show a hint instead.
		if(birthday.equals("") || birthday.equals("null")){
			brithday.setText("");
			brithday.setHint("未设置");
		}else{
			// Keeps only the part before the first space, so a value like "1990-05-01 00:00:00"
			// shows as "1990-05-01".
			brithday.setText(birthday.split(" ")[0]);
		}
		String phones = user.getPhone();
		if(phones.equals("") || phones.equals("null")){
			phone.setText("");
			phone.setHint("未设置");
		}else{
			phone.setText(phones);
		}
		nick_name.setText(user.getNickname());
		// With no stored city the field shows a placeholder and MyLocationSearchListener is handed
		// the field to receive the reverse-geocode result; onClick treats the placeholder as an
		// empty city.
		if(!user.getCity().equals("")){
			city.setText(user.getCity());
		}else{
			// 获取当前位置
			city.setText("正在定位...");
			mSearch.init(app.mBMapManager, new MyLocationSearchListener(EditUserInfoActivity.this,mSearch,city));
		}
		imageLoader.displayImage(user.getAvatar(), user_logo,options2);
		
		new MyAsync().execute();
	}
	
	/**
	 * doInBackground splits the stored comma strings into tags/tagList and tags2/interestList and
	 * sets the fixed option arrays; onPostExecute then attaches adapters on the UI thread. An
	 * empty stored string still adds one empty entry, because "".split(",") returns a single empty
	 * element.
	 */
	public class MyAsync extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			String tagsStr = user.getTagsString();
			String[] str = tagsStr.split(",");
			for(int i = 0; i < str.length; i++){
				tags.add(str[i]);
				tagList.add(str[i]);
			}
			String interest_string = user.getInterest_tags_name();
			String[] str2 = interest_string.split(",");
			for(int i = 0; i < str2.length; i++){
				tags2.add(str2[i]);
				interestList.add(str2[i]);
			}
			strs = new String[]{"恋爱","单身","学生","上班","已婚","辣妈","全职太太","待业"};
			strs2 = new String[]{"护肤","美妆","美甲","发型","跑步","减肥","健身","八卦杂谈","情感婚姻",
					"美女帅哥","恋爱","感悟生活","心理咨询","整容美容","膳食营养","养生","中医","早教",
					"学前教育","母婴用品","搞笑动图","幽默艺术","冷笑话","段子","新闻趣事","潮人潮牌","首饰服饰",
					"街拍","奢侈品","时尚资讯","猫","狗 ","萌宠","菜谱","美食点评","小吃","中式烹饪",
					"西餐西点","星座","风水","相学","运势测算","明星","旅游"};
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The first grid pairs the eight status options with tags, the second pairs the
			// interest options with tags2.
			tagAdapter = new MyUserTagAdapter(EditUserInfoActivity.this, strs,tags,"true");
			adapter = new MyUserTagAdapter(EditUserInfoActivity.this, strs2,tags2,"false");
			tag_grdview.setAdapter(tagAdapter);
			tag_grdview2.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.ok_btn:
			cityName = city.getText().toString();
			// The locating placeholder must not be uploaded as a city name.
			if (cityName.equals("正在定位...")) {
				cityName = "";
			}
			nickName = nick_name.getText().toString();
			String userPhone = phone.getText().toString();
			String date = brithday.getText().toString();
			// A non-empty birthday is checked against GbbHelpClass.getTime2(); any compare_date
			// result other than -1 blocks the save with the "later than today" message.
			if(!date.equals("") && GbbHelpClass.compare_date(date, GbbHelpClass.getTime2()) != -1){
				ShowToast("生日不能超过今天!");
				return;
			}
			String tagsName = "";
			// Joins without a trailing comma: ["a","b","c"] becomes "a,b,c", and an empty list
			// gives "".
			for(int i = 0; i < tagList.size(); i++){
				if(i == tagList.size() - 1){
					tagsName = tagsName + tagList.get(i);
				}else{
					tagsName = tagsName + tagList.get(i) + ",";
				}
			}
			String interestTags = "";
			for(int i = 0; i < interestList.size(); i++){
				if(i == interestList.size() - 1){
					interestTags = interestTags + interestList.get(i);
				}else{
					interestTags = interestTags + interestList.get(i) + ",";
				}
			}
			// Marks this as a full save so the Handler leaves the screen after success.
			isClickButton = false;
			showLoadingDialog(EditUserInfoActivity.this);
			// The empty path means no new image is sent with these fields.
			uploadUserLogo(uid, "",cityName,nickName,date,tagsName,interestTags,userPhone);
			break;
		case R.id.user_logo_layout:
			startChooseImage();
			break;
		case R.id.user_logo:
			startChooseImage();
			break;
		case R.id.brithday_layout:
			pickDate();
			break;
		case R.id.tg_btn:
			startAnimActivity(MainActivity.class);
			break;
		default:
			break;
		}// switch end
	}

	@Override
	public void onDestroy() {
		// Location updates are stopped, the listener leaves the app-wide client and the search is
		// released here, since all were started in onCreate.
		if (app.mLocClient != null) {
			app.mLocClient.stop();
			app.mLocClient.unRegisterLocationListener(myListener);
		}
		unregisterReceiver(receiver);
		mSearch.destory();
		super.onDestroy();
	}

	/**
	 * Runs the upload on a new thread and keeps the raw reply in updateUserLogoJsonString for the
	 * Handler to parse again. An "error" value of "0" posts 0; anything else stores errorMessage
	 * and posts 1; a reply that is not JSON or lacks "error" ends in the catch.
	 */
	private void uploadUserLogo(final String uid, final String path, final String cityName, final String nick_name, final String birthday, final String tagString,final String interestString,final String phoneString){
		new Thread(){
			@Override
			public void run() {
				updateUserLogoJsonString = UploadEditInfoUtil.uploadPicture(uid,path,cityName,nick_name,birthday,tagString,interestString,phoneString);
				// The selection is cleared once the upload returns, so a later broadcast without a
				// fresh pick uploads nothing.
				DemoApplication.mSelectedImage.clear();
				try {
					JSONObject jsonObject = new JSONObject(updateUserLogoJsonString);
					String error = jsonObject.getString("error");
					if(error.equals("0")){
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}else{
						errorMessage = jsonObject.getString("errorMessage");
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(dlg != null){
						dlg.dismiss();
					}
					ShowToast("修改失败!");
				}
			}
		}.start();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views and the dialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				if(dlg != null){
					dlg.dismiss();
				}

				// The user is rebuilt from the stored reply, saved over the local record and sent
				// in the "userinfo" broadcast under "USERINFO".
				User user = AnalysisJsonUtil.analysisLogin(updateUserLogoJsonString);
				dao.updateUser(user);
				imageLoader.displayImage(user.getAvatar(), user_logo,options2);
				ShowToast("修改成功!");
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("USERINFO",user);
				intent.putExtras(mBundle);
				intent.setAction("userinfo");
				sendBroadcast(intent);
				try{
					// Refreshes the settings screen's static views only when they exist; any
					// exception there is ignored.
					if(SettingActivity.nickname != null){
						SettingActivity.nickname.setText(user.getNickname());
						imageLoader.displayImage(user.getAvatar(), SettingActivity.user_logo,options2);
					}
				}catch(Exception e){}
				
				// In the "true" mode, a successful save opens MainActivity and finishes this
				// screen. Otherwise it goes back. An avatar-only upload stays on the screen.
				if(isInPage.equals("true")){
					if(!isClickButton)
					{
						startAnimActivity(MainActivity.class);
						finish();
					}
				}else{
					if(!isClickButton)
					{
						backAnimActivity();
					}
				}
				break;
			case 1:
				if(dlg != null){
					dlg.dismiss();
				}
				ShowToast("修改失败!" + errorMessage);
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; in the "true" mode it does nothing, so the user must save or
		// skip. Other keys return false.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!isInPage.equals("true")){
				backAnimActivity();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 定位SDK的监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// Degrees are scaled to integer millionths for GeoPoint, which takes latitude first:
			// 39.915 becomes 39915000.
			int p_y = (int) (location.getLongitude() * 1E6);
			int p_x = (int) (location.getLatitude() * 1E6);
			GeoPoint geoPoint = new GeoPoint(p_x, p_y);
			// The result goes to the search listener set in setValue, which only runs mSearch.init
			// when the stored city is empty.
			mSearch.reverseGeocode(geoPoint);
			// 保存当前位置坐标
			lon = location.getLongitude();
			lat = location.getLatitude();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private MyReceiver receiver = null;
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only if ChooseImageActivity left at least one path; the first one is uploaded
			// with every text field empty.
			if(DemoApplication.mSelectedImage.size() > 0){
				isClickButton = true;
				showLoadingDialog(EditUserInfoActivity.this);
				uploadUserLogo(uid, DemoApplication.mSelectedImage.get(0), "","","","","","");
			}
		}

	}

	//选择时间
	public void pickDate(){
		Calendar cal = Calendar.getInstance();
		// The date listener is null, so only the two buttons set below act on the choice; the
		// picker opens on today's date.
		final DatePickerDialog mDialog = new DatePickerDialog(EditUserInfoActivity.this,null,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
		mDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,"完成",new DialogInterface.OnClickListener(){
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which){
				DatePicker datePicker = mDialog.getDatePicker();
				int year = datePicker.getYear();           //得到选择的日期的年
				int month = datePicker.getMonth();		   //月（注意，月份是从0开始的）
				int day = datePicker.getDayOfMonth();      //日
				// The month index starts at 0 and nothing is zero-padded: month index 4 and day 7
				// give "...-5-7".
				brithday.setText(year + "-" + (month + 1) + "-" + day);
			}
		});

		mDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,"取消",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * 开始选择图片
	 */
	private void startChooseImage() {
		// Clearing first means MyReceiver later sees only the paths picked in this visit.
		DemoApplication.mSelectedImage.clear();
		Intent chooseIntent = new Intent(EditUserInfoActivity.this,
				ChooseImageActivity.class);
		chooseIntent.putExtra("fs", "user_logo2");
		startActivity(chooseIntent);
		ActivityAnimator activityAnim = new ActivityAnimator();
		try {
			// The transition is looked up by reflection; if it fails, the trace is printed and the
			// chooser still opens.
			Method animation = activityAnim.getClass().getMethod(
					"stackAnimation", Activity.class);
			animation.invoke(activityAnim, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
