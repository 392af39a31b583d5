/*
 * Robolectric tests of the SQLite-backed DAOs: each test builds models, stores them, reads them
 * back and checks which rows updates and deletes touch. Models are filled by reflection, so every
 * column holds a distinct value that can be traced, and deconstruct turns a model that was read
 * back into ContentValues keyed by column name for comparison. The first assertions of the tests
 * rely on the tables being empty when a test starts.
 */
package com.eldera.android.woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.eldera.android.woman.db.FeedDAO;
import com.eldera.android.woman.db.PointDAO;
import com.eldera.android.woman.db.TagDAO;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.IndexListTagModel;
import com.eldera.android.woman.model.PointModel;
import com.eldera.android.woman.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The local cache: each DAO's round trip and its update/delete rules. */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

	/** Columns in the order of the model constructors the DAOs call. */
	private static final String[] USER = { "id", "avatar", "email", "username", "nickname", "created_at", "followers_total",
			"following_total", "feed_total", "city", "relationship", "point", "checkin", "gbb_bg", "like_feeds_total",
			"feed_likers_total", "tagsString", "birthday", "interest_tags_name", "checked", "comment_feeds_total", "phone",
			"bonus", "has_payment_password", "invite_code", "inviter_id", "today_point" };
	/**
	 * Both arrays hold 27 names and must follow the constructor's parameter order; a swap puts a
	 * value under the wrong column, and assertEveryColumn then names that column.
	 */
	private static final String[] FEED = { "tag_id", "id", "user_id", "content", "images", "created_at", "updated_at",
			"nickname", "avatar", "commentNum", "likeNum", "shareNum", "relationship", "type", "imageNum", "is_activity",
			"votes_times", "voted", "isLikes", "is_anonymous", "title", "ischecked", "tagName", "tagId", "property", "bonus", "shared" };

	/**
	 * Robolectric gives each test its own application, so the DAOs here start against empty
	 * tables.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** A model whose every field holds its column name plus suffix, made with the constructor the DAO reads rows into. */
	private static <T> T make(Class<T> type, String[] columns, String suffix) throws Exception {
		// getConstructor needs a public constructor that takes exactly columns.length Strings;
		// with suffix 1, USER gives id1, avatar1 and so on.
		Class<?>[] types = new Class<?>[columns.length];
		Arrays.fill(types, String.class);
		Object[] values = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			values[i] = columns[i] + suffix;
		}
		return type.getConstructor(types).newInstance(values);
	}

	private static void assertEveryColumn(ContentValues row, String[] columns, String suffix) {
		for (String c : columns) {
			// The column name is the failure message, so a mismatch points straight at the column.
			assertEquals(c, c + suffix, row.getAsString(c));
		}
	}

	@Test
	public void userRoundTripAndLastRowWins() throws Exception {
		UserDAO dao = new UserDAO(context);
		// An empty table gives null, not an empty model.
		assertNull(dao.findByAll());
		assertTrue(dao.addModel(make(User.class, USER, "1")));
		assertEveryColumn(dao.deconstruct(dao.findByAll()), USER, "1");

		assertTrue(dao.addModel(make(User.class, USER, "2")));
		// After a second add, findByAll returns the newer user, the one with nickname2.
		assertEquals("nickname2", dao.findByAll().getNickname());
	}

	@Test
	public void userNeedsItsRequiredFields() throws Exception {
		UserDAO dao = new UserDAO(context);
		// With an empty suffix each field equals its column name, so only the null email sets this
		// user apart; the add is refused and nothing is stored.
		User user = make(User.class, USER, "");
		user.setEmail(null);
		assertFalse(dao.addModel(user));
		assertNull(dao.findByAll());
	}

	@Test
	public void userUpdateNeedsARowAndDeletesTakeOneOrAll() throws Exception {
		UserDAO dao = new UserDAO(context);
		User user = make(User.class, USER, "1");
		// An update on an empty table returns false and inserts nothing.
		assertFalse(dao.updateUser(user));

		dao.addModel(user);
		user.setPoint("120");
		assertTrue(dao.updateUser(user));
		assertEquals("120", dao.findByAll().getPoint());

		dao.addModel(make(User.class, USER, "2"));
		// Deleting by id removes only that row and leaves id1; the delete with no arguments
		// empties the table.
		assertTrue(dao.deleteModel("id2"));
		assertEquals("id1", dao.findByAll().getId());
		assertTrue(dao.deleteModel());
		assertNull(dao.findByAll());
	}

	@Test
	public void feedRoundTripPerTag() throws Exception {
		FeedDAO dao = new FeedDAO(context);
		Feed feed = make(Feed.class, FEED, "1");
		feed.setTag_id("7");
		assertTrue(dao.addModel(feed));
		// The lookup goes by the tag_id column: tagId1, the value in the tagId column, finds
		// nothing, while the tag_id value 7 finds the row.
		assertTrue(dao.findByAll("tagId1").isEmpty());
		ArrayList<Feed> cached = dao.findByAll("7");
		assertEquals(1, cached.size());
		ContentValues row = dao.deconstruct(cached.get(0));
		assertEquals("7", row.getAsString("tag_id"));
		// tag_id is set back to its made value so that the loop can check all 27 columns at once.
		row.put("tag_id", "tag_id1");
		assertEveryColumn(row, FEED, "1");

		// A feed without an id is refused.
		feed.setId(null);
		assertFalse(dao.addModel(feed));
	}

	@Test
	public void feedUpdateAndDeleteMatchTagAndId() throws Exception {
		FeedDAO dao = new FeedDAO(context);
		Feed a = make(Feed.class, FEED, "a");
		Feed b = make(Feed.class, FEED, "b");
		// Both feeds now share tag_ida but keep their ids, ida and idb.
		b.setTag_id("tag_ida");
		dao.addModel(a);
		dao.addModel(b);

		a.setLikeNum("9");
		// The update matches on tag and id, so b keeps likeNumb; reads come back in insertion
		// order, with a first.
		assertTrue(dao.updateModel(a));
		assertEquals("9", dao.findByAll("tag_ida").get(0).getLikeNum());
		assertEquals("likeNumb", dao.findByAll("tag_ida").get(1).getLikeNum());
		a.setTag_id("other");
		// With a changed tag no row matches, so the update returns false and creates no row under
		// other.
		assertFalse(dao.updateModel(a));
		assertTrue(dao.findByAll("other").isEmpty());

		// The two-argument delete removes one feed; the one-argument form removes every feed of
		// the tag.
		assertTrue(dao.deleteModel("tag_ida", "ida"));
		assertEquals("idb", dao.findByAll("tag_ida").get(0).getId());
		assertEquals(1, dao.findByAll("tag_ida").size());
		assertTrue(dao.deleteModel("tag_ida"));
		assertTrue(dao.findByAll("tag_ida").isEmpty());
	}

	@Test
	public void tagCacheRoundTripUpdateAndDeleteByTag() {
		TagDAO dao = new TagDAO(context);
		// The constructor order is tag_id, id, name, image, type, as the first read-back shows.
		dao.addModel(new IndexListTagModel("5", "11", "育儿", "a.png", "1"));
		dao.addModel(new IndexListTagModel("5", "12", "美食", "b.png", "2"));
		dao.addModel(new IndexListTagModel("6", "13", "旅行", "c.png", "1"));
		IndexListTagModel first = dao.findByAll("5").get(0);
		assertEquals(Arrays.asList("5", "11", "育儿", "a.png", "1"),
				Arrays.asList(first.getTag_id(), first.getId(), first.getName(), first.getImage(), first.getType()));

		// The update matches tag 5 and id 12 only; an unknown id 14 returns false, and tag 6 is
		// left alone.
		assertTrue(dao.updateModel(new IndexListTagModel("5", "12", "健康", "d.png", "3")));
		assertEquals("育儿", dao.findByAll("5").get(0).getName());
		assertEquals("健康", dao.findByAll("5").get(1).getName());
		assertFalse(dao.updateModel(new IndexListTagModel("5", "14", "健康", "d.png", "3")));
		assertEquals("旅行", dao.findByAll("6").get(0).getName());

		assertTrue(dao.deleteModel("5"));
		assertTrue(dao.findByAll("5").isEmpty());
		assertEquals(1, dao.findByAll("6").size());
	}

	@Test
	public void pointRecordsMatchOnTaskAndUser() {
		PointDAO dao = new PointDAO(context);
		// Two comment records for uid 1, one for uid 2, and one other task for uid 1.
		dao.addModel(new PointModel("comment", "2024-03-01", "1", "1", "2024-03-01"));
		dao.addModel(new PointModel("comment", "2024-03-02", "2", "1", "2024-03-01"));
		dao.addModel(new PointModel("comment", "2024-03-02", "3", "2", "2024-03-02"));
		dao.addModel(new PointModel("publish_photo", "2024-03-02", "1", "1", "2024-03-02"));

		// Of the two matching rows, the one added later is returned, and both are kept, since
		// findByAll still counts three rows for uid 1.
		PointModel found = dao.findByClassId("comment", "1");
		assertEquals(Arrays.asList("comment", "2024-03-02", "2", "1", "2024-03-01"),
				Arrays.asList(found.getBs(), found.getTime(), found.getNum(), found.getUid(), found.getOne_day_time()));
		assertNull(dao.findByClassId("publish_photo", "2"));
		assertEquals(3, dao.findByAll("1").size());

		// The update goes by task and uid, so uid 2's record keeps num 3.
		assertTrue(dao.updateModel(new PointModel("comment", "2024-03-03", "1", "1", "2024-03-03")));
		assertEquals("1", dao.findByClassId("comment", "1").getNum());
		assertEquals("3", dao.findByClassId("comment", "2").getNum());

		// The delete removes every comment row for uid 1, which leaves only that user's other
		// task.
		assertTrue(dao.deleteModel("comment", "1"));
		assertNull(dao.findByClassId("comment", "1"));
		assertEquals(1, dao.findByAll("1").size());
		assertEquals("3", dao.findByClassId("comment", "2").getNum());
	}
}
