/*
 * Part of the stand-in for the app's API server (see ApiServer): the server's in-memory state,
 * loaded at start from its own data file (apiserver/data.json on the class path). Every record is
 * a plain object with public fields so a test can read what the server now holds; the rules that
 * change the state live in ApiServer's handlers.
 */
package apiserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Builds the server's state once: load reads data.json from the class path, parses it with Json,
 * and fill copies each section into the typed record lists. Missing keys get defaults through str,
 * num, list and strings, and money text is turned into cents. Tag follows and unread counts are
 * filled only after tags and users, because they look those records up by id. Ids made later by
 * newId start at 1001.
 */
public class Store {

	public static class User {
		public String id, account, password, email, nickname, avatar, bg, city, birthday, phone;
		public String tagsName, interestTagsName, checked, inviteCode, inviterId, createdAt;
		/** null while no payment password is set */
		public String paymentPassword;
		public int point, todayPoint;
		public String todayDate = "";
		/** balance in cents */
		public long bonusCents;
		public boolean checkin;
		public String bdid = "";
		public int unreadLikes, unreadComments, unreadFollows;
	}

	public static class Category {
		public String id, name;
	}

	public static class Tag {
		public String id, name, parentId, type, gbbBg, cover, icon, content, creatorId;
		public int property;
		public String activityStartAt, activityStopAt;
		public List<String> managers = new ArrayList<String>();
		public List<String> relationTags = new ArrayList<String>();
		/** follower uid -> time followed */
		public Map<String, String> followers = new LinkedHashMap<String, String>();
		/** uid -> time the user last opened the tag's list (for unread_total) */
		public Map<String, String> seen = new HashMap<String, String>();
	}

	public static class Feed {
		public String id, userId, title, content, type, categoryId, anonymous, createdAt, updatedAt;
		public List<String> images = new ArrayList<String>();
		public List<String> tagIds = new ArrayList<String>();
		public long bonusCents;
		public boolean featured;
		public int shareTimes, showTimes;
		public Set<String> sharedBy = new LinkedHashSet<String>();
	}

	public static class Like {
		public String id, feedId, userId, createdAt;
	}

	public static class Comment {
		public String id, feedId, userId, parentId, friendId, content, images, createdAt;
		/** "" for everyone; else a private reply seen only by its writer, this user and the feed's author */
		public String visibleUid = "";
	}

	public static class Banner {
		public String title, url, image, order, place;
	}

	public static class Carousel {
		public String tagId, title, image;
	}

	public static class Product {
		public String id, status, name, cover, price, content, createdAt, updatedAt;
		public int point;
	}

	public static class MoneyRecord {
		public String id, userId, type, explain, status, createdAt, objId, objType;
		public long valueCents, balanceCents;
	}

	/** A report, feedback, tag application or product exchange: who sent it and what. */
	public static class Submission {
		public String kind, userId;
		public Map<String, String> fields = new LinkedHashMap<String, String>();
	}

	public final List<User> users = new ArrayList<User>();
	/** follower uid -> (followed uid -> time) */
	public final Map<String, Map<String, String>> following = new LinkedHashMap<String, Map<String, String>>();
	public final List<Category> categories = new ArrayList<Category>();
	public final List<Tag> tags = new ArrayList<Tag>();
	public final List<Feed> feeds = new ArrayList<Feed>();
	public final List<Like> likes = new ArrayList<Like>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Banner> banners = new ArrayList<Banner>();
	public final List<Carousel> carousel = new ArrayList<Carousel>();
	public final List<Product> products = new ArrayList<Product>();
	public final List<MoneyRecord> moneyRecords = new ArrayList<MoneyRecord>();
	public final List<Submission> submissions = new ArrayList<Submission>();
	/** stored files by path ("attachments/x.png") */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public String appVersion, appDescription, appFile, webPage;

	private int nextId = 1000;

