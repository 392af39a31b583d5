/*
 * Lets the user compose a post and publish it. A post has text with emoticons, an optional title,
 * a required tag, images picked on another screen and an anonymity flag, and it can also be shared
 * to the WEIXIN_CIRCLE platform. The image selection lives in DemoApplication.mSelectedImage and
 * is copied into the grid's list on every resume. The tag comes from the launching intent or from
 * a "set_content" broadcast. The confirm button saves the draft fields and passes them to upload,
 * either directly or through uploadWithProgress; a worker thread then resolves MediaStore paths,
 * sends the post and reports to handler with what 0 or 1. On success the handler either starts a
 * share, and mShareListener closes the screen when the share completes, or closes the screen at
 * once and opens the newest-feed list.
 */
package com.eldera.android.woman.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldera.android.woman.adapter.EmoViewPagerAdapter;
import com.eldera.android.woman.adapter.EmoteAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AddPointUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.ExitApplication;
import com.eldera.android.woman.help.FaceTextUtils;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MyDialog3;
import com.eldera.android.woman.help.ShareUtil;
import com.eldera.android.woman.help.Storage;
import com.eldera.android.woman.help.UploadFeedImageUtil;
import com.eldera.android.woman.model.FaceText;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.view.EmoticonsEditText;
import com.eldera.android.woman.view.MyGridView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.zhy.imageloader.MyAdapter3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布段子
 * 
 * */
public class PublishFeedActivity extends BaseActivity {

