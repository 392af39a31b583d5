/*
 * Builds a whole multipart/form-data body in memory, then signs and POSTs it with
 * HttpURLConnection for every upload in this package. post writes the text parts through
 * writeField, then the file parts through writeFile, then the closing boundary. It then sends the
 * finished bytes in 8 KB chunks, updating pd, and returns the reply text from readReply. Any
 * exception along the way, including an unreadable file, comes back as failJson's json rather than
 * being thrown.
 */
package com.eldera.android.woman.help;

import android.app.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布动态: 文字和图片以 multipart/form-data 提交到 feed/create; post() sends the other uploads too.
 */
public class UploadFeedImageUtil {

	private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
	/**
	 * Every part starts with "--" plus this value and the body ends with it plus "--". So it must
	 * never appear inside a field value or inside file bytes.
	 */
	private static final String BOUNDARY = "----FormBoundary7MA4YWxkTrZu0gW";
	/**
	 * Multipart headers and delimiters need CRLF line ends; a bare "\n" breaks the framing.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * 上传动态. 在后台线程调用, 返回服务器的 json; 网络失败时返回 error 非 0 的 json.
	 * pd 不为空时按已发送的 KB 数更新进度 (pd 的最大值是 size/1024).
	 */
	public static String upload(List<String> paths, String uid, String content, String tag,
			String anonymous, String title, ProgressDialog pd, int size) {
		return post("feed/create", uid, new String[] { "content", content, "tag_name", tag, "anonymous", anonymous,
				"title", title }, "images", paths, pd);
	}

	/**
	 * The uploads' POST: fields (name, value pairs; null values left out), then each file of paths
	 * under fileField, as multipart/form-data to path, signed for uid. Returns the server's json, or
	 * on a network failure a json whose error is not 0. pd, when given, shows the KB sent.
	 */
	static String post(String path, String uid, String[] fields, String fileField, List<String> paths,
			ProgressDialog pd) {
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// fields holds name, value pairs, so its length must be even. An odd length throws
			// inside the try and ends in the failure json.
			for (int i = 0; i < fields.length; i += 2) {
				writeField(body, fields[i], fields[i + 1]);
			}
			if (paths != null) {
				for (String file : paths) {
					writeFile(body, fileField, new File(file));
				}
			}
			body.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			// Buffering the whole body first gives the exact length needed by
			// setFixedLengthStreamingMode and a known total for the progress count.
			byte[] data = body.toByteArray();

			// One time string goes into both the signed text and the query, so the two always
			// agree.
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// Signed text is path, then "time=T&uid=U", then the secret. For path feed/comment and
			// uid 7 it starts "feed/commenttime=T&uid=7". Its MD5 digest is sent as sign.
			String sign = path + "time=" + time + "&uid=" + uid + SIGN_SECRET;
			String url = AnalysisJsonUtil.httpUrl + "/" + path + "?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time=" + time;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Fixed-length mode sets Content-Length to data.length and streams the bytes without
			// the connection buffering them a second time.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			int sent = 0;
			// Example: 20000 bytes go out as 8192, 8192 and 3616, so progress reads 8, 16 and then
			// 19 (20000/1024 rounded down).
			while (sent < data.length) {
				int n = Math.min(8192, data.length - sent);
				out.write(data, sent, n);
				sent += n;
				if (pd != null) {
					pd.setProgress(sent / 1024);
				}
			}
			out.flush();
			out.close();
			return readReply(conn);
		} catch (Exception e) {
			e.printStackTrace();
			// File, connection and reply errors all land here, so callers only need to check error
			// in the returned json.
			return failJson("网络不给力!");
		} finally {
			// Runs after both success and failure, so the connection is always released once
			// opened.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void writeField(ByteArrayOutputStream body, String name, String value) throws IOException {
		// A null value drops the whole part, which is how callers leave a field out; "" would
		// still send an empty part.
		if (value == null) {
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
		// Guessed from the file extension, so "a.jpg" gives image/jpeg. An unknown extension falls
		// back to application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = "application/octet-stream";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append(LINE_END);
		// Only the bare file name is sent, never the local path.
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
		sb.append("Content-Type: ").append(type).append(LINE_END);
		sb.append(LINE_END);
		body.write(sb.toString().getBytes("UTF-8"));
		// A missing file throws FileNotFoundException here, which makes post return the failure
		// json.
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
		// This CRLF ends the file bytes so the next delimiter starts on its own line.
		body.write(LINE_END.getBytes("UTF-8"));
	}

	private static String readReply(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// For status 400 and above the body comes from the error stream, so the server's error
		// text is still returned as the reply.
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			// getErrorStream can return null when the server sent no body, so the status code is
			// reported instead.
			return failJson("服务器错误:" + code);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		// The reply is decoded as UTF-8 whatever charset the response declares.
		return bos.toString("UTF-8");
	}

	private static String failJson(String message) {
		try {
			JSONObject jo = new JSONObject();
			// error is a string, like the "0" of a successful reply, so callers compare it as
			// text.
			jo.put("error", "-1");
			jo.put("errorMessage", message);
			return jo.toString();
		} catch (Exception e) {
			// JSONObject.put declares JSONException; this literal keeps the same error code,
			// without a message.
			return "{\"error\":\"-1\"}";
		}
	}
}