	String newId() {
		return String.valueOf(++nextId);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String money(long cents) {
		String sign = cents < 0 ? "-" : "";
		long a = Math.abs(cents);
		return sign + (a / 100) + "." + String.format("%02d", a % 100);
	}

	/** "12.5" or "12.50" -> 1250; throws NumberFormatException on bad text */
	static long cents(String s) {
		return new java.math.BigDecimal(s.trim()).movePointRight(2).longValueExact();
	}

	// ------------------------------------------------------------------ look-ups

	public User user(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	public Tag tag(String id) {
		for (Tag t : tags) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	public Tag tagByName(String name) {
		for (Tag t : tags) {
			if (t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}

	public Feed feed(String id) {
		for (Feed f : feeds) {
			if (f.id.equals(id)) {
				return f;
			}
		}
		return null;
	}

	public Product product(String id) {
		for (Product p : products) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	public boolean follows(String from, String to) {
		Map<String, String> m = following.get(from);
		return m != null && m.containsKey(to);
	}

	public Like like(String feedId, String userId) {
		for (Like l : likes) {
			if (l.feedId.equals(feedId) && l.userId.equals(userId)) {
				return l;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ loading

	static Store load() {
		try (InputStream in = Store.class.getResourceAsStream("data.json")) {
			if (in == null) {
				throw new IllegalStateException("apiserver/data.json not on the class path");
			}
			Store s = new Store();
			s.fill((Map<?, ?>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String str(Map<?, ?> m, String k, String dflt) {
		Object v = m.get(k);
		return v == null ? dflt : String.valueOf(v);
	}

	private static int num(Map<?, ?> m, String k) {
		Object v = m.get(k);
		return v == null ? 0 : ((Number) v).intValue();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<?, ?>> list(Map<?, ?> m, String k) {
		Object v = m.get(k);
		return v == null ? new ArrayList<Map<?, ?>>() : (List<Map<?, ?>>) v;
	}

	@SuppressWarnings("unchecked")
	private static List<String> strings(Map<?, ?> m, String k) {
		List<String> out = new ArrayList<String>();
		Object v = m.get(k);
		if (v != null) {
			for (Object o : (List<Object>) v) {
				out.add(String.valueOf(o));
			}
		}
		return out;
	}

	/** A size x size PNG image of one colour given as "#RRGGBB". */
	static byte[] solidPng(String colour, int size) {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(colour.replace("#", ""), 16);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private void fill(Map<?, ?> d) {
		for (Map.Entry<String, Object> e : ((Map<String, Object>) d.get("images")).entrySet()) {
			files.put(e.getKey(), solidPng((String) e.getValue(), 16));
		}
		for (Map<?, ?> m : list(d, "users")) {
			User u = new User();
			u.id = str(m, "id", null);
			u.account = str(m, "account", "");
			u.password = str(m, "password", "");
			u.email = str(m, "email", "");
			u.nickname = str(m, "nickname", "");
			u.avatar = str(m, "avatar", "");
			u.bg = str(m, "bg", "");
			u.city = str(m, "city", "");
			u.birthday = str(m, "birthday", "");
			u.phone = str(m, "phone", "");
			u.tagsName = str(m, "tags_name", "");
			u.interestTagsName = str(m, "interest_tags_name", "");
			u.checked = str(m, "checked", "0");
			u.point = num(m, "point");
			u.bonusCents = cents(str(m, "bonus", "0"));
			u.inviteCode = str(m, "invite_code", "");
			u.inviterId = str(m, "inviter_id", "0");
			u.paymentPassword = str(m, "payment_password", null);
			u.createdAt = str(m, "created_at", now());
			u.checkin = "true".equals(str(m, "checkin", "false"));
			users.add(u);
		}
		for (Object o : (List<Object>) d.get("follows")) {
			List<Object> pair = (List<Object>) o;
			addFollow(String.valueOf(pair.get(0)), String.valueOf(pair.get(1)), "2015-01-01 00:00:00");
		}
		for (Map<?, ?> m : list(d, "categories")) {
			Category c = new Category();
			c.id = str(m, "id", null);
			c.name = str(m, "name", "");
			categories.add(c);
		}
		for (Map<?, ?> m : list(d, "tags")) {
			Tag t = new Tag();
			t.id = str(m, "id", null);
			t.name = str(m, "name", "");
			t.parentId = str(m, "parent_id", "0");
			t.type = str(m, "type", "2");
			t.property = num(m, "property");
			t.gbbBg = str(m, "gbb_bg", "");
			t.cover = str(m, "cover", "");
			t.icon = str(m, "icon", "");
			t.content = str(m, "content", "");
			t.creatorId = str(m, "creator_id", "6");
			t.managers = strings(m, "managers");
			t.relationTags = strings(m, "relation_tags");
			t.activityStartAt = str(m, "activity_start_at", null);
			t.activityStopAt = str(m, "activity_stop_at", null);
			tags.add(t);
		}
		for (Object o : (List<Object>) d.get("tag_follows")) {
			List<Object> pair = (List<Object>) o;
			tag(String.valueOf(pair.get(1))).followers.put(String.valueOf(pair.get(0)), "2015-01-01 00:00:00");
		}
		for (Map<?, ?> m : list(d, "feeds")) {
			Feed f = new Feed();
			f.id = str(m, "id", null);
			f.userId = str(m, "user_id", null);
			f.title = str(m, "title", "");
			f.content = str(m, "content", "");
			f.images = strings(m, "images");
			f.type = str(m, "type", "feed");
			f.categoryId = str(m, "category_id", "0");
			f.tagIds = strings(m, "tag_ids");
			f.anonymous = str(m, "anonymous", "0");
			f.bonusCents = cents(str(m, "bonus", "0"));
			f.featured = Boolean.TRUE.equals(m.get("featured"));
			f.createdAt = str(m, "created_at", now());
			f.updatedAt = f.createdAt;
			f.shareTimes = num(m, "share_times");
			feeds.add(f);
		}
		for (Map<?, ?> m : list(d, "likes")) {
			Like l = new Like();
			l.id = newId();
			l.feedId = str(m, "feed_id", null);
			l.userId = str(m, "user_id", null);
			l.createdAt = str(m, "created_at", now());
			likes.add(l);
		}
		for (Map<?, ?> m : list(d, "comments")) {
			Comment c = new Comment();
			c.id = str(m, "id", null);
			c.feedId = str(m, "feed_id", null);
			c.userId = str(m, "user_id", null);
			c.parentId = str(m, "parent_id", "0");
			c.friendId = str(m, "friend_id", "0");
			c.content = str(m, "content", "");
			c.images = str(m, "images", "");
			c.visibleUid = str(m, "visible_uid", "");
			c.createdAt = str(m, "created_at", now());
			comments.add(c);
		}
		Map<String, Object> unread = (Map<String, Object>) d.get("unread");
		if (unread != null) {
			for (Map.Entry<String, Object> e : unread.entrySet()) {
				Map<?, ?> m = (Map<?, ?>) e.getValue();
				User u = user(e.getKey());
				u.unreadLikes = num(m, "like");
				u.unreadComments = num(m, "comment");
				u.unreadFollows = num(m, "follow");
			}
		}
		for (Map<?, ?> m : list(d, "banners")) {
			Banner b = new Banner();
			b.title = str(m, "title", "");
			b.url = str(m, "url", "");
			b.image = str(m, "image", "");
			b.order = str(m, "order", "");
			b.place = str(m, "place", "");
			banners.add(b);
		}
		for (Map<?, ?> m : list(d, "activites")) {
			Carousel c = new Carousel();
			c.tagId = str(m, "tag_id", "");
			c.title = str(m, "title", "");
			c.image = str(m, "image", "");
			carousel.add(c);
		}
		for (Map<?, ?> m : list(d, "products")) {
			Product p = new Product();
			p.id = str(m, "id", null);
			p.status = str(m, "status", "1");
			p.name = str(m, "name", "");
			p.cover = str(m, "cover", "");
			p.point = num(m, "point");
			p.price = str(m, "price", "0.00");
			p.content = str(m, "content", "");
			p.createdAt = str(m, "created_at", now());
			p.updatedAt = p.createdAt;
			products.add(p);
		}
		for (Map<?, ?> m : list(d, "money_records")) {
			MoneyRecord r = new MoneyRecord();
			r.id = str(m, "id", null);
			r.userId = str(m, "user_id", null);
			r.type = str(m, "type", "");
			r.explain = str(m, "explain", "");
			r.valueCents = cents(str(m, "value", "0"));
			r.balanceCents = cents(str(m, "balance", "0"));
			r.status = str(m, "status", "1");
			r.createdAt = str(m, "created_at", now());
			r.objId = str(m, "obj_id", "0");
			r.objType = str(m, "obj_type", "");
			moneyRecords.add(r);
		}
		Map<?, ?> app = (Map<?, ?>) d.get("app");
		appVersion = str(app, "version", "1.0");
		appDescription = str(app, "description", "");
		appFile = str(app, "file", "download/app.apk");
		// The download is a small stored file standing in for the package.
		files.put(appFile, ("update package " + appVersion).getBytes(StandardCharsets.UTF_8));
		webPage = str(d, "web_page", "web/activity.html");
	}

	void addFollow(String from, String to, String time) {
		Map<String, String> m = following.get(from);
		if (m == null) {
			m = new LinkedHashMap<String, String>();
			following.put(from, m);
		}
		m.put(to, time);
	}
}
