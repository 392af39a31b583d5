/*
 * Feeds hand-built JSON to each AnalysisJsonUtil parser to fix which fields are required and which
 * are optional. When a required field is missing, a single-object parser returns null. A list
 * parser either stops at that element or returns null for the whole list. Unreadable text gives
 * null or an empty list, while missing optional fields just stay null. The last test checks the
 * same kind of failure for the adapter HTTP listener.
 */
package com.eldera.android.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldera.android.woman.help.AdapterHttpRequestReturnInterface;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.httpReturnListener.AdapterHttpReturnListener;
import com.eldera.android.woman.model.Comment;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.Record;
import com.eldera.android.woman.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** AnalysisJsonUtil: required fields, optional fields and bad JSON, per parser the jobs read. */
public class JsonRulesTest {

	/**
	 * These arrays list the fields each parser reads. The helpers below fill every one, so a test
	 * can remove a single field and watch the effect.
	 */
	private static final String[] LOGIN_USER = { "id", "email", "username", "nickname", "created_at", "followers_total",
			"following_total", "feed_total", "avatar", "city_name", "point", "birthday", "tags_name", "interest_tags_name",
			"checked", "comment_feeds_total", "phone", "bonus", "invite_code", "inviter_id", "today_point",
			"has_payment_password", "relationship", "checkin", "gbb_bg", "like_feeds_total", "following_tag_total" };
	private static final String[] FEED = { "id", "user_id", "content", "images", "type", "images_total", "created_at",
			"updated_at", "nickname", "avatar", "is_activity", "voted", "votes_times", "liked", "anonymous", "share_times",
			"title", "bonus", "shared", "comments_times", "likes_times", "relationship" };
	private static final String[] FEED_USER = { "id", "email", "username", "nickname", "created_at", "city_name", "point", "checked" };
	private static final String[] TAG = { "id", "name", "type", "property" };
	private static final String[] COMMENT = { "id", "user_id", "parent_id", "friend_id", "friend_nickname", "nickname",
			"content", "created_at", "avatar", "images" };

