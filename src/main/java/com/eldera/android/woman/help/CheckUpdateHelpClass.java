/*
 * Supports the update check. It reads the installed version name and downloads a new APK over
 * HttpURLConnection to external storage, reporting progress on a ProgressDialog. The download
 * blocks, so it must run off the main thread; the caller gets the saved file back.
 */
package com.eldera.android.woman.help;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新辅助类: 本地版本号和新版本安装包的下载
 */
public class CheckUpdateHelpClass {

	/**
	 * 当前应用的版本名
	 */
	public static String getVersionName(Context context) throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * 从服务器下载新版本安装包到 SD 卡 womanForAndroid/download/womanForAndroid{version}.apk,
	 * 下载时按字节更新进度. 在后台线程调用.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd, String version) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Allows 5 s to connect and 30 s between reads, so a stalled download fails with an
		// exception instead of hanging.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(30000);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("download failed: " + code);
			}
			int length = conn.getContentLength();
			// When the server sends no length, getContentLength is -1 and the dialog's maximum is
			// left as it was.
			if (pd != null && length > 0) {
				pd.setMax(length);
			}
			File dir = new File(GbbHelpClass.getSDPath() + "/womanForAndroid/download");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, "womanForAndroid" + version + ".apk");
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					if (pd != null) {
						// Progress is the byte count so far, on the same scale as the maximum set
						// from the content length.
						pd.setProgress(total);
					}
				}
				fos.flush();
			} finally {
				fos.close();
				is.close();
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}
}
