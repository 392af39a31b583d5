package com.eldera.android.woman.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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
 * 抽象Activity类 for screens whose header picture runs up under the status bar: the status bar is
 * translucent with a clear tint, and the layout's own state_image views hold the status bar's
 * height. Otherwise as BaseActivity.
 */
public abstract class BaseActivity2 extends FragmentActivity implements View.OnClickListener {

	Toast mToast;

	public AlertDialog dlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
	}

	public void ShowToast(final String text) {
		if (!TextUtils.isEmpty(text)) {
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

	/**
	 * 抽象初始化
	 */
	public abstract void initLayout();

	/**
	 * 抽象监听
	 */
	public abstract void initListener();

	/**
	 * 初始化配置
	 */
	public void init() {
		initLayout();
		initListener();
	}

	/**
	 * 显示LoadingDialog
	 */
	public void showLoadingDialog(Context mContext) {
		try {
			LinearLayout rlay = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.loading, null);
			dlg = new AlertDialog.Builder(mContext).create();
			dlg.show();
			dlg.getWindow().setContentView(rlay);
		} catch (Exception e) {}
	}

	/**
	 * 启动动画
	 */
	public void startAnimActivity(Class<?> cla) {
		Intent in = new Intent(getApplicationContext(), cla);
		startActivity(in);

		ActivityAnimator activityAnim = new ActivityAnimator();
		try {
			Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
			method.invoke(activityAnim, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义当前动画返回
	 */
	public void backAnimActivity() {
		finish();

		ActivityAnimator anim = new ActivityAnimator();
		try {
			Method method = anim.getClass().getMethod("stackBackAnimation", Activity.class);
			method.invoke(anim, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backAnimActivity();
			return true;
		}
		return false;
	}

	/**
	 * 透明顶部: the content draws under a translucent, untinted status bar.
	 */
	private void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.TRANSPARENT);
	}
}