	private MyReceiver receiver;
	/**
	 * anonymous holds "0" or "1" and is flipped by nm_icon; content and title are read from the
	 * editors only when the confirm button is pressed.
	 */
	private String uid = "", content = "", title = "", typeString = "photo",
			anonymous = "0";
	/**
	 * Holds the same paths as DemoApplication.mSelectedImage and serves as the grid adapter's
	 * backing list, so the list object is refilled in place rather than replaced.
	 */
	public static List<String> images;
	private MyGridView gridView;
	private MyAdapter3 adapter;
	private EmoticonsEditText edit_publish;
	private EditText edit_publish_title;
	private User user;
	private int w, h;
	private ImageView nm_icon;
	private MyDialog3 dialog = null;
	private Button tag_layout;
	/**
	 * Publishing is refused until a tag is set, either from the intent extra or from the
	 * broadcast.
	 */
	private boolean isChooseTag = false;
	private String tagName = "";
	private ImageView share_weixin_btn;
	private ProgressDialog pd;
	private ImageView face_btn;
	private List<FaceText> emos;
	private ViewPager pager_emo;
	private InputMethodManager inputMethodManager;
	private String feed_id = "";
	/**
	 * Copies of the posted content, title and tag, written on the upload thread and read by
	 * handler to build the share text.
	 */
	private String mContent = "", mtitle = "", mTag = "";
	/**
	 * Toggled by share_weixin_btn; decides whether a successful post is shared before leaving.
	 */
	private boolean isClickweixin = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pulish_feed);
		ExitApplication.getInstance().addActivity(this);
		w = GbbHelpClass.getWidth(getApplicationContext());
		h = GbbHelpClass.getHeight(getApplicationContext());
		user = new UserDAO(getApplicationContext()).findByAll();
		uid = user.getId();
		tagName = getIntent().getStringExtra("tag_name");
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("set_content");
		// The receiver stays registered until onDestroy, where it is unregistered.
		registerReceiver(receiver, filter);
		images = new ArrayList<String>();
		init();
		// initEmoView fills pager_emo, so it runs only after the views have been looked up.
		initEmoView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rebuilt on every resume so that a selection made in ChooseImages2Activity appears on
		// return. The adapter is created once and only notified after that, because it keeps the
		// same list object.
		images.clear();
		if (DemoApplication.mSelectedImage.size() > 0) {
			for (int i = 0; i < DemoApplication.mSelectedImage.size(); i++) {
				images.add(DemoApplication.mSelectedImage.get(i));
			}
		} 
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}else{
			adapter = new MyAdapter3(PublishFeedActivity.this, images,
					R.layout.item_photos);
			gridView.setAdapter(adapter);
		}
		
	}

	@Override
	public void initLayout() {
		tag_layout = (Button) findViewById(R.id.tag_layout);
		edit_publish = (EmoticonsEditText) findViewById(R.id.edit_publish);
		edit_publish_title = (EditText) findViewById(R.id.edit_publish_title);
		// A tag passed in by the launcher preselects the topic, so the user need not open
		// TagListActivity.
		if (!tagName.equals("")) {
			tag_layout.setText("#" + tagName + "#");
			isChooseTag = true;
		}
		edit_publish.requestFocus();
		
		share_weixin_btn = (ImageView) findViewById(R.id.share_weixin_btn);
		gridView = (MyGridView) findViewById(R.id.image_gridview);
		nm_icon = (ImageView) findViewById(R.id.nm_icon);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, h / 4);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		pager_emo = (ViewPager) findViewById(R.id.pager_emo);
		pager_emo.setLayoutParams(params);
		face_btn = (ImageView) findViewById(R.id.face_btn);

	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		findViewById(R.id.photo_image).setOnClickListener(this);
		tag_layout.setOnClickListener(this);
		edit_publish.setOnClickListener(this);
		edit_publish.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edit_publish.setHint("");
				} else {
					edit_publish.setHint("想说点什么...");
				}
			}
		});
		edit_publish_title.setOnClickListener(this);
		edit_publish_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (pager_emo.getVisibility() == View.VISIBLE) {
					pager_emo.setVisibility(View.GONE);
				}
			}
		});
		share_weixin_btn.setOnClickListener(this);
		nm_icon.setOnClickListener(this);
		face_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		ActivityAnimator activityAnim = new ActivityAnimator();
		switch (v.getId()) {
		case R.id.back_btn:
			showDialog();
			break;
		case R.id.ok_btn:// 完成
			content = edit_publish.getText().toString();
			title = edit_publish_title.getText().toString();
			// The draft fields are saved only when a tag is set; the tag text, with its # marks,
			// is then put before the content.
			if (isChooseTag) {
				Storage.saveString(getApplicationContext(), "publish_content",
						content);
				Storage.saveString(getApplicationContext(),
						"publish_anonymous", anonymous);
				Storage.saveString(getApplicationContext(), "publish_tag",
						tagName);
				Storage.saveString(getApplicationContext(), "publish_title",
						title);
				// Only spaces are stripped for this test, so a body holding only tabs or newlines
				// counts as content. Empty content is allowed only together with images.
				if (content.replaceAll(" ", "").equals("")) {
					content = tag_layout.getText().toString() + content;
					if (DemoApplication.mSelectedImage.size() > 0) {
						uploadWithProgress();
					} else {
						ShowToast("请输入内容或选择图片!");
					}
				} else {
					content = tag_layout.getText().toString() + content;
					if (DemoApplication.mSelectedImage.size() > 0) {
						uploadWithProgress();
					} else {
						// A text-only post skips the size scan and goes straight to upload with a
						// size of 0.
						showLoadingDialog(this);
						upload(DemoApplication.mSelectedImage, uid, content,
								tagName, anonymous, title, pd, 0);
					}
				}
			} else {
				ShowToast("请选择话题!");
			}
			break;
		case R.id.cancel_btn:
			dialog.dismiss();
			break;
		case R.id.yes_btn:
			// Leaving discards the shared image selection so the next compose starts empty.
			DemoApplication.mSelectedImage.clear();
			backAnimActivity();
			break;
		case R.id.tag_layout:// 选择话题
			startAnimActivity(TagListActivity.class);
			break;
		case R.id.edit_publish_title:
			if (pager_emo.getVisibility() == View.VISIBLE) {
				pager_emo.setVisibility(View.GONE);
			}
			break;
		case R.id.edit_publish:
			if (pager_emo.getVisibility() == View.VISIBLE) {
				pager_emo.setVisibility(View.GONE);
			}
			break;
		case R.id.photo_image:
			Intent intent = new Intent(PublishFeedActivity.this,
					ChooseImages2Activity.class);
			startActivity(intent);
			try {
				// stackAnimation is looked up by reflection; if that fails the error is printed
				// and the chooser still opens, only without the animation.
				activityAnim.getClass().getMethod("stackAnimation",
						Activity.class).invoke(activityAnim,
						PublishFeedActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.share_weixin_btn:
			if(isClickweixin){
				isClickweixin = false;
				share_weixin_btn.setImageResource(R.drawable.publish_weixin_icon);
			}else{
				isClickweixin = true;
				share_weixin_btn.setImageResource(R.drawable.publish_weixin_icon2);
			}
			break;
		case R.id.nm_icon:
			// Flips between "0" and "1" and swaps the icon to match; the value goes out unchanged
			// as the anonymous upload field.
			if (anonymous.equals("0")) {
				anonymous = "1";
				nm_icon.setImageResource(R.drawable.publish_nm_icon2);
			} else {
				anonymous = "0";
				nm_icon.setImageResource(R.drawable.publish_nm_icon);
			}
			break;
		case R.id.face_btn:// 显示表情布局
			// The keyboard is hidden first so that it and the emoticon pager do not both cover the
			// bottom of the screen.
			inputMethodManager.hideSoftInputFromWindow(
					edit_publish.getWindowToken(), 0);
			pager_emo.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Shows a horizontal, cancellable progress dialog, then scans the files on a background thread
	 * before calling upload, which starts its own thread.
	 */
	protected void uploadWithProgress() {
		pd = new ProgressDialog(this);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(true);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在上传...");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				// The total byte estimate is the sum of available() for each file; a file that
				// cannot be opened adds nothing.
				int size = 0;
				for (String path : DemoApplication.mSelectedImage) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(path);
						size += fis.available();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// The dialog's maximum is in KB; for example, three files of 512000 bytes give
				// size 1536000 and a maximum of 1500. The byte total itself is passed on to the
				// uploader.
				pd.setMax(size / 1024);
				upload(DemoApplication.mSelectedImage, uid, content, tagName,
						anonymous, title, pd, size);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open emoticon pager. Otherwise it goes through showDialog and
			// the event is consumed.
			if (pager_emo.getVisibility() != View.VISIBLE) {
				showDialog();
				return true;
			} else {
				pager_emo.setVisibility(View.GONE);
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The tag is kept plain, as the one read from the launching intent, and shown with
			// the surrounding # marks. The receiver stays registered until onDestroy, so it
			// also hears the tag picked in TagListActivity.
			tagName = intent.getStringExtra("tag_name");
			tag_layout.setText("#" + tagName + "#");
			isChooseTag = true;
			// Makes the body editor focusable and raises the keyboard, so the user can type right
			// after a tag is chosen.
			edit_publish.setFocusable(true);
			edit_publish.setFocusableInTouchMode(true);
			InputMethodManager inputManager = (InputMethodManager) edit_publish
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(edit_publish, 0);
		}
	}

	/**
	 * Opens the newest-feed list, passing the flag string on as its isShowDialog extra.
	 */
	private void startNewestList(String isShowDialog) {
		Intent intent = new Intent(PublishFeedActivity.this,
				MyLikeListActivity.class);
		intent.putExtra("listTou", "feed/newest");
		intent.putExtra("name", "最新发帖");
		intent.putExtra("tag_id", "");
		intent.putExtra("isPublish", "true");// 判断是否是发帖转过来的
		intent.putExtra("isShowDialog", isShowDialog);
		startActivity(intent);
		ActivityAnimator activityAnim = new ActivityAnimator();
		try {
			// As with the image chooser, a failure in the reflective animation call is only
			// printed; the list activity has already been started.
			activityAnim.getClass().getMethod("stackAnimation", Activity.class)
					.invoke(activityAnim, PublishFeedActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化表情布局
	 */
	private void initEmoView() {
		emos = FaceTextUtils.faceTexts;
		List<View> views = new ArrayList<View>();
		// Two fixed pages: page 0 takes the first 24 faces and page 1 the rest. For example, 40
		// faces split into 24 and 16. Fewer than 24 faces would make subList throw.
		for (int i = 0; i < 2; ++i) {
			views.add(getGridView(i));
		}
		pager_emo.setAdapter(new EmoViewPagerAdapter(views));
	}

	private View getGridView(final int i) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.include_emo_gridview, null);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		List<FaceText> list = new ArrayList<FaceText>();
		if (i == 0) {
			list.addAll(emos.subList(0, 24));
		} else if (i == 1) {
			list.addAll(emos.subList(24, emos.size()));
		}
		final EmoteAdapter gridAdapter = new EmoteAdapter(this, list);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FaceText name = (FaceText) gridAdapter.getItem(position);
				String key = name.text.toString();
				try {
					if (edit_publish != null && !TextUtils.isEmpty(key)) {
						// The face text is inserted at the cursor position into the editor's own
						// text. setText then reloads the editor and moves the cursor, so the
						// cursor is set again just past the insert; for example, start 5 and a key
						// of length 7 leave it at 12. Any exception here is swallowed, so a failed
						// insert changes nothing visible.
						int start = edit_publish.getSelectionStart();
						CharSequence content = edit_publish.getText().insert(
								start, key);
						edit_publish.setText(content);
						// 定位光标位置
						CharSequence info = edit_publish.getText();
						if (info instanceof Spannable) {
							Spannable spanText = (Spannable) info;
							Selection.setSelection(spanText, start
									+ key.length());
						}
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	private void upload(final List<String> paths, final String uid,
			final String content, final String tag, final String anonymous,
			final String title, final ProgressDialog pd, final int size) {
		new Thread() {

			@Override
			public void run() {
				// These copies are written on this thread before the request, so handler can read
				// them once message 0 or 1 arrives.
				mContent = content;
				mtitle = title;
				mTag = tag;
				try {
					List<String> pathList = new ArrayList<String>();
					if (paths.size() > 0) {
						// Each selected path is turned back into a MediaStore row through its
						// stored id, and the DATA column of that row is uploaded. A path whose
						// query returns no cursor or no row is dropped from the upload list. A path with no
						// stored id (found on storage, not in the media library) is uploaded as is.
						for (String str : paths) {
							String id = DemoApplication.image_ids.get(str);
							if (id == null) { pathList.add(str); continue; }
							String[] projection = {
									MediaStore.Images.ImageColumns._ID,
									MediaStore.Images.ImageColumns.DATA };
							// Looks up a single row by its _ID and asks only for the id and the
							// file path columns.
							Cursor cursor = getContentResolver().query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									projection, MediaStore.Images.ImageColumns._ID
											+ "=" + id, null, null);
							if (cursor != null) {
								try {
									if (cursor.moveToFirst()) {
										String realPath = cursor.getString(cursor
												.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
										pathList.add(realPath);
									}
								} finally {
									cursor.close();
								}
							}
						}
					}
					// Keys in image_ids are the selected paths, and are cleared after every
					// response, success or error. An exception thrown before or during parsing
					// reports a failure (what 1).
					String msg = UploadFeedImageUtil.upload(pathList, uid,
							content, tag, anonymous, title, pd, size);
					JSONObject object = new JSONObject(msg);
					String error = object.getString("error");
					DemoApplication.image_ids.clear();
					// An error value of "0" means the post was created; the id of the returned
					// feed builds the share URL in handler.
					if (error.equals("0")) {
						JSONObject feed = object.getJSONObject("feed");
						feed_id = feed.getString("id");
						Message msg2 = new Message();
						msg2.what = 0;
						handler.sendMessage(msg2);
					} else {
						Message msg2 = new Message();
						msg2.what = 1;
						handler.sendMessage(msg2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				} catch (OutOfMemoryError e){
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}catch(Exception e){
					handler.sendEmptyMessage(1);
				}

			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * upload threads are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 发布成功
				if (dlg != null) {
					dlg.dismiss();
				}
				if (pd != null) {
					pd.setProgress(100);
					pd.dismiss();
				}
				AddPointUtil.addPoint(PublishFeedActivity.this,
						"publish_photo", "1");

					String str = "";
					// The share text is the title if one was given; otherwise it is the content,
					// which starts with the #tag# prefix, cut to 25 characters plus "...". For
					// example, 40 characters of content give the first 25, then "...", then
					// ShareUtil.mTitle. Content of 25 characters or fewer is used whole.
					if(mtitle.equals("")){
						if (mContent.length() > 25) {
							str = mContent.substring(0, 25) + "..."
									+ ShareUtil.mTitle;
						} else {
							str = mContent + ShareUtil.mTitle;
						}
					}else{
						str = mtitle + ShareUtil.mTitle;
					}
					String url = ShareUtil.httUrl + feed_id;
					UMImage media = null;
					// The first selected image is used as the share picture, or the launcher icon
					// if there is none. This must happen before the selection is cleared below.
					if (DemoApplication.mSelectedImage.size() > 0) {
						media = new UMImage(PublishFeedActivity.this, new File(
								DemoApplication.mSelectedImage.get(0)));
					} else {
						media = new UMImage(PublishFeedActivity.this,
								R.drawable.ic_launcher);
					}
					DemoApplication.mController.setShareContent(str);
					DemoApplication.mController.setShareImage(media);
					DemoApplication.mSelectedImage.clear();
					// When sharing, the screen is closed later by mShareListener with the list
					// flag "false"; without sharing it closes at once and opens the list with
					// "true".
					if (isClickweixin) {
						ShareUtil.addWXPYQPlatform(DemoApplication.mController,
								PublishFeedActivity.this, str, mContent, media,
								url);
						DemoApplication.mController.directShare(
								PublishFeedActivity.this,
								SHARE_MEDIA.WEIXIN_CIRCLE, mShareListener);
					} else {
						backAnimActivity();
						startNewestList("true");
					}
				// Hides a loading view of the list screen if that static view exists; the failure
				// branch does the same.
				if (MyLikeListActivity.loading_text != null) {
					MyLikeListActivity.loading_text.setVisibility(View.GONE);
				}
				break;
			case 1:
				if (dlg != null) {
					dlg.dismiss();
				}
				if (pd != null) {
					pd.setProgress(100);
					pd.dismiss();
				}
				// On failure mSelectedImage is kept and the screen stays open, so the same images
				// can be sent again.
				ShowToast("发布失败!");
				if (MyLikeListActivity.loading_text != null) {
					MyLikeListActivity.loading_text.setVisibility(View.GONE);
				}
				break;
			}
		}

	};

	/**
	 * Draws its text in the R.color.lan color without an underline; clicking it does nothing.
	 */
	public class MyURLSpan extends ClickableSpan {
		private Activity activity;

		public MyURLSpan(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(activity.getResources().getColor(R.color.lan));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
		}
	}

	/**
	 * Asks for confirmation only when something would be lost: a chosen tag, the share toggle,
	 * selected images, or a non-empty title or body. Otherwise it clears the selection and leaves
	 * at once. The dialog's yes and cancel buttons are routed back to onClick.
	 */
	private void showDialog() {
		String titleString = edit_publish_title.getText().toString();
		String contentString = edit_publish.getText().toString();
		if ((isChooseTag || isClickweixin
				|| DemoApplication.mSelectedImage.size() > 0
				|| !(titleString.equals("") && contentString.equals("")))) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.dialog_publish_feed_close, null);
			dialog = new MyDialog3(this, view, R.style.MyDialog,
					R.style.dialogWindowAnim);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			view.findViewById(R.id.yes_btn).setOnClickListener(this);
			view.findViewById(R.id.cancel_btn).setOnClickListener(this);
		} else {
			DemoApplication.mSelectedImage.clear();
			backAnimActivity();
		}
	}
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			// A status code of 200 is treated as success and awards the same publish points a
			// second time; any other code only shows a failure toast.
			if (stCode == 200) {
				AddPointUtil.addPoint(PublishFeedActivity.this,
						"publish_photo", "1");
				Toast.makeText(PublishFeedActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PublishFeedActivity.this, "分享失败",
						Toast.LENGTH_SHORT).show();
			}
			// Whatever the share result, the screen closes and the newest-feed list opens with the
			// dialog flag "false".
			backAnimActivity();
			startNewestList("false");
			DemoApplication.mSelectedImage.clear();
		}
	};
}
