package com.eldera.android.woman.help;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * 修改个人资料: 资料和头像以 multipart/form-data 提交到 account/update
 */
public class UploadEditInfoUtil {

	private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
	private static final String BOUNDARY = "----EditInfoFormBoundary8Kd2mQp4Zx";
	private static final String LINE_END = "\r\n";

	/**
	 * 修改资料. 只提交不为空的项: path 为空时只改文字资料, 只有 path 时只换头像.
	 * 在后台线程调用, 返回服务器的 json ({"error":"0","user":{...}}); 网络失败时返回 error 非 0 的 json.
	 */
	public static String uploadPicture(String uid, String path, String cityName, String nick_name,
			String birthday, String tagString, String interestString, String phoneString) {
		return upload(uid, path, "avatar", cityName, nick_name, birthday, tagString, interestString, phoneString);
	}

	/**
	 * 只换个人主页背景图 (文件项 gbb_bg). 在后台线程调用, 返回同 uploadPicture.
	 */
	public static String uploadBackground(String uid, String path) {
		return upload(uid, path, "gbb_bg", "", "", "", "", "", "");
	}

	private static String upload(String uid, String path, String fileField, String cityName, String nick_name,
			String birthday, String tagString, String interestString, String phoneString) {
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			writeField(body, "nickname", nick_name);
			writeField(body, "city_name", cityName);
			writeField(body, "birthday", birthday);
			writeField(body, "tags_name", tagString);
			writeField(body, "interest_tags_name", interestString);
			writeField(body, "phone", phoneString);
			if (path != null && !path.equals("")) {
				writeFile(body, fileField, new File(path));
			}
			body.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			byte[] data = body.toByteArray();

			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String sign = "account/update" + "time=" + time + "&uid=" + uid + SIGN_SECRET;
			String url = AnalysisJsonUtil.httpUrl + "/account/update?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time=" + time;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			out.close();
			return readReply(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return failJson("网络不给力!");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void writeField(ByteArrayOutputStream body, String name, String value) throws IOException {
		if (value == null || value.equals("")) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_END);
		sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
		sb.append(LINE_END);
		sb.append(value).append(LINE_END);
		body.write(sb.toString().getBytes("UTF-8"));
	}

	private static void writeFile(ByteArrayOutputStream body, String name, File file) throws IOException {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = "application/octet-stream";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
		sb.append("Content-Type: ").append(type).append(LINE_END);
		sb.append(LINE_END);
		body.write(sb.toString().getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		body.write(LINE_END.getBytes("UTF-8"));
	}

	private static String readReply(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			return failJson("服务器错误:" + code);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		return bos.toString("UTF-8");
	}

	private static String failJson(String message) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("error", "-1");
			jo.put("errorMessage", message);
			return jo.toString();
		} catch (Exception e) {
			return "{\"error\":\"-1\"}";
		}
	}
}
