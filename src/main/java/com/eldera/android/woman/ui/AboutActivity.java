/*
 * Shows the app's version and offers an in-app update. onCreate lays out the screen and sends one
 * JSON request to the update endpoint. versionListener stores the server's version, download URL
 * and description in fields, and shows the update button only when that version string differs
 * from the installed version name. A click installs a cached APK for that version if its
 * signatures match the installed app; otherwise it posts UPDATA_CLIENT to handler, whose dialog
 * starts downLoadApk. The download runs on a worker thread and gets the same signature check, then
 * is installed or deleted, with failures reported back through handler.
 */
package com.eldera.android.woman.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.CheckUpdateHelpClass;
import com.eldera.android.woman.help.ExitApplication;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.model.VersionInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

	private TextView var_text;
	private ImageView icon_img;
	private Button update_btn;
	/**
	 * Set only by versionListener and read later by the update dialog and the download thread;
	 * both stay empty until a response has been parsed.
	 */
	private String updateApkPath = "";
	private String updateApkcontent = "";
	/**
	 * Values of Message.what that handler dispatches on.
	 */
	private final int UPDATA_CLIENT = 0;
	private final int GET_UNDATAINFO_ERROR = 1;
	private final int DOWN_ERROR = 2;
	/**
	 * Server version string, also used as part of the cached APK's file name in onClick and in the
	 * download's cancel button.
	 */
	private String version = "";
	/**
	 * Installed version name, assigned only in versionListener; initLayout reads the version name
	 * into a local of the same name instead.
	 */
	private String versionname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ExitApplication.getInstance().addActivity(this);
		init(); // 执行父类的初始化方法
		// The request is asynchronous: the update button's visibility changes only when
		// versionListener runs.
		httpRequest();
	}

	@Override
	public void initLayout() {
		// Sizes come from the screen with integer division, e.g. a 1080×1920 screen gives h =
		// 1920/8 = 240 and w = (1080/7)*2 = 154*2 = 308.
		int h = (GbbHelpClass.getHeight(getApplicationContext()) / 8);
		int w = (GbbHelpClass.getWidth(getApplicationContext()) / 7) * 2;

		var_text = (TextView) findViewById(R.id.var_text);

		// The icon becomes a w×w square, pushed down by h and centred horizontally.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				w, w);
		layoutParams.setMargins(0, h, 0, 0);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		icon_img = (ImageView) findViewById(R.id.icon_img);
		icon_img.setLayoutParams(layoutParams);
		
		// The layout's own parameters keep its alignment (bottom, centred); the bottom margin
		// mirrors the icon's top margin, so the button sits h above the bottom.
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) findViewById(R.id.update_btn).getLayoutParams();
		layoutParams2.setMargins(0, 0, 0, h);
		
		update_btn = (Button) findViewById(R.id.update_btn);
		update_btn.setLayoutParams(layoutParams2);
		update_btn.setOnClickListener(this);

		try {
			// If reading the version name throws, the stack trace is printed and the label keeps
			// its layout text.
			String versionname = CheckUpdateHelpClass.getVersionName(this);
			var_text.setText("闺蜜有话说 版本:" + versionname);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.update_btn:
			// Same directory and name as the file the download dialog's cancel button deletes, so
			// the cached copy is tied to the server version.
			File apkfile = new File(GbbHelpClass.getSDPath() + "/womanForAndroid/download", "womanForAndroid" + version + ".apk");
			// A cached APK is installed only if it both exists and passes the signature check.
			// Otherwise the update dialog is posted through handler, which downloads a fresh
			// copy.
			if(apkfile.exists() && hasMatchingSignature(apkfile)){
				installApk(apkfile);
			}else{
				Message msg = new Message();
				msg.what = UPDATA_CLIENT;
				handler.sendMessage(msg);
			}
			break;
		}
	}

	/**
	 * Runs on the main thread, where Volley delivers responses, so it can change update_btn
	 * directly. The test is plain string inequality, not ordering: server "1.2" against installed
	 * "1.3" still shows the button.
	 */
	Response.Listener<JSONObject> versionListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				VersionInfo versionInfo = AnalysisJsonUtil
						.analysisUpdate(response);
				version = versionInfo.getVersion();
				updateApkPath = versionInfo.getUrl();
				updateApkcontent = versionInfo.getDescription();
				versionname = CheckUpdateHelpClass.getVersionName(AboutActivity.this);
				if ( ! version.equals(versionname)) {
					update_btn.setVisibility(View.VISIBLE);
					update_btn.setText("立即升级到" + version + "版本");
				}else{
					update_btn.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Errors are only logged; nothing is shown to the user.
			Log.e("TAG", error.getMessage(), error);
		}
	};

	private void httpRequest() {
		String path = AnalysisJsonUtil.httpUrl + "/app/update";
		JsonObjectRequest versionRequest = new JsonObjectRequest(path, null,
				versionListener, errorListener);
		// A new queue is built on each call; this screen calls it once, from onCreate.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		mQueue.add(versionRequest);
	}

	/**
	 * Shows the server's description; the positive button starts downLoadApk.
	 */
	protected void showUpdataDialog() {
		final AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage(updateApkcontent);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog dialog1 = builer.create();
				dialog1.dismiss();
			}
		});

		AlertDialog dialog = builer.create();
		dialog.show();
	}

	protected void showNoUpdataDialog() {
		final AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage("当前是最新版本!");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog dialog1 = builer.create();
				dialog1.dismiss();
			}
		});

		AlertDialog dialog = builer.create();
		dialog.show();
	}

	@SuppressWarnings("deprecation")
	protected void downLoadApk() {
		// Back presses and outside taps cannot close the progress dialog. Its own button is the
		// only way out, and it deletes any file for the current version.
		final ProgressDialog pd;
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				File apkfile = new File(GbbHelpClass.getSDPath() + "/womanForAndroid/download", "womanForAndroid" + version + ".apk");
				if (apkfile.exists()) {
					apkfile.delete();
				}
				pd.dismiss();
			}
		});
		pd.show();
		// The download and the check run off the UI thread. Failures reach the UI only as a
		// DOWN_ERROR message to handler.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = CheckUpdateHelpClass.getFileFromServer(updateApkPath, pd, version);
					sleep(3000);
					// A file that fails the check is deleted, so the next click does not treat it
					// as a valid cached copy.
					if (hasMatchingSignature(file)) {
						installApk(file);
						pd.dismiss();
					} else {
						file.delete();
						pd.dismiss();
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper; messages
	 * sent from the download thread are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				ShowToast("获取服务器更新信息失败");
				break;
			case DOWN_ERROR:
				ShowToast("下载新版本失败");
				break;

			}
		}
	};

	/**
	 * Returns true only when the archive parses, declares this app's package name, and has a
	 * signature set equal to the installed app's. Comparing HashSets ignores order and duplicates:
	 * archive {A,B} against installed {B,A} matches, while {A} against {A,B} does not. Any null,
	 * empty array or exception gives false.
	 */
	private boolean hasMatchingSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Hands the file to the system installer through a file URI with the APK MIME type. It is
	 * called both from the click handler and from the download thread.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so the MobclickAgent analytics library records each time the screen
		// is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
