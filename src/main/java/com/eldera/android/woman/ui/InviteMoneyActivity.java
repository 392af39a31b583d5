/*
 * Shows the user's own invite code and lets them enter another user's code once. It also copies
 * their own code to the clipboard and shares an invite to WeChat Moments, WeChat or QQ. onCreate
 * loads the cached user from UserDAO. If the inviter id is unknown, the profile is fetched from
 * the server through Volley, saved, and then shown by setValue; otherwise setValue runs at once.
 * Submitting a code sends a signed GET request, and the response decides whether the form is
 * locked and the user record updated. A reward badge is shown through a pair of animation
 * listeners.
 */
package com.eldera.android.woman.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.db.PointDAO;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.AdapterHttpRequestReturnInterface;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.MySnsPostListener_yq;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.ShareUtil;
import com.eldera.android.woman.model.PointModel;
import com.eldera.android.woman.model.User;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteMoneyActivity extends BaseActivity {
	
	private TextView ok_btn;// 确定按钮
	private TextView my_invite_code;// 我的邀请码
	private EditText invite_code_edit;// 输入邀请码
	private LinearLayout ms_layout;// 描述布局
	private WebView webView;
	private RequestQueue mQueue;
	/**
	 * Static, so every instance of this activity shares it and it holds whichever layout
	 * initLayout found last; it hosts the reward badge that the Effect listeners animate in and
	 * out.
	 */
	public static LinearLayout addPointLayout = null;//显示加积分
	private TextView addPointText = null; 
	private User user;
	/**
	 * Holds the most recent request from either HTTP method; the user-info listener cancels by
	 * this reference.
	 */
	private StringRequest stringRequest;
	
	private ClipboardManager mClipboard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_money);
		// 创建请求队列
		mQueue = Volley.newRequestQueue(getApplicationContext());

		UserDAO userDAO = new UserDAO(getApplicationContext());
		user = userDAO.findByAll();
		
		init();
		
		// A null inviter id means the cached user has not been synced with the server yet, so the
		// profile is fetched first and setValue runs from userInfoListener; otherwise the cached
		// record is enough.
		if (user.getInviter_id() == null) {
			showLoadingDialog(this);
			getUserHttpRequest();
		} else {
			setValue();
		}
	}

	public void initLayout() {
		ok_btn = (TextView) findViewById(R.id.ok_btn);
		my_invite_code = (TextView) findViewById(R.id.my_invite_code);
		invite_code_edit = (EditText) findViewById(R.id.invite_code);
		ms_layout = (LinearLayout) findViewById(R.id.ms_layout);
		webView = (WebView) findViewById(R.id.webView);
		 addPointLayout = (LinearLayout) findViewById(R.id.add_point_layout);
	     addPointText = (TextView) findViewById(R.id.add_point_text);
	}

	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.copy_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		findViewById(R.id.pyq_layout).setOnClickListener(this);
		findViewById(R.id.wx_layout).setOnClickListener(this);
		findViewById(R.id.qq_layout).setOnClickListener(this);
	}

	/**
	 * Inviter id "0" means no code has been entered yet, so the field and OK button stay usable;
	 * any other non-null value locks the field; null is treated like "0".
	 */
	private void setValue() {
		webView.loadUrl("file:///android_asset/yq_ms.html");
		if (user.getInviter_id() != null) {
			if (user.getInviter_id().equals("0")) {// 没有填写过邀请码
				ms_layout.setVisibility(View.VISIBLE);
				ok_btn.setVisibility(View.VISIBLE);
			} else {
				ms_layout.setVisibility(View.VISIBLE);
				ok_btn.setVisibility(View.GONE);
				invite_code_edit.setHint("邀请码已填写,奖励已发放");
				invite_code_edit.setEnabled(false);
			}
		} else {
			ms_layout.setVisibility(View.VISIBLE);
			ok_btn.setVisibility(View.VISIBLE);
		}
		// Left unchanged when the user has no code of their own, so copy_btn then copies the
		// view's existing text.
		if(user.getInvite_code()!=null){
			my_invite_code.setText(user.getInvite_code());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.ok_btn:
			String invite_code_string = invite_code_edit.getText().toString();
			// Only the empty string is rejected; whitespace-only input is still sent to the
			// server.
			if (!invite_code_string.equals("")) {
				showLoadingDialog(this);
				requestInviteCodeHttpRequest(invite_code_string);
			} else {
				ShowToast("请输入邀请码!");
			}
			break;
		case R.id.copy_btn:
			copyInviteCode();
			break;
		case R.id.pyq_layout:
			share("pyq", SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.wx_layout:
			share("wx", SHARE_MEDIA.WEIXIN);
			break;
		case R.id.qq_layout:
			share("qq", SHARE_MEDIA.QQ);
			break;
		}
	}

	/**
	 * 获取用户信息
	 */
	Response.Listener<String> userInfoListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// dlg comes from the base activity; it is dismissed before parsing so the loading
			// dialog does not stay up whatever the response holds.
			if (dlg != null) {
				dlg.dismiss();
			}
			mQueue.cancelAll(stringRequest);
			// The parsed user replaces the cached one and is written back, so a later onCreate
			// finds the inviter id the server returned and can skip this fetch.
			user = AnalysisJsonUtil.analysisLogin(response);
			UserDAO userDAO = new UserDAO(getApplicationContext());
			userDAO.updateUser(user);
			setValue();
		}
	};

	private void getUserHttpRequest() {
		String uid = user.getId();
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			String httpString = AnalysisJsonUtil.httpUrl;
			// The time is formatted once so the signed text and the URL carry the same value.
			String formatTime = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The sign is the MD5 of the path, the query parameters in name order, and a fixed key
			// suffix; for example, uid 42 and time T give friend/infotime=T&uid=42&user_id=42
			// followed by the key, and the same three values go into the URL.
			String signText = "friend/infotime=" + formatTime + "&uid=" + uid
					+ "&user_id=" + uid + "YOUR_SIGN_KEY";
			String sign = MD5.getMD5(signText);
			String url = httpString + "/friend/info?uid=" + uid + "&sign="
					+ sign + "&time=" + formatTime + "&user_id=" + uid;

			// 新建一个请求
			stringRequest = new StringRequest(url, userInfoListener,
					errorListener);
			// 发送请求
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	/**
	 * 提交邀请码的结果
	 */
	Response.Listener<String> inviteCodeListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			System.out.println(response);
			if (dlg != null) {
				dlg.dismiss();
			}
			JSONObject resultJsonObject;
			try {
				resultJsonObject = new JSONObject(response);
				String error = resultJsonObject.getString("error");
				// An error of "0" marks success; getString throws JSONException if "error" or
				// "errorMessage" is missing, and the catch only prints it.
				if (error.equals("0")) {
					Animation anim = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.ball_enter_anim);
					anim.setAnimationListener(new EffectAnimationListener());
					addPointLayout.startAnimation(anim);
					addPointText.setText("获得2元奖励");
					ms_layout.setVisibility(View.VISIBLE);
					ok_btn.setVisibility(View.GONE);
					invite_code_edit.setText("");
					invite_code_edit.setHint("邀请码已填写,奖励已发放");
					invite_code_edit.setEnabled(false);
					// Any value other than "0" locks the form in setValue, so "1" keeps the field
					// disabled on later visits without another fetch.
					user.setInviter_id("1");
					UserDAO userDAO = new UserDAO(getApplicationContext());
					userDAO.updateUser(user);
				} else {
					String errorString = resultJsonObject
							.getString("errorMessage");
					ShowToast(errorString);
					// Only this exact server message counts as already redeemed: the local record
					// is marked so later visits show the locked form, and the screen closes.
					if (errorString.equals("已经使用过邀请码了")) {
						user.setInviter_id("1");
						UserDAO userDAO = new UserDAO(getApplicationContext());
						userDAO.updateUser(user);
						backAnimActivity();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			try {
				String errorString = error.getMessage();
				// Any error with a message (a timeout, a lost connection) takes this branch; a null
				// message throws inside the try block, and the catch does the same.
				if (!errorString.isEmpty()) {
					if (dlg != null) {
						dlg.dismiss();
					}
					ShowToast("网络不给力!");
				}
			} catch (Exception e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				ShowToast("网络不给力!");
			}
		}
	};

	/**
	 * 提交邀请码
	 * 
	 * @param invite_code
	 */
	private void requestInviteCodeHttpRequest(String invite_code) {
		String uid = user.getId();
		// Same network check and dialog handling as getUserHttpRequest.
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			String formatTime = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String method = "account/invite-code";

			String inviteCodeParam = "invite_code=" + invite_code;
			String timeParam = "time=" + formatTime;
			String uidParam = "uid=" + uid;
			String[] strings = { inviteCodeParam, timeParam, uidParam };

			// The sign text and the base URL are both built from the same method name and
			// parameter array; the MD5 of the sign text plus the key suffix is appended last as
			// sign.
			String signText = GbbHelpClass.getSign(method, strings);
			String httpString = GbbHelpClass.getUrl(method, strings);
			String sign = MD5.getMD5(signText + "YOUR_SIGN_KEY");

			String url = httpString + "&sign=" + sign;

			// 新建一个请求
			stringRequest = new StringRequest(url, inviteCodeListener,
					errorListener);
			// 发送请求
			mQueue.add(stringRequest);
		} else {
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请检查网络!");
		}
	}

	/**
	 * 复制到剪切板
	 */
	@SuppressLint("NewApi")
	private void copyInviteCode() {
		// The ClipboardManager is fetched on the first copy and reused afterwards.
		if (mClipboard == null) {
			mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		}
		ClipData clip = ClipData.newPlainText("invite_code",my_invite_code.getText());
		mClipboard.setPrimaryClip(clip);
		ShowToast("已复制到剪切板");
	}

	/**
	 * 分享
	 * 
	 * @param type
	 *            pyq代表朋友圈,wx代表微信,qq代表qq
	 * @param share_media
	 */
	private void share(String type, SHARE_MEDIA share_media) {
		// The launcher icon is the share image for all three targets.
		UMImage mUMImgBitmap = new UMImage(getApplicationContext(),R.drawable.ic_launcher);
		// The controller lives on DemoApplication and is shared across the app, so content and
		// image are set again before every share.
		DemoApplication.mController.setShareContent(ShareUtil.mContent_yq);
    	DemoApplication.mController.setShareImage(mUMImgBitmap);
		// Any type other than "pyq" or "wx" falls through to the QQ setup.
		if (type.equals("pyq")) {
			ShareUtil.addWXPYQPlatform(DemoApplication.mController,InviteMoneyActivity.this, ShareUtil.mTitle_yq,
					ShareUtil.mContent_yq, mUMImgBitmap, ShareUtil.yqUrl);
		} else if (type.equals("wx")) {
			ShareUtil.addWXPlatform(DemoApplication.mController,InviteMoneyActivity.this, ShareUtil.mTitle_yq, ShareUtil.mContent_yq,
					mUMImgBitmap, ShareUtil.yqUrl);
		} else {
			ShareUtil.addQQShare(DemoApplication.mController,InviteMoneyActivity.this, ShareUtil.mTitle_yq, ShareUtil.mContent_yq,
					mUMImgBitmap, ShareUtil.yqUrl);
		}
		// The post listener reports the outcome through the callback below; fail does nothing.
		DemoApplication.mController.directShare(getApplicationContext(),share_media, new MySnsPostListener_yq(this, new AdapterHttpRequestReturnInterface() {
			
			@Override
			public void fail(String error) {
			}
			@Override
			public void complete(String error) {
				PointDAO pointDAO = new PointDAO(getApplicationContext());
				// The badge shows only when the stored count for class "yq" is below 3: "2" shows
				// it and "3" does not. A null count skips the check, and a non-numeric count
				// throws NumberFormatException, which is swallowed.
				PointModel pointModel = pointDAO.findByClassId("yq", user.getId());
				if(pointModel.getNum()!=null){
					try{
						int num = Integer.parseInt(pointModel.getNum());
						if(num<3){
							Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.ball_enter_anim);
							anim.setAnimationListener(new EffectAnimationListener());
							addPointLayout.startAnimation(anim);
							addPointText.setText("获得3个积分");
						}
					}catch(Exception e){
						
					}
				}
			}
		}));
	}
	
	/**
	 * Makes the badge visible when the enter animation starts. 2000 ms after that animation ends,
	 * it plays the exit animation, whose listener hides the badge again, so the badge stays about
	 * two seconds past its entrance.
	 */
	class EffectAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Animation callbacks run on the main thread, so this Handler binds to the main looper
			// and the Runnable runs there too.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Animation anim = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.ball_exit_anim);
					anim.setAnimationListener(new EffectAnimationListener2());
					addPointLayout.startAnimation(anim);
				}
			}, 2000);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			addPointLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the badge with GONE once the exit animation finishes, so it takes no layout space
	 * until the next reward.
	 */
	class EffectAnimationListener2 implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			addPointLayout.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}
}
