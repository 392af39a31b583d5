/*
 * Maps a comment's form fields onto UploadFeedImageUtil.post, which builds, signs and sends the
 * request.
 */
package com.eldera.android.woman.help;

import java.util.List;

/**
 * 发布评论/回复: 内容和一张图片以 multipart/form-data 提交到 feed/comment
 */
public class UploadCommentImageUtil {

	/**
	 * 上传评论. comment_id 为空时评论动态本身, 否则回复这条评论; visible_uid 不为空时仅该用户可见.
	 * 只上传第一张选中的图片. 在后台线程调用, 返回服务器的 json; 网络失败时返回 error 非 0 的 json.
	 */
	public static String uploadPicture(List<String> images, String comment_id, String content,
			String feed_id, String uid, String visible_uid) {
		// Only the first path is passed on, and an empty or null list sends no file part. A null
		// comment_id or visible_uid is left out of the request, not sent empty.
		return UploadFeedImageUtil.post("feed/comment", uid, new String[] { "feed_id", feed_id, "comment_id",
				comment_id, "content", content, "visible_uid", visible_uid }, "image",
				images != null && images.size() > 0 ? images.subList(0, 1) : null, null);
	}
}
