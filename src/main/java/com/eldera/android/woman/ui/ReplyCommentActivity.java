/*
 * Lets the user write a reply to a comment, with emoticons and an optional attached image, and
 * posts it on a background thread. onCreate reads the target ids, title and prefix text from the
 * Intent and registers a receiver for the "reply_comment_image" broadcast. It then builds the
 * layout and the two-page emoticon pager. Selected image paths live in the shared
 * DemoApplication.mSelectedImage list: the receiver previews its first entry, the upload sends it,
 * and every exit path clears it. The upload result reaches the main thread as handler message 0
 * (success) or 1 (server error).
 */
package com.eldera.android.woman.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldera.android.woman.adapter.EmoViewPagerAdapter;
import com.eldera.android.woman.adapter.EmoteAdapter;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AddPointUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.FaceTextUtils;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.UploadCommentImageUtil;
import com.eldera.android.woman.model.FaceText;
import com.eldera.android.woman.view.EmoticonsEditText;
import com.zhy.utils.ImageLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyCommentActivity extends BaseActivity{
	
	private ImageView face_btn;
	private EmoticonsEditText edit_user_comment;
	private ViewPager pager_emo;
	private TextView title,visible_btn;
	private ImageView image;
	private InputMethodManager inputMethodManager;
	private int screenHeight;
	private int screenWidth;
	private List<FaceText> emos;
	private MyReceiver receiver;
	/**
	 * hint is put in front of the typed content when uploading; visible_uid is sent only while
	 * isClickVisible is true.
	 */
	private String hint = "",titleString,content,comment_id,feed_id,uid,visible_uid;
	private String errorMessage = "";
	/**
	 * Flipped by visible_btn; when true the upload sends visible_uid, otherwise an empty string.
	 */
	private boolean isClickVisible = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_comment);
		hint = getIntent().getStringExtra("hint");
		titleString = getIntent().getStringExtra("title");
		comment_id = getIntent().getStringExtra("comment_id");
		feed_id = getIntent().getStringExtra("feed_id");
		uid = getIntent().getStringExtra("uid");
		visible_uid = getIntent().getStringExtra("visible_uid");
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		screenWidth = GbbHelpClass.getWidth(getApplicationContext());
		screenHeight = GbbHelpClass.getHeight(getApplicationContext());
		emos = new ArrayList<FaceText>();
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("reply_comment_image");
		// Registered here and unregistered in onDestroy, so these two calls must stay paired.
		registerReceiver(receiver, filter);
		init();
		// initEmoView sets the adapter on pager_emo, which initLayout assigns, so the pager must
		// already be found by this point.
		initEmoView();
	}

	@Override
	public void initLayout() {
		title = (TextView) findViewById(R.id.title);
		title.setText(FaceTextUtils.toSpannableString(getApplicationContext(), titleString));
		
		// The face button is a square one tenth of the screen width, placed right of the image
		// thumbnail; on a 1080 px wide screen it is 108 by 108.
		RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams(screenWidth/10, screenWidth/10);
		layoutParam1.addRule(RelativeLayout.RIGHT_OF, R.id.image);
		layoutParam1.setMargins(20, 20, 0, 20);
		
		face_btn = (ImageView) findViewById(R.id.face_btn);
		face_btn.setLayoutParams(layoutParam1);
		
		// The emoticon pager spans the full width and a quarter of the screen height at the
		// bottom; a 1920 px tall screen gives 480 px.
		RelativeLayout.LayoutParams layoutParam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight/4);
		layoutParam2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
		pager_emo = (ViewPager) findViewById(R.id.pager_emo);
		pager_emo.setLayoutParams(layoutParam2);
		
		edit_user_comment = (EmoticonsEditText) findViewById(R.id.content);
		
		visible_btn = (TextView) findViewById(R.id.visible_btn);
		
		RelativeLayout.LayoutParams layoutParam3 = new RelativeLayout.LayoutParams(screenWidth/10, screenWidth/10);
		layoutParam3.setMargins(20, 20, 0, 20);
		image = (ImageView) findViewById(R.id.image);
		image.setLayoutParams(layoutParam3);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		face_btn.setOnClickListener(this);
		edit_user_comment.setOnClickListener(this);
		visible_btn.setOnClickListener(this);
		image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image:
			// Opens the image chooser tagged with "fs"="reply_comment". The stackAnimation
			// transition is looked up and invoked by reflection with this activity, and any
			// failure there is only printed.
			Intent in  = new Intent(getApplicationContext(),ChooseImageActivity.class);
			ActivityAnimator activityAnim = new ActivityAnimator(); 
			in.putExtra("fs", "reply_comment");
			startActivity(in);
			try {
				Method m = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
				m.invoke(activityAnim, this); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.back_btn:
			// A first back press only closes an open emoticon panel; the selected images are
			// cleared and the screen left only when the panel is already hidden.
			if(pager_emo.getVisibility() == View.VISIBLE){
				pager_emo.setVisibility(View.GONE);
			}else{
				DemoApplication.mSelectedImage.clear();
				backAnimActivity();
			}
			break;
		case R.id.ok_btn:
			content = edit_user_comment.getText().toString();
			// Empty text shows a toast and sends nothing; text made only of spaces is not empty
			// and is sent.
			if(!content.equals("")){
				showLoadingDialog(this);
				uploadComment();
			}else{
				ShowToast("请输入内容");
			}
			
			break;
		case R.id.face_btn:
			
			// The keyboard is hidden before the panel is shown so the two do not cover the screen
			// together.
			inputMethodManager.hideSoftInputFromWindow(edit_user_comment.getWindowToken(),0);
			pager_emo.setVisibility(View.VISIBLE);
			
			break;
		case R.id.content:
			if(pager_emo.getVisibility() == View.VISIBLE){
				pager_emo.setVisibility(View.GONE);
			}
			break;
		case R.id.visible_btn:
			// Each tap switches both the flag and the button colour, so the colour always shows
			// whether visible_uid will be sent.
			if(isClickVisible){
				isClickVisible = false;
				visible_btn.setTextColor(getResources().getColor(R.color.comment_content));
			}else{
				isClickVisible = true;
				visible_btn.setTextColor(getResources().getColor(R.color.lan));
			}
			break;
		}
		
	}
	
	private void uploadComment(){
		// Read on the UI thread before the thread starts, so toggling visible_btn later does not
		// change an upload already running.
		final String visibleUid = isClickVisible ? visible_uid : "";
		new Thread(){

			@Override
			public void run() {
				// Blocking upload, run off the main thread; the text sent is hint followed by
				// content, e.g. hint "A:" and content "hi" give "A:hi".
				String json = UploadCommentImageUtil
				.uploadPicture(DemoApplication.mSelectedImage, comment_id,
						hint+content, feed_id,uid,visibleUid);

				// Cleared whatever the outcome, so a later reply starts with no image selected.
				DemoApplication.mSelectedImage.clear();
				try {
					JSONObject jsonObject = new JSONObject(json);
					// An "error" value of "0" means success: points are added and message 0 is
					// sent. Otherwise errorMessage is stored before message 1 so the handler can
					// show it.
					if(jsonObject.getString("error").equals("0")){
						AddPointUtil.addPoint(ReplyCommentActivity.this, "comment", "1");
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
					if (dlg != null) {
						dlg.dismiss();
					}
					ShowToast("修改失败!");
				}catch (Exception e) {
					if (dlg != null) {
						dlg.dismiss();
					}
					ShowToast("修改失败!");
				}
				
			}
			
		}.start();
	}
	
	/**
	 * Runs on the main thread. Case 0 closes the dialog, leaves the screen and broadcasts
	 * "refresh_comment" so listening screens reload their comments.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (dlg != null) {
					dlg.dismiss();
				}
				ShowToast("发布成功!");
				backAnimActivity();
				Intent intent = new Intent();
				intent.setAction("refresh_comment");
				sendBroadcast(intent);
				break;
			case 1:
				if (dlg != null) {
					dlg.dismiss();
				}
				ShowToast("修改失败!" + errorMessage);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private class MyReceiver extends BroadcastReceiver{

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first selected path is previewed, and only if that file exists, using an
			// ImageLoader with 3 threads in LIFO order.
			if(DemoApplication.mSelectedImage.size() > 0){
				String filepath = DemoApplication.mSelectedImage.get(0);
				File file = new File(filepath);
				if (file.exists()) {
					ImageLoader
					.getInstance(3, ImageLoader.Type.LIFO)
					.loadImage(filepath, image) ;
				}
			}
		}	
	}
	
	private void initEmoView() {
		emos = FaceTextUtils.faceTexts;
		List<View> views = new ArrayList<View>();
		// Builds exactly two emoticon pages.
		for (int i = 0; i < 2; i++)
		{
			views.add(getGridView(i));
		}
		pager_emo.setAdapter(new EmoViewPagerAdapter(views));
	}
	
	private View getGridView(int i) {
		View view = LayoutInflater.from(this).inflate(R.layout.include_emo_gridview,null);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		List<FaceText> list = new ArrayList<FaceText>();
		// Page 0 holds entries 0 to 23 and page 1 the rest, so faceTexts needs at least 24
		// entries.
		if (i == 0)
		{
			list.addAll(emos.subList(0, 24));
		}
		else if (i == 1)
		{
			list.addAll(emos.subList(24, emos.size()));
		}
		final EmoteAdapter gridAdapter = new EmoteAdapter(ReplyCommentActivity.this, list);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
			{
				FaceText name = (FaceText) gridAdapter.getItem(position);
				String key = name.text.toString();
				try
				{
					if (edit_user_comment != null && !TextUtils.isEmpty(key))
					{
						// The emoticon key is inserted at the cursor. Because setText resets the
						// selection, the cursor is then placed after the key: a cursor at 5 and a
						// 4-character key give position 9.
						int start = edit_user_comment.getSelectionStart();
						CharSequence content = edit_user_comment.getText().insert(start, key);
						edit_user_comment.setText(content);
						// 定位光标位置
						CharSequence info = edit_user_comment.getText();
						if (info instanceof Spannable)
						{
							Spannable spanText = (Spannable) info;
							Selection.setSelection(spanText, start + key.length());
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		});
		return view;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Mirrors back_btn. Returns true only when the screen is being left, and false when the
		// key just closed the emoticon panel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(pager_emo.getVisibility() == View.VISIBLE){
				pager_emo.setVisibility(View.GONE);
			}else{
				DemoApplication.mSelectedImage.clear();
				backAnimActivity();
				flag = true;
			}

		}
		return flag;
	}
}
