/*
 * Sends profile edits through UploadFeedImageUtil.post. uploadPicture sends the text fields with
 * the file under "avatar", and uploadBackground sends only a file under "gbb_bg".
 */
package com.eldera.android.woman.help;

import java.util.Collections;

/**
 * 修改个人资料: 资料和头像以 multipart/form-data 提交到 account/update
 */
public class UploadEditInfoUtil {

	/**
	 * 修改资料. 只提交不为空的项: path 为空时只改文字资料, 只有 path 时只换头像.
	 * 在后台线程调用, 返回服务器的 json ({"error":"0","user":{...}}); 网络失败时返回 error 非 0 的 json.
	 */
	public static String uploadPicture(String uid, String path, String cityName, String nick_name,
			String birthday, String tagString, String interestString, String phoneString) {
		String[] fields = { "nickname", nick_name, "city_name", cityName, "birthday", birthday, "tags_name",
				tagString, "interest_tags_name", interestString, "phone", phoneString };
		// Only odd indexes hold values. Turning "" into null makes post leave that field out: with
		// nick_name "" and phoneString "123", only phone is sent among these.
		for (int i = 1; i < fields.length; i += 2) {
			if ("".equals(fields[i])) {
				fields[i] = null;
			}
		}
		return upload(uid, path, "avatar", fields);
	}

	/**
	 * 只换个人主页背景图 (文件项 gbb_bg). 在后台线程调用, 返回同 uploadPicture.
	 */
	public static String uploadBackground(String uid, String path) {
		// An empty array sends no text fields, so the request carries only the file part.
		return upload(uid, path, "gbb_bg", new String[0]);
	}

	private static String upload(String uid, String path, String fileField, String[] fields) {
		// A null or empty path sends no file part; otherwise that one path goes under fileField.
		return UploadFeedImageUtil.post("account/update", uid, fields, fileField,
				path == null || path.equals("") ? null : Collections.singletonList(path), null);
	}
}
