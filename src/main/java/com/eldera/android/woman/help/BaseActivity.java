/*
 * Base for the app's screens: it routes every receiver registration and broadcast through a
 * permission, tints the status bar on creation, and supplies shared helpers for toasts, a loading
 * dialog and slide transitions on start, finish and the back key. Subclasses implement initLayout
 * and initListener and call init to run them in that order.
 */
package com.eldera.android.woman.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldera.android.woman.ui.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Method;

/**
 * 抽象Activity类
 */
    public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * One Toast reused by both ShowToast overloads, so a new message replaces the one on screen
	 * instead of queuing behind it.
	 */
	Toast mToast;

	/** The manifest's signature permission: the app's own broadcasts go only to, and come only from, holders of it. */
	public static final String BROADCAST_PERMISSION = "com.eldera.android.woman.ui.permission.BROADCAST";

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The null scheduler Handler keeps onReceive on the main thread, as with the plain
		// overload.
		return registerReceiver(receiver, filter, BROADCAST_PERMISSION, null);
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		return registerReceiver(receiver, filter, BROADCAST_PERMISSION, null, flags);
	}

	@Override
	public void sendBroadcast(Intent intent) {
		// This also covers broadcasts sent with an activity as context, such as the "userinfo"
		// broadcast from AddPointHelpClass.
		sendBroadcast(intent, BROADCAST_PERMISSION);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTranslucentStatus();
		GbbHelpClass.setStatusBarTextColor(this,1);
	    
		DisplayMetrics metric = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
	}
	
	public void ShowToast(final String text) {
		if (!TextUtils.isEmpty(text)) {
			// runOnUiThread lets this helper be called from background threads; empty or null text
			// shows nothing.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
					} else {
						mToast.setText(text);
					}
					mToast.show();
				}
			});
		}
	}

	public void ShowToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG);
				} else {
					mToast.setText(resId);
				}
				mToast.show();
			}
		});
	}

	public void ShowLog(String msg) {
		Log.i("LOL_LOG", msg);
	}
	
	/**
	 * 抽象初始化
	 */
	public abstract void initLayout();
	
	/**
	 * 抽象监听
	 */
	public abstract void initListener();

	/**
	 * Set by showLoadingDialog and left for the caller to dismiss; each call replaces it with a
	 * new dialog.
	 */
	public AlertDialog dlg = null;
	
	/**
	 * 显示LoadingDialog
	 */
	public void showLoadingDialog(Context mContext){
		try {
			LinearLayout rlay = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.loading, null);
			dlg = new AlertDialog.Builder(mContext).create();
			// The content view is set after show(), because an AlertDialog builds its own layout
			// when first shown and would otherwise cover the loading layout. Any exception, such
			// as one from a finished context, is swallowed and no dialog appears.
			dlg.show();
			dlg.getWindow().setContentView(rlay);
		} catch (Exception e) {}
	}  
	
	/**
	 * 启动动画
	 */
	public void startAnimActivity(Class<?> cla){    
		Intent in = new Intent(getApplicationContext(),cla);
		// The transition is applied right after startActivity, as overridePendingTransition
		// requires. The method is found by name, so renaming stackAnimation would only print a
		// stack trace and let the default transition play.
		startActivity(in);
		
		ActivityAnimator activityAnim = new ActivityAnimator();
		try
		{
		    Method method = activityAnim.getClass().getMethod("stackAnimation",Activity.class);
		    method.invoke(activityAnim, this);
		} catch (Exception e)
		{
		    e.printStackTrace();
		}
	}
	
	/**
	 * 自定义当前动画返回
	 */
	public void backAnimActivity(){    
		finish();
		
		ActivityAnimator anim = new ActivityAnimator();
		try
		{
		    Method method = anim.getClass().getMethod("stackBackAnimation",Activity.class);
		    method.invoke(anim, this);
		} catch (Exception e)
		{
		    e.printStackTrace();
		}
	}
	
	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back is consumed here: finish plus the reverse slide replace the default back
			// handling, and returning true stops further dispatch. Other keys return false.
			finish();
			
			ActivityAnimator anim = new ActivityAnimator();
			try
			{
			    Method method = anim.getClass().getMethod("stackBackAnimation",Activity.class);
			    method.invoke(anim, this);
			} catch (Exception e)
			{
			    e.printStackTrace();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 初始化配置
	 */
	public void init(){
		initLayout();
		initListener();
	}
	
	/**
	 * 设置外部白色顶部
	 */
	public void setTranslucentStatus(){
		// On KitKat and later the status bar becomes translucent so content draws beneath it, and
		// SystemBarTintManager fills that area with the given drawable. This version uses the
		// white background; the overload below takes any drawable resource.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			Window window = BaseActivity.this.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
		    winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		    window.setAttributes(winParams); 
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.drawable.title_top_bai_bg);
	}
	
	/**
	 * 设置外部顶部为指定资源
	 */
	public void setTranslucentStatus(int resource){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			Window window = BaseActivity.this.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
		    winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		    window.setAttributes(winParams); 
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(resource);
	}
}