	/** An object holding each key with the value key + suffix. */
	private static JSONObject obj(String suffix, String... keys) throws Exception {
		// Each field gets the value key plus suffix, which makes every getter's source visible.
		// For example, suffix 1 turns nickname into nickname1.
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, k + suffix);
		}
		return o;
	}

	private static JSONObject feed(String n) throws Exception {
		// Builds a complete feed: its own fields plus a one-tag array and a nested user. All of
		// them share one suffix, so rows from different feeds can be told apart.
		return obj(n, FEED).put("tags", new JSONArray().put(obj(n, TAG))).put("user", obj(n, FEED_USER));
	}

	private static String wrap(String key, Object value) throws Exception {
		return new JSONObject().put(key, value).toString();
	}

	@Test
	public void loginNeedsEveryRequiredFieldAndSkipsMissingOptionalOnes() throws Exception {
		JSONObject u = obj("", LOGIN_USER);
		u.remove("gbb_bg");
		User user = AnalysisJsonUtil.analysisLogin(wrap("user", u));
		assertEquals("nickname", user.getNickname());
		assertEquals("today_point", user.getToday_point());
		assertEquals("checkin", user.getCheckin());
		// This getter returns the following_tag_total value, as the value it yields shows.
		assertEquals("following_tag_total", user.getFeed_likers_total());
		assertNull(user.getGbb_bg());

		// today_point is required: removing it nulls the whole user. Non-JSON text also gives
		// null.
		u.remove("today_point");
		assertNull(AnalysisJsonUtil.analysisLogin(wrap("user", u)));
		assertNull(AnalysisJsonUtil.analysisLogin("<html>502</html>"));
	}

	@Test
	public void feedListKeepsFeedsBeforeTheFirstIncompleteOne() throws Exception {
		JSONObject first = feed("1");
		// shared is optional, so the first feed survives. The second feed lacks its user, which
		// ends parsing there, so the complete third feed is never returned.
		first.remove("shared");
		JSONObject second = feed("2");
		second.remove("user");
		ArrayList<Feed> feeds = AnalysisJsonUtil.analysisFeeds(wrap("data", new JSONArray().put(first).put(second).put(feed("3"))));
		assertEquals(1, feeds.size());
		assertEquals("id1", feeds.get(0).getId());
		assertNull(feeds.get(0).getShared());
		assertEquals("likes_times1", feeds.get(0).getLikeNum());
		assertEquals("name1", feeds.get(0).getTags().get(0).getName());
		assertEquals("nickname1", feeds.get(0).getUser().getNickname());

		// Truncated JSON gives an empty list rather than null.
		assertTrue(AnalysisJsonUtil.analysisFeeds("{\"data\":").isEmpty());
	}

	@Test
	public void feedDetailIsWholeOrNull() throws Exception {
		JSONObject f = feed("").put("likes", new JSONArray().put(obj("", "id", "nickname", "avatar")));
		Feed feed = AnalysisJsonUtil.analysisCommentFeed(wrap("feed", f));
		assertEquals("nickname", feed.getUser().getNickname());
		// FEED has no checked field, so this value comes from the nested user object.
		assertEquals("checked", feed.getIschecked());
		assertEquals("comments_times", feed.getCommentNum());

		// Here shared is required: unlike the list parser, the detail parser returns null without
		// it.
		f.remove("shared");
		assertNull(AnalysisJsonUtil.analysisCommentFeed(wrap("feed", f)));
	}

	@Test
	public void commentListStopsAtACommentWithoutChilds() throws Exception {
		// The first comment has one reply, the second has no childs key, and the third has an
		// empty childs list. Parsing stops at the second, so the third is dropped even though it
		// is well formed.
		JSONObject c1 = obj("1", COMMENT).put("childs", new JSONObject().put("data", new JSONArray().put(obj("r", COMMENT))));
		JSONObject c2 = obj("2", COMMENT);
		JSONObject c3 = obj("3", COMMENT).put("childs", new JSONObject().put("data", new JSONArray()));
		String json = wrap("comments", new JSONObject().put("data", new JSONArray().put(c1).put(c2).put(c3)));
		ArrayList<Comment> comments = AnalysisJsonUtil.analysisCommentList(json);
		assertEquals(1, comments.size());
		assertEquals("contentr", comments.get(0).getComments().get(0).getContent());
	}

	@Test
	public void followListIsNullWhenARequiredFieldIsMissing() throws Exception {
		String[] keys = { "id", "email", "username", "nickname", "created_at", "followers_total", "following_total",
				"feed_total", "avatar", "city_name", "relationship", "point", "checked" };
		JSONObject a = obj("a", keys);
		ArrayList<User> users = AnalysisJsonUtil.analysisGzList(wrap("data", new JSONArray().put(a)));
		assertEquals("relationshipa", users.get(0).getRelationship());
		assertNull(users.get(0).getGbb_bg());

		JSONObject b = obj("b", keys);
		b.remove("relationship");
		// One incomplete user nulls the whole list, even though the first user is complete.
		assertNull(AnalysisJsonUtil.analysisGzList(wrap("data", new JSONArray().put(a).put(b))));
	}

	@Test
	public void moneyRecordsNeedObjAndNameAnUntitledOneAsInviteBonus() throws Exception {
		String[] keys = { "id", "user_id", "type", "explain", "value", "balance", "status", "created_at", "month", "obj_id", "obj_type" };
		// An empty obj is enough. With no title inside it, the record is labelled as an invite
		// bonus.
		JSONObject r = obj("", keys).put("obj", new JSONObject());
		ArrayList<Record> records = AnalysisJsonUtil.analysisRecordsList(wrap("data", new JSONArray().put(r)));
		assertEquals("邀请奖励", records.get(0).getObj_title());

		r.remove("obj");
		// Without obj the whole list is null.
		assertNull(AnalysisJsonUtil.analysisRecordsList(wrap("data", new JSONArray().put(r))));
	}

	@Test
	public void updateInfoIsNullWithoutUrl() throws Exception {
		// version and description are read as given, but without url no update info is returned at
		// all.
		assertEquals("2.6.0", AnalysisJsonUtil.analysisUpdate(obj("", "description", "url").put("version", "2.6.0")).getVersion());
		assertNull(AnalysisJsonUtil.analysisUpdate(obj("", "version", "description")));
	}

	@Test
	public void adapterListenerFailsOnAnUnreadableAnswer() {
		ArrayList<String> calls = new ArrayList<String>();
		// Records each callback, complete as a marker and fail with the text it receives, to show
		// which path each answer takes.
		AdapterHttpReturnListener listener = new AdapterHttpReturnListener(new AdapterHttpRequestReturnInterface() {
			public void complete(String json) {
				calls.add("complete");
			}

			public void fail(String result) {
				calls.add(result);
			}
		});
		// Neither an HTML error page nor JSON carrying an error key reaches complete. Both go to
		// fail with the raw answer unchanged.
		listener.onResponse("<html>502</html>");
		listener.onResponse("{\"error\":\"1\"}");
		assertEquals(Arrays.asList("<html>502</html>", "{\"error\":\"1\"}"), calls);
	}
}
