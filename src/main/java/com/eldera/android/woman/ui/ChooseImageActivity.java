/*
 * Lets the user pick one photo from a grid grouped by folder. onCreate shows a loading dialog and
 * starts ScanTask, which runs scanImages off the main thread. onPostExecute stores the folder map
 * in dirs, closes the dialog and shows the largest folder, and chooseDir later switches folders
 * using the same map. Each folder is shown through createAdapter, which subclasses override, and
 * the fs extra is passed to the adapter unchanged. scanImages also fills the shared
 * DemoApplication.image_ids map as a side effect.
 */
package com.eldera.android.woman.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.eldera.android.woman.help.BaseActivity;
import com.zhy.imageloader.MyAdapter2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 选择一张图片（头像、背景、评论图片）。选中后由MyAdapter2按fs发出对应广播并关闭本页。
 */
public class ChooseImageActivity extends BaseActivity {

	protected GridView gridView;
	protected TextView dirText;
	protected TextView emptyText;
	protected TextView titleText;
	/** 调用方标识：user_logo2 / reply_comment / user_logo / bg */
	protected String fs = "";
	/** 目录 -> 目录下的图片文件名 */
	protected LinkedHashMap<String, ArrayList<String>> dirs = new LinkedHashMap<String, ArrayList<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_choose_image);
		fs = getIntent().getStringExtra("fs");
		// A missing extra becomes an empty string, so the adapter is never handed null.
		if (fs == null) {
			fs = "";
		}
		init();
		showLoadingDialog(this);
		new ScanTask().execute();
	}

	@Override
	public void initLayout() {
		gridView = (GridView) findViewById(R.id.start_choose_grid);
		dirText = (TextView) findViewById(R.id.start_choose_dir);
		emptyText = (TextView) findViewById(R.id.start_choose_empty);
		titleText = (TextView) findViewById(R.id.start_choose_title);
		titleText.setText("选择图片");
	}

	@Override
	public void initListener() {
		findViewById(R.id.start_choose_back).setOnClickListener(this);
		dirText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_choose_back:
			backAnimActivity();
			break;
		case R.id.start_choose_dir:
			chooseDir();
			break;
		default:
			break;
		}
	}

	/**
	 * 该目录的图片适配器（单选）
	 */
	protected BaseAdapter createAdapter(String dir, ArrayList<String> names) {
		return new MyAdapter2(this, names, R.layout.item_start_choose_image, dir, DemoApplication.image_ids, fs);
	}

	/**
	 * 显示一个目录的图片
	 */
	protected void showDir(String dir) {
		// The adapter gets a copy, so changes it makes do not alter the scan result kept in dirs.
		ArrayList<String> names = new ArrayList<String>(dirs.get(dir));
		dirText.setText(new File(dir).getName() + " (" + names.size() + "张)");
		gridView.setAdapter(createAdapter(dir, names));
	}

	/**
	 * 选择其他目录
	 */
	private void chooseDir() {
		if (dirs.size() == 0) {
			return;
		}
		// A snapshot of the keys in insertion order; the dialog's which index maps straight into
		// this array.
		final String[] paths = dirs.keySet().toArray(new String[0]);
		String[] items = new String[paths.length];
		for (int i = 0; i < paths.length; i++) {
			items[i] = new File(paths[i]).getName() + " (" + dirs.get(paths[i]).size() + "张)";
		}
		new AlertDialog.Builder(this).setTitle("选择相册").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDir(paths[which]);
			}
		}).show();
	}

	/**
	 * 后台扫描图片，完成后显示图片最多的目录
	 */
	private class ScanTask extends AsyncTask<Void, Void, LinkedHashMap<String, ArrayList<String>>> {

		@Override
		protected LinkedHashMap<String, ArrayList<String>> doInBackground(Void... params) {
			return scanImages(getApplicationContext(), DemoApplication.image_ids);
		}

		@Override
		protected void onPostExecute(LinkedHashMap<String, ArrayList<String>> result) {
			if (dlg != null) {
				dlg.dismiss();
			}
			dirs = result;
			String maxDir = null;
			int max = 0;
			// Strict > keeps the first folder on a tie, and since max starts at 0 an empty list
			// can never win.
			for (Map.Entry<String, ArrayList<String>> entry : dirs.entrySet()) {
				if (entry.getValue().size() > max) {
					max = entry.getValue().size();
					maxDir = entry.getKey();
				}
			}
			// maxDir stays null only when the scan found no images at all.
			if (maxDir == null) {
				emptyText.setVisibility(View.VISIBLE);
				dirText.setText("没有图片");
			} else {
				emptyText.setVisibility(View.GONE);
				showDir(maxDir);
			}
		}
	}

	/**
	 * 找出手机里的图片（jpg/png/jpeg），按目录分组。媒体库有记录时用媒体库（并记下路径对应的媒体库ID），
	 * 否则扫描外部存储根目录及其下两层目录。
	 */
	static LinkedHashMap<String, ArrayList<String>> scanImages(Context context, HashMap<String, String> ids) {
		LinkedHashMap<String, ArrayList<String>> result = new LinkedHashMap<String, ArrayList<String>>();
		Cursor cursor = null;
		try {
			String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA };
			// Asks only for jpeg and png rows, newest first; the extension check below filters
			// again by file name.
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					if (path == null) {
						continue;
					}
					File file = new File(path);
					// Rows with no parent folder or another extension are skipped and are not
					// recorded in ids either.
					if (file.getParentFile() == null || !isImage(file.getName())) {
						continue;
					}
					ids.put(path, id);
					add(result, file.getParentFile().getAbsolutePath(), file.getName());
				}
			}
		} catch (Exception e) {
			// A failed query is only logged and whatever was collected is kept. If that is
			// nothing, the folder walk below takes over.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (result.size() == 0) {
			scanFolder(Environment.getExternalStorageDirectory(), 0, result);
		}
		return result;
	}

	private static void scanFolder(File dir, int depth, LinkedHashMap<String, ArrayList<String>> result) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Sorting makes the fallback order alphabetical by path, unlike the date order of the
		// media query.
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				// Depth 0 is the storage root, so the walk covers the root and two folder levels
				// below it. Hidden folders whose names start with a dot are not entered.
				if (depth < 2 && !f.getName().startsWith(".")) {
					scanFolder(f, depth + 1, result);
				}
			} else if (isImage(f.getName())) {
				add(result, dir.getAbsolutePath(), f.getName());
			}
		}
	}

	/**
	 * Creates a folder's list on first use, so every key in the map holds at least one name.
	 */
	private static void add(LinkedHashMap<String, ArrayList<String>> result, String dir, String name) {
		ArrayList<String> names = result.get(dir);
		if (names == null) {
			names = new ArrayList<String>();
			result.put(dir, names);
		}
		names.add(name);
	}

	/**
	 * Case-insensitive, so IMG.JPG counts, while gif and other types never do.
	 */
	private static boolean isImage(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".jpeg");
	}
}
