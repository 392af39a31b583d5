/*
 * Stand-in for the app's API server, which can't be had here. It binds 127.0.0.1 on a given port
 * (0: a free one), keeps its state in memory (Store, started from apiserver/data.json), and
 * answers the paths the app calls with JSON in the shapes AnalysisJsonUtil and the screens read,
 * computed from that state; writes (like, follow, comment, report, post, upload, point, charge,
 * password change, invite code, feedback, tag follow/apply, profile update, exchange) change it.
 * It serves the images and files it stores, and a small HTML page for WebViewActivity.
 * Request signatures are not checked; the user is taken from the uid parameter.
 * Plain Java 17: com.sun.net.httpserver and its own small JSON class (Json).
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

	private static final int PAGE_SIZE = 10;

	private final HttpServer http;
	private final ExecutorService pool;
	private volatile Store store;
	private final String base;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private ApiServer(HttpServer http, ExecutorService pool, Store store) {
		this.http = http;
		this.pool = pool;
		this.store = store;
		this.base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port), with the state from data.json. */
	public static ApiServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "apiserver");
				t.setDaemon(true);
				return t;
			});
			ApiServer s = new ApiServer(http, pool, Store.load());
			http.createContext("/", s::handle);
			http.setExecutor(pool);
			http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the API server stand-in", e);
		}
	}

	/** e.g. "http://127.0.0.1:18080" */
	public String url() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Puts the state back to data.json's and forgets the requests: each test starts from it. */
	public void reset() {
		store = Store.load();
		requests.clear();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		ApiServer s = start(port);
		System.out.println("API server stand-in at " + s.url());
	}

	// ------------------------------------------------------------------ read access for tests

	/**
	 * The live state. Answers change it on the server's threads; read it after the app has
	 * received its answer, or inside synchronized (state()) for a consistent view.
	 */
	public Store state() {
		return store;
	}

	/** Paths (with their query) received so far, in order. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public Store.User user(String id) {
		synchronized (store) {
			return store.user(id);
		}
	}

	public Store.User userByAccount(String account) {
		synchronized (store) {
			for (Store.User u : store.users) {
				if (u.account.equals(account)) {
					return u;
				}
			}
			return null;
		}
	}

	public Store.Feed feed(String id) {
		synchronized (store) {
			return store.feed(id);
		}
	}

	public Store.Tag tag(String id) {
		synchronized (store) {
			return store.tag(id);
		}
	}

	public boolean follows(String fromUid, String toUid) {
		synchronized (store) {
			return store.follows(fromUid, toUid);
		}
	}

	public boolean followsTag(String uid, String tagId) {
		synchronized (store) {
			Store.Tag t = store.tag(tagId);
			return t != null && t.followers.containsKey(uid);
		}
	}

	public boolean likes(String uid, String feedId) {
		synchronized (store) {
			return store.like(feedId, uid) != null;
		}
	}

	public int likeCount(String feedId) {
		synchronized (store) {
			return likesOf(feedId).size();
		}
	}

	public List<Store.Comment> comments(String feedId) {
		synchronized (store) {
			List<Store.Comment> out = new ArrayList<Store.Comment>();
			for (Store.Comment c : store.comments) {
				if (c.feedId.equals(feedId)) {
					out.add(c);
				}
			}
			return out;
		}
	}

	public List<Store.MoneyRecord> moneyRecords(String uid) {
		synchronized (store) {
			List<Store.MoneyRecord> out = new ArrayList<Store.MoneyRecord>();
			for (Store.MoneyRecord r : store.moneyRecords) {
				if (r.userId.equals(uid)) {
					out.add(r);
				}
			}
			return out;
		}
	}

	/** kind: "report", "feedback", "tag_apply", "exchange" */
	public List<Store.Submission> submissions(String kind) {
		synchronized (store) {
			List<Store.Submission> out = new ArrayList<Store.Submission>();
			for (Store.Submission s : store.submissions) {
				if (s.kind.equals(kind)) {
					out.add(s);
				}
			}
			return out;
		}
	}

	// ------------------------------------------------------------------ HTTP

	/** One request: its normalised path, its parameters and any uploaded files. */
	static class Req {
		String path;
		final Map<String, String> p = new LinkedHashMap<String, String>();
		final List<Upload> files = new ArrayList<Upload>();

		String get(String k) {
			return p.get(k);
		}

		String get(String k, String dflt) {
			String v = p.get(k);
			return v == null ? dflt : v;
		}

		int page() {
			try {
				return Math.max(1, Integer.parseInt(get("page", "1").trim()));
			} catch (NumberFormatException e) {
				return 1;
			}
		}

		int limit() {
			try {
				return Math.max(1, Integer.parseInt(get("limit", String.valueOf(PAGE_SIZE)).trim()));
			} catch (NumberFormatException e) {
				return PAGE_SIZE;
			}
		}
	}

	static class Upload {
		String field, filename;
		byte[] data;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			java.net.URI uri = ex.getRequestURI();
			String path = uri.getRawPath() == null ? "" : uri.getRawPath();
			if (uri.getScheme() == null && uri.getRawAuthority() != null) {
				// "//feed/like" parses as authority "feed" and path "/like"
				path = "/" + uri.getRawAuthority() + path;
			}
			path = path.replaceAll("/{2,}", "/");
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			while (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			path = decode(path);
			String query = ex.getRequestURI().getRawQuery();
			requests.add(path + (query == null ? "" : "?" + query));

			if (path.startsWith("attachments/") || path.startsWith("thumb/") || path.startsWith("download/")
					|| path.equals(store.webPage)) {
				serveFile(ex, path);
				return;
			}

			Req req = new Req();
			req.path = path;
			parseQuery(query, req.p);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				byte[] body = readAll(ex.getRequestBody());
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
					parseMultipart(body, ct, req);
				} else {
					parseQuery(new String(body, StandardCharsets.UTF_8), req.p);
				}
			}
			Object reply;
			int status = 200;
			synchronized (store) {
				reply = route(req);
			}
			if (reply == null) {
				status = 404;
				reply = fail("接口不存在");
			}
			send(ex, status, "application/json; charset=utf-8",
					Json.write(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					Json.write(fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			// Some callers send text that is not URL-encoded; keep it as sent.
			return s;
		}
	}

	private static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String part : q.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void parseMultipart(byte[] body, String contentType, Req req) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				boundary = part.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, crlf2, start);
			if (headEnd < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int next = indexOf(body, delim, dataStart);
			if (next < 0) {
				break;
			}
			int dataEnd = next - 2; // the CRLF before the delimiter
			if (dataEnd < dataStart) {
				dataEnd = dataStart;
			}
			String name = null, filename = null;
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition")) {
					for (String attr : line.split(";")) {
						attr = attr.trim();
						if (attr.startsWith("name=")) {
							name = attr.substring(5).replace("\"", "");
						} else if (attr.startsWith("filename=")) {
							filename = attr.substring(9).replace("\"", "");
						}
					}
				}
			}
			byte[] data = new byte[dataEnd - dataStart];
			System.arraycopy(body, dataStart, data, 0, data.length);
			if (name != null) {
				if (filename != null) {
					Upload u = new Upload();
					u.field = name;
					u.filename = filename;
					u.data = data;
					if (data.length > 0) {
						req.files.add(u);
					}
				} else {
					req.p.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		if (path.equals(store.webPage)) {
			send(ex, 200, "text/html; charset=utf-8", webPage().getBytes(StandardCharsets.UTF_8));
			return;
		}
		String key = path;
		if (path.startsWith("thumb/")) {
			// thumb/<size spec>/<name>, where a ".png" name may be asked for as ".png.jpg"
			String rest = path.substring("thumb/".length());
			int slash = rest.indexOf('/');
			String name = slash < 0 ? rest : rest.substring(slash + 1);
			if (name.endsWith(".png.jpg")) {
				name = name.substring(0, name.length() - 4);
			}
			key = "attachments/" + name;
		}
		byte[] data;
		synchronized (store) {
			data = store.files.get(key);
		}
		if (data == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = "application/octet-stream";
		if (key.endsWith(".png")) {
			type = "image/png";
		} else if (key.endsWith(".jpg") || key.endsWith(".jpeg")) {
			type = "image/jpeg";
		} else if (key.endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
		}
		send(ex, 200, type, data);
	}

	private String webPage() {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>夏日活动</title></head><body>");
		sb.append("<h3>夏日活动</h3><p>参与话题讨论，分享活动给好友赢好礼。</p>");
		synchronized (store) {
			for (Store.Tag t : store.tags) {
				if ((t.property & 2) != 0) {
					sb.append("<p><a href=\"javascript:window.buttonListner.openTagActivity('").append(t.id)
							.append("')\">#").append(t.name).append("#</a></p>");
				}
			}
		}
		sb.append("<p><a href=\"javascript:window.buttonListner.shareActivity('").append(base).append('/')
				.append(store.webPage).append("')\">分享活动</a></p>");
		sb.append("</body></html>");
		return sb.toString();
	}

	// ------------------------------------------------------------------ reply helpers

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = Json.obj("error", "0");
		m.putAll(Json.obj(kv));
		return m;
	}

	static Map<String, Object> fail(String message) {
		return Json.obj("error", "1", "errorMessage", message);
	}

	/** A stored path as a full URL; "" stays "", full URLs stay as they are. */
	String link(String path) {
		if (path == null || path.isEmpty()) {
			return "";
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return base + "/" + path;
	}

	String fill(String text) {
		return text == null ? "" : text.replace("{server}", base);
	}

	static <T> List<T> page(List<T> all, Req r) {
		int size = r.limit();
		int from = (r.page() - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static final Comparator<Store.Feed> NEWEST = (a, b) -> {
		int c = b.createdAt.compareTo(a.createdAt);
		return c != 0 ? c : Integer.compare(Integer.parseInt(b.id), Integer.parseInt(a.id));
	};

	// ------------------------------------------------------------------ counts

	int followersTotal(String uid) {
		int n = 0;
		for (Map<String, String> m : store.following.values()) {
			if (m.containsKey(uid)) {
				n++;
			}
		}
		return n;
	}

	int followingTotal(String uid) {
		Map<String, String> m = store.following.get(uid);
		return m == null ? 0 : m.size();
	}

	List<Store.Feed> feedsBy(String uid) {
		List<Store.Feed> out = new ArrayList<Store.Feed>();
		for (Store.Feed f : store.feeds) {
			if (f.userId.equals(uid)) {
				out.add(f);
			}
		}
		out.sort(NEWEST);
		return out;
	}

	List<Store.Like> likesOf(String feedId) {
		List<Store.Like> out = new ArrayList<Store.Like>();
		for (Store.Like l : store.likes) {
			if (l.feedId.equals(feedId)) {
				out.add(l);
			}
		}
		return out;
	}

	int commentsOf(String feedId) {
		int n = 0;
		for (Store.Comment c : store.comments) {
			if (c.feedId.equals(feedId)) {
				n++;
			}
		}
		return n;
	}

	String relationship(String viewer, String other) {
		if (viewer == null || other == null || viewer.equals(other)) {
			return "0";
		}
		boolean a = store.follows(viewer, other);
		boolean b = store.follows(other, viewer);
		return a && b ? "3" : a ? "1" : b ? "2" : "0";
	}

	int todayPoint(Store.User u) {
		return Store.today().equals(u.todayDate) ? u.todayPoint : 0;
	}

	// ------------------------------------------------------------------ shapes

	/** The user as analysisLogin, analysisGzList, analysisSearchUser and friends read it. */
	Map<String, Object> userJson(Store.User u, String viewer) {
		boolean self = u.id.equals(viewer);
		int likeFeeds = 0, likers = 0;
		for (Store.Like l : store.likes) {
			if (l.userId.equals(u.id)) {
				likeFeeds++;
			}
			Store.Feed f = store.feed(l.feedId);
			if (f != null && f.userId.equals(u.id)) {
				likers++;
			}
		}
		Set<String> commented = new LinkedHashSet<String>();
		for (Store.Comment c : store.comments) {
			if (c.userId.equals(u.id)) {
				commented.add(c.feedId);
			}
		}
		int tagTotal = 0;
		for (Store.Tag t : store.tags) {
			if (t.followers.containsKey(u.id)) {
				tagTotal++;
			}
		}
		return Json.obj(
				"id", u.id,
				"email", u.email,
				"username", u.account,
				"nickname", u.nickname,
				"created_at", u.createdAt,
				"followers_total", String.valueOf(followersTotal(u.id)),
				"following_total", String.valueOf(followingTotal(u.id)),
				"feed_total", String.valueOf(feedsBy(u.id).size()),
				"avatar", link(u.avatar),
				"city_name", u.city,
				"point", String.valueOf(u.point),
				"birthday", u.birthday,
				"tags_name", u.tagsName,
				"interest_tags_name", u.interestTagsName,
				"checked", u.checked,
				"comment_feeds_total", String.valueOf(commented.size()),
				"phone", self ? u.phone : "",
				"bonus", Store.money(u.bonusCents),
				"invite_code", self ? u.inviteCode : "",
				"inviter_id", u.inviterId,
				"today_point", String.valueOf(todayPoint(u)),
				"has_payment_password", u.paymentPassword != null ? "true" : "false",
				"relationship", relationship(viewer, u.id),
				"checkin", u.checkin ? "true" : "false",
				"gbb_bg", link(u.bg),
				"like_feeds_total", String.valueOf(likeFeeds),
				"following_tag_total", String.valueOf(tagTotal),
				"feed_likers_total", String.valueOf(likers));
	}

	Map<String, Object> userSmall(Store.User u) {
		return Json.obj("id", u.id, "nickname", u.nickname, "avatar", link(u.avatar));
	}

	String imagesOf(Store.Feed f) {
		StringBuilder sb = new StringBuilder();
		for (String i : f.images) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(link(i));
		}
		return sb.toString();
	}

	/** A feed as analysisFeeds, analysisFeedsToFb and analysisCommentFeed read it. */
	Map<String, Object> feedJson(Store.Feed f, String viewer) {
		Store.User author = store.user(f.userId);
		List<Object> tagList = Json.arr();
		for (String tid : f.tagIds) {
			Store.Tag t = store.tag(tid);
			if (t != null) {
				tagList.add(Json.obj("id", t.id, "name", t.name, "type", t.type, "property", String.valueOf(t.property)));
			}
		}
		List<Object> likers = Json.arr();
		List<Store.Like> ls = likesOf(f.id);
		for (Store.Like l : ls) {
			Store.User u = store.user(l.userId);
			if (u != null) {
				likers.add(userSmall(u));
			}
		}
		return Json.obj(
				"id", f.id,
				"user_id", f.userId,
				"title", f.title,
				"content", fill(f.content),
				"images", imagesOf(f),
				"images_total", String.valueOf(f.images.size()),
				"type", f.type,
				"category_id", f.categoryId,
				"created_at", f.createdAt,
				"updated_at", f.updatedAt,
				"nickname", author.nickname,
				"avatar", link(author.avatar),
				"is_activity", f.isActivity,
				"voted", "false",
				"votes_times", "0",
				"liked", viewer != null && store.like(f.id, viewer) != null ? "true" : "false",
				"anonymous", f.anonymous,
				"share_times", String.valueOf(f.shareTimes),
				"show_times", String.valueOf(f.showTimes),
				"bonus", Store.money(f.bonusCents),
				"shared", viewer != null && f.sharedBy.contains(viewer) ? "true" : "false",
				"comments_times", String.valueOf(commentsOf(f.id)),
				"likes_times", String.valueOf(ls.size()),
				"tags", tagList,
				"relationship", relationship(viewer, f.userId),
				"likes", likers,
				"user", userJson(author, viewer));
	}

	List<Object> feedList(List<Store.Feed> feeds, String viewer) {
		List<Object> out = Json.arr();
		for (Store.Feed f : feeds) {
			out.add(feedJson(f, viewer));
		}
		return out;
	}

	boolean isChild(Store.Tag t) {
		return !"0".equals(t.parentId);
	}

	/** Feeds carrying the tag, or one of its children when it is a parent. */
	List<Store.Feed> feedsInTag(Store.Tag t) {
		Set<String> ids = new LinkedHashSet<String>();
		ids.add(t.id);
		for (Store.Tag c : store.tags) {
			if (t.id.equals(c.parentId)) {
				ids.add(c.id);
			}
		}
		List<Store.Feed> out = new ArrayList<Store.Feed>();
		for (Store.Feed f : store.feeds) {
			for (String tid : f.tagIds) {
				if (ids.contains(tid)) {
					out.add(f);
					break;
				}
			}
		}
		out.sort(NEWEST);
		return out;
	}

	List<Store.User> activeUsers(Store.Tag t) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Store.Feed f : feedsInTag(t)) {
			ids.add(f.userId);
		}
		List<Store.User> out = new ArrayList<Store.User>();
		for (String id : ids) {
			Store.User u = store.user(id);
			if (u != null) {
				out.add(u);
			}
		}
		return out;
	}

	int unreadIn(Store.Tag t, String uid) {
		if (uid == null || !t.followers.containsKey(uid)) {
			return 0;
		}
		String since = t.seen.containsKey(uid) ? t.seen.get(uid) : t.followers.get(uid);
		int n = 0;
		for (Store.Feed f : feedsInTag(t)) {
			if (f.createdAt.compareTo(since) > 0 && !f.userId.equals(uid)) {
				n++;
			}
		}
		return n;
	}

	/** A tag with every field the tag list parsers read. */
	Map<String, Object> tagJson(Store.Tag t, String viewer) {
		Map<String, Object> m = Json.obj(
				"id", t.id,
				"name", t.name,
				"parent_id", t.parentId,
				"type", t.type,
				"property", String.valueOf(t.property),
				"gbb_bg", link(t.gbbBg),
				"cover", link(t.cover),
				"icon", link(t.icon),
				"content", t.content,
				"is_follow", viewer != null && t.followers.containsKey(viewer) ? "true" : "false",
				"followers_total", String.valueOf(t.followers.size()),
				"feeds_total", String.valueOf(feedsInTag(t).size()),
				"active_users_total", String.valueOf(activeUsers(t).size()),
				"unread_total", String.valueOf(unreadIn(t, viewer)));
		if (t.activityStartAt != null) {
			m.put("activity_start_at", t.activityStartAt);
			m.put("activity_stop_at", t.activityStopAt == null ? "" : t.activityStopAt);
		}
		return m;
	}

	/** The tag header analysisTag and analysisTagFeedListTag read. */
	Map<String, Object> tagHeader(Store.Tag t, String viewer) {
		Map<String, Object> m = tagJson(t, viewer);
		List<Object> managers = Json.arr();
		for (String id : t.managers) {
			Store.User u = store.user(id);
			if (u != null) {
				managers.add(userSmall(u));
			}
		}
		List<Object> active = Json.arr();
		for (Store.User u : activeUsers(t)) {
			if (active.size() < 8) {
				active.add(userSmall(u));
			}
		}
		List<Object> related = Json.arr();
		for (String id : t.relationTags) {
			Store.Tag r = store.tag(id);
			if (r != null) {
				related.add(tagJson(r, viewer));
			}
		}
		Store.User creator = store.user(t.creatorId);
		m.put("managers", managers);
		m.put("active_users", active);
		m.put("relation_tags", related);
		m.put("creator", creator == null ? Json.obj("id", "0", "nickname", "", "avatar", "") : userSmall(creator));
		return m;
	}

	List<Object> bannerList(String place) {
		List<Object> out = Json.arr();
		for (Store.Banner b : store.banners) {
			if (b.place.equals(place)) {
				out.add(Json.obj("title", b.title, "url", fill(b.url), "image", link(b.image), "order", b.order));
			}
		}
		return out;
	}

	Map<String, Object> commentJson(Store.Comment c) {
		Store.User u = store.user(c.userId);
		Store.User friend = store.user(c.friendId);
		return Json.obj(
				"id", c.id,
				"feed_id", c.feedId,
				"user_id", c.userId,
				"parent_id", c.parentId,
				"friend_id", c.friendId,
				"friend_nickname", friend == null ? "" : friend.nickname,
				"nickname", u == null ? "" : u.nickname,
				"avatar", u == null ? "" : link(u.avatar),
				"content", c.content,
				"images", link(c.images),
				"created_at", c.createdAt);
	}

	/** Top-level comments of a feed, each with its replies under "childs". */
	List<Object> commentTree(List<Store.Comment> tops, Store.Feed f, String viewer) {
		List<Object> out = Json.arr();
		for (Store.Comment c : tops) {
			Map<String, Object> m = commentJson(c);
			List<Object> childs = Json.arr();
			for (Store.Comment r : store.comments) {
				if (r.parentId.equals(c.id) && visible(r, f, viewer)) {
					childs.add(commentJson(r));
				}
			}
			m.put("childs", Json.obj("data", childs, "total", String.valueOf(childs.size())));
			out.add(m);
		}
		return out;
	}

	Store.Comment comment(String id) {
		for (Store.Comment c : store.comments) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	boolean visible(Store.Comment c, Store.Feed f, String viewer) {
		if (c.visibleUid == null || c.visibleUid.isEmpty()) {
			return true;
		}
		return viewer != null && (viewer.equals(c.userId) || viewer.equals(c.visibleUid) || viewer.equals(f.userId));
	}

	Map<String, Object> productJson(Store.Product p) {
		return Json.obj("id", p.id, "status", p.status, "name", p.name, "cover", link(p.cover),
				"point", String.valueOf(p.point), "price", p.price, "content", p.content,
				"created_at", p.createdAt, "updated_at", p.updatedAt);
	}

	Map<String, Object> recordJson(Store.MoneyRecord r) {
		Map<String, Object> obj = Json.obj();
		if ("feed".equals(r.objType)) {
			Store.Feed f = store.feed(r.objId);
			obj.put("id", r.objId);
			obj.put("title", f == null ? r.explain : (f.title.isEmpty() ? r.explain : f.title));
		} else if ("charge".equals(r.objType) || "product".equals(r.objType)) {
			obj.put("id", r.objId);
			obj.put("title", r.explain);
		}
		// an invite record has an object without a title; the app labels it itself
		String month = "";
		try {
			month = String.valueOf(Integer.parseInt(r.createdAt.substring(5, 7)));
		} catch (Exception e) {
			month = "";
		}
		return Json.obj("id", r.id, "user_id", r.userId, "type", r.type, "explain", r.explain,
				"value", (r.valueCents > 0 ? "+" : "") + Store.money(r.valueCents),
				"balance", Store.money(r.balanceCents), "status", r.status, "created_at", r.createdAt,
				"month", month, "obj_id", r.objId, "obj_type", r.objType, "obj", obj);
	}

	void addRecord(Store.User u, String type, String explain, long value, String status, String objId, String objType) {
		Store.MoneyRecord r = new Store.MoneyRecord();
		r.id = store.newId();
		r.userId = u.id;
		r.type = type;
		r.explain = explain;
		r.valueCents = value;
		r.balanceCents = u.bonusCents;
		r.status = status;
		r.createdAt = Store.now();
		r.objId = objId;
		r.objType = objType;
		store.moneyRecords.add(r);
	}

	String storeUpload(Upload up) {
		String ext = "png";
		if (up.filename != null && up.filename.lastIndexOf('.') > 0) {
			ext = up.filename.substring(up.filename.lastIndexOf('.') + 1).toLowerCase();
		}
		String path = "attachments/up" + store.newId() + "." + ext;
		store.files.put(path, up.data);
		return path;
	}

	List<Upload> uploads(Req r, String... fieldPrefixes) {
		List<Upload> out = new ArrayList<Upload>();
		for (Upload u : r.files) {
			if (fieldPrefixes.length == 0) {
				out.add(u);
				continue;
			}
			for (String p : fieldPrefixes) {
				if (u.field.startsWith(p)) {
					out.add(u);
					break;
				}
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ routes

	private Object route(Req r) {
		String uid = r.get("uid");
		Store.User me = uid == null ? null : store.user(uid);
		switch (r.path) {
		case "account/login":
			return login(r);
		case "account/unbind-bdid":
			if (me == null) {
				return fail("请先登录");
			}
			me.bdid = "";
			return ok();
		case "account/add-point":
			return addPoint(r, me);
		case "account/change-payment-password":
			return changePaymentPassword(r, me);
		case "account/invite-code":
			return inviteCode(r, me);
		case "account/money-records":
			return moneyRecords(r, me);
		case "charge-mobile/charge":
			return chargeMobile(r, me);
		case "friend/info":
			return friendInfo(r, uid);
		case "friend/follow":
			return follow(r, me, true);
		case "friend/unfollow":
			return follow(r, me, false);
		case "friend/following":
			return friendList(r, uid, true);
		case "friend/followers":
			return friendList(r, uid, false);
		case "friend/find":
			return findUsers(r, uid);
		case "friend/bonus-ranking":
			return bonusRanking();
		case "feed/user":
			return feedUser(r, uid);
		case "feed/likes":
			return feedLikes(r, uid);
		case "feed/newest":
			return feedNewest(r, uid);
		case "feed/all":
			return feedAll(r, uid);
		case "feed/tag":
			return feedTag(r, uid);
		case "feed/special":
			return feedSpecial(r, uid);
		case "feed/comments":
			return feedComments(r, uid);
		case "feed/like":
			return like(r, me, true);
		case "feed/unlike":
			return like(r, me, false);
		case "feed/delete":
			return deleteFeed(r, me);
		case "feed/report":
			return report(r, me);
		case "feed/share":
			return share(r, me);
		case "feed/be-likes":
			return beLikes(r, me);
		case "feed/be-comments":
			return beComments(r, me);
		case "feed/create":
			return createFeed(r, me);
		case "feed/comment":
			return createComment(r, me);
		case "feed/delete-comment":
			return deleteComment(r, me);
		case "account/update":
			return updateProfile(r, me);
		case "feedback/create":
			return feedback(r, uid);
		case "tag/all":
			return tagAll(r, uid);
		case "tag/recommends":
			return tagRecommends(uid);
		case "tag/search":
			return tagSearch(r, uid);
		case "tag/following":
			return tagFollowing(r, uid);
		case "tag/posted":
			return tagPosted(r, uid);
		case "tag/created":
			return tagCreated(r, uid);
		case "tag/follow":
			return tagFollow(r, me, true);
		case "tag/unfollow":
			return tagFollow(r, me, false);
		case "tag/apply":
			return tagApply(r, me);
		case "category/all":
			return categoryAll();
		case "pages/recommends":
			return pagesRecommends(r, uid);
		case "pages/explore":
			return pagesExplore(uid);
		case "pages/my":
			return pagesMy(me);
		case "app/update":
			return ok("version", store.appVersion, "description", store.appDescription, "url", link(store.appFile));
		case "product/all":
			return productAll();
		case "product/info":
			return productInfo(r);
		case "product/exchange":
			return productExchange(r, me);
		default:
			return null;
		}
	}

	// ---- account

	private Object login(Req r) {
		String account = r.get("account", "").trim();
		String password = r.get("password", "");
		if (account.isEmpty() || password.isEmpty()) {
			return fail("请输入账号和密码");
		}
		for (Store.User u : store.users) {
			if (account.equals(u.account) || account.equals(u.email) || (!u.phone.isEmpty() && account.equals(u.phone))) {
				if (u.password.equals(password)) {
					return ok("user", userJson(u, u.id));
				}
				return fail("账号或密码错误");
			}
		}
		return fail("账号或密码错误");
	}

	private Object addPoint(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		int point;
		try {
			point = Integer.parseInt(r.get("point", "").trim());
		} catch (NumberFormatException e) {
			return fail("积分参数错误");
		}
		if (point <= 0) {
			return fail("积分参数错误");
		}
		String today = Store.today();
		if (!today.equals(me.todayDate)) {
			me.todayDate = today;
			me.todayPoint = 0;
		}
		me.point += point;
		me.todayPoint += point;
		return ok("user", userJson(me, me.id));
	}

	private Object changePaymentPassword(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		String old = r.get("old_payment_password", "");
		String pw = r.get("payment_password", "");
		if (pw.isEmpty()) {
			return fail("请输入支付密码");
		}
		if (me.paymentPassword != null && !me.paymentPassword.equals(old)) {
			return fail("原支付密码错误");
		}
		me.paymentPassword = pw;
		return ok("user", userJson(me, me.id));
	}

	private Object inviteCode(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		String code = r.get("invite_code", "").trim();
		if (!"0".equals(me.inviterId) && !me.inviterId.isEmpty()) {
			return fail("已经使用过邀请码了");
		}
		if (code.isEmpty()) {
			return fail("请输入邀请码");
		}
		Store.User inviter = null;
		for (Store.User u : store.users) {
			if (u.inviteCode.equalsIgnoreCase(code)) {
				inviter = u;
			}
		}
		if (inviter == null) {
			return fail("邀请码无效");
		}
		if (inviter == me) {
			return fail("不能填写自己的邀请码");
		}
		long reward = 200;
		me.inviterId = inviter.id;
		me.bonusCents += reward;
		addRecord(me, "invite", "邀请奖励", reward, "1", inviter.id, "user");
		inviter.bonusCents += reward;
		addRecord(inviter, "invite", "邀请奖励", reward, "1", me.id, "user");
		return ok("bonus", Store.money(me.bonusCents), "user", userJson(me, me.id));
	}

	private Object moneyRecords(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		List<Store.MoneyRecord> mine = new ArrayList<Store.MoneyRecord>();
		for (Store.MoneyRecord m : store.moneyRecords) {
			if (m.userId.equals(me.id)) {
				mine.add(m);
			}
		}
		mine.sort((a, b) -> {
			int c = b.createdAt.compareTo(a.createdAt);
			return c != 0 ? c : Integer.compare(Integer.parseInt(b.id), Integer.parseInt(a.id));
		});
		List<Object> data = Json.arr();
		for (Store.MoneyRecord m : page(mine, r)) {
			data.add(recordJson(m));
		}
		return ok("data", data, "bonus", Store.money(me.bonusCents));
	}

	private Object chargeMobile(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		String phone = r.get("phone", "").trim();
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		long value;
		try {
			value = Store.cents(r.get("value", ""));
		} catch (RuntimeException e) {
			return fail("充值金额错误");
		}
		if (value <= 0) {
			return fail("充值金额错误");
		}
		if (me.paymentPassword == null) {
			return fail("请先设置支付密码");
		}
		if (!me.paymentPassword.equals(r.get("payment_password", ""))) {
			return fail("支付密码错误");
		}
		if (me.bonusCents < value) {
			return fail("余额不足");
		}
		me.bonusCents -= value;
		addRecord(me, "charge", "话费充值 " + phone, -value, "0", phone, "charge");
		return ok("bonus", Store.money(me.bonusCents));
	}

	// ---- friends

	private Object friendInfo(Req r, String uid) {
		Store.User u = store.user(r.get("user_id", uid == null ? "" : uid));
		if (u == null) {
			return fail("用户不存在");
		}
		return ok("user", userJson(u, uid));
	}

	private Object follow(Req r, Store.User me, boolean on) {
		if (me == null) {
			return fail("请先登录");
		}
		Store.User other = store.user(r.get("user_id", ""));
		if (other == null) {
			return fail("用户不存在");
		}
		if (other == me) {
			return fail("不能关注自己");
		}
		if (on) {
			if (store.follows(me.id, other.id)) {
				return fail("已经关注过了");
			}
			store.addFollow(me.id, other.id, Store.now());
			other.unreadFollows++;
		} else {
			if (!store.follows(me.id, other.id)) {
				return fail("还没有关注该用户");
			}
			store.following.get(me.id).remove(other.id);
		}
		return ok("relationship", relationship(me.id, other.id));
	}

	private Object friendList(Req r, String uid, boolean followingList) {
		String of = r.get("user_id", uid == null ? "" : uid);
		if (of.isEmpty() && uid != null) {
			of = uid;
		}
		List<Store.User> list = new ArrayList<Store.User>();
		if (followingList) {
			Map<String, String> m = store.following.get(of);
			if (m != null) {
				List<String> ids = new ArrayList<String>(m.keySet());
				Collections.reverse(ids);
				for (String id : ids) {
					Store.User u = store.user(id);
					if (u != null) {
						list.add(u);
					}
				}
			}
		} else {
			List<Map.Entry<String, String>> fans = new ArrayList<Map.Entry<String, String>>();
			for (Map.Entry<String, Map<String, String>> e : store.following.entrySet()) {
				if (e.getValue().containsKey(of)) {
					fans.add(new java.util.AbstractMap.SimpleEntry<String, String>(e.getKey(), e.getValue().get(of)));
				}
			}
			fans.sort((a, b) -> b.getValue().compareTo(a.getValue()));
			for (Map.Entry<String, String> e : fans) {
				Store.User u = store.user(e.getKey());
				if (u != null) {
					list.add(u);
				}
			}
			Store.User owner = store.user(of);
			if (owner != null && of.equals(uid)) {
				owner.unreadFollows = 0;
			}
		}
		List<Object> data = Json.arr();
		for (Store.User u : page(list, r)) {
			data.add(userJson(u, uid));
		}
		return ok("data", data, "total", String.valueOf(list.size()));
	}

	private Object findUsers(Req r, String uid) {
		String kw = r.get("keywords", "").trim();
		if (kw.isEmpty()) {
			return fail("请输入关键字");
		}
		List<Store.User> hits = new ArrayList<Store.User>();
		for (Store.User u : store.users) {
			if (u.nickname.contains(kw) || u.account.equalsIgnoreCase(kw)) {
				hits.add(u);
			}
		}
		List<Object> data = Json.arr();
		for (Store.User u : page(hits, r)) {
			data.add(userJson(u, uid));
		}
		return ok("peoples", Json.obj("data", data, "total", String.valueOf(hits.size())));
	}

	private Object bonusRanking() {
		List<Store.User> list = new ArrayList<Store.User>(store.users);
		list.sort((a, b) -> Long.compare(b.bonusCents, a.bonusCents));
		List<Object> data = Json.arr();
		for (Store.User u : list) {
			// the ranking screen labels ten ranks
			if (data.size() >= 10) {
				break;
			}
			data.add(Json.obj("id", u.id, "nickname", u.nickname, "avatar", link(u.avatar), "bonus", Store.money(u.bonusCents)));
		}
		return ok("data", data);
	}

	// ---- feeds

	private Object feedUser(Req r, String uid) {
		Store.User u = store.user(r.get("user_id", uid == null ? "" : uid));
		if (u == null) {
			return fail("用户不存在");
		}
		List<Object> data = feedList(page(feedsBy(u.id), r), uid);
		return ok("user", userJson(u, uid), "feeds", Json.obj("data", data, "total", String.valueOf(feedsBy(u.id).size())),
				"banners", Json.arr());
	}

	private Object feedLikes(Req r, String uid) {
		String of = r.get("user_id", "");
		if (of.isEmpty() && uid != null) {
			of = uid;
		}
		List<Store.Like> mine = new ArrayList<Store.Like>();
		for (Store.Like l : store.likes) {
			if (l.userId.equals(of) && store.feed(l.feedId) != null) {
				mine.add(l);
			}
		}
		mine.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
		List<Store.Feed> feeds = new ArrayList<Store.Feed>();
		for (Store.Like l : mine) {
			feeds.add(store.feed(l.feedId));
		}
		return ok("data", feedList(page(feeds, r), uid), "banners", bannerList("list"));
	}

	private Object feedNewest(Req r, String uid) {
		List<Store.Feed> all = new ArrayList<Store.Feed>(store.feeds);
		all.sort(NEWEST);
		return ok("data", feedList(page(all, r), uid), "banners", bannerList("list"));
	}

	private Object feedAll(Req r, String uid) {
		List<Store.Feed> all = new ArrayList<Store.Feed>();
		boolean bonusOnly = "1".equals(r.get("has_bonus"));
		String category = r.get("category_id");
		String type = r.get("type");
		for (Store.Feed f : store.feeds) {
			if (bonusOnly && f.bonusCents <= 0) {
				continue;
			}
			if (category != null && !category.isEmpty() && !category.equals(f.categoryId)) {
				continue;
			}
			if (type != null && !type.isEmpty() && !type.equals(f.type)) {
				continue;
			}
			all.add(f);
		}
		all.sort(NEWEST);
		return ok("data", feedList(page(all, r), uid), "banners", Json.arr());
	}

	private Object feedTag(Req r, String uid) {
		Store.Tag t = store.tag(r.get("tag_id", ""));
		if (t == null) {
			return fail("话题不存在");
		}
		List<Store.Feed> all = feedsInTag(t);
		List<Store.Feed> featured = new ArrayList<Store.Feed>();
		for (Store.Feed f : all) {
			if (f.featured) {
				featured.add(f);
			}
		}
		String property = r.get("property", "0");
		List<Store.Feed> shown = "0".equals(property) ? all : featured;
		if (uid != null && t.followers.containsKey(uid)) {
			t.seen.put(uid, Store.now());
		}
		return ok("feeds", Json.obj("data", feedList(page(shown, r), uid), "total", String.valueOf(shown.size())),
				"tag", tagHeader(t, uid),
				"total", String.valueOf(all.size()),
				"recommends_total", String.valueOf(featured.size()),
				"banners", bannerList("list"));
	}

	private Object feedSpecial(Req r, String uid) {
		Store.Tag t = store.tag(r.get("tag_id", ""));
		if (t == null) {
			return fail("话题不存在");
		}
		String checked = r.get("checked", "1");
		List<Store.Feed> shown = new ArrayList<Store.Feed>();
		int total0 = 0, total1 = 0;
		for (Store.Feed f : feedsInTag(t)) {
			Store.User a = store.user(f.userId);
			String c = a == null ? "0" : a.checked;
			if ("1".equals(c)) {
				total1++;
			} else {
				total0++;
			}
			if (c.equals(checked)) {
				shown.add(f);
			}
		}
		if (uid != null && t.followers.containsKey(uid)) {
			t.seen.put(uid, Store.now());
		}
		return ok("feeds", Json.obj("data", feedList(page(shown, r), uid)),
				"tag", tagHeader(t, uid),
				"total", String.valueOf(total0 + total1),
				"recommends_total", String.valueOf(total1),
				"total_0", String.valueOf(total0),
				"total_1", String.valueOf(total1),
				"banners", bannerList("list"));
	}

	private Object feedComments(Req r, String uid) {
		Store.Feed f = store.feed(r.get("feed_id", ""));
		if (f == null) {
			return fail("动态不存在");
		}
		if ("1".equals(r.get("show"))) {
			f.showTimes++;
		}
		String cid = r.get("comment_id", "");
		List<Store.Comment> tops = new ArrayList<Store.Comment>();
		if (!cid.isEmpty()) {
			// one comment's thread: its top-level comment with all replies
			Store.Comment c = comment(cid);
			if (c == null || !c.feedId.equals(f.id) || !visible(c, f, uid)) {
				return fail("评论不存在");
			}
			tops.add("0".equals(c.parentId) ? c : comment(c.parentId));
		} else {
			for (Store.Comment c : store.comments) {
				if (c.feedId.equals(f.id) && "0".equals(c.parentId) && visible(c, f, uid)) {
					tops.add(c);
				}
			}
		}
		tops.sort((a, b) -> a.createdAt.compareTo(b.createdAt));
		return ok("feed", feedJson(f, uid),
				"comments", Json.obj("data", commentTree(page(tops, r), f, uid), "total", String.valueOf(tops.size())));
	}

	private Object like(Req r, Store.User me, boolean on) {
		if (me == null) {
			return fail("请先登录");
		}
		Store.Feed f = store.feed(r.get("feed_id", ""));
		if (f == null) {
			return fail("动态不存在");
		}
		Store.Like existing = store.like(f.id, me.id);
		if (on) {
			if (existing != null) {
				return fail("你已经喜欢过该动态了");
			}
			Store.Like l = new Store.Like();
			l.id = store.newId();
			l.feedId = f.id;
			l.userId = me.id;
			l.createdAt = Store.now();
			store.likes.add(l);
			Store.User author = store.user(f.userId);
			if (author != null && author != me) {
				author.unreadLikes++;
			}
		} else {
			if (existing == null) {
				return fail("你还没有喜欢过该动态");
			}
			store.likes.remove(existing);
		}
		return ok("likes_times", String.valueOf(likesOf(f.id).size()), "liked", on ? "true" : "false");
	}

	private Object deleteFeed(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		Store.Feed f = store.feed(r.get("feed_id", ""));
		if (f == null) {
			return fail("动态不存在");
		}
		if (!f.userId.equals(me.id)) {
			return fail("只能删除自己的动态");
		}
		store.feeds.remove(f);
		store.likes.removeIf(l -> l.feedId.equals(f.id));
		store.comments.removeIf(c -> c.feedId.equals(f.id));
		return ok();
	}

	private Object report(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		Store.Feed f = store.feed(r.get("feed_id", ""));
		if (f == null) {
			return fail("动态不存在");
		}
		String content = r.get("content", "").trim();
		if (content.isEmpty()) {
			return fail("请选择举报理由");
		}
		Store.Submission s = new Store.Submission();
		s.kind = "report";
		s.userId = me.id;
		s.createdAt = Store.now();
		s.fields.put("feed_id", f.id);
		s.fields.put("content", content);
		store.submissions.add(s);
		return ok();
	}

	private Object share(Req r, Store.User me) {
		Store.Feed f = store.feed(r.get("feed_id", ""));
		if (f == null) {
			return fail("动态不存在");
		}
		f.shareTimes++;
		if (r.get("bonus") == null) {
			return ok("share_times", String.valueOf(f.shareTimes));
		}
		// a share of a bonus feed: its stored bonus goes to the sharer once
		if (me == null) {
			return fail("请先登录");
		}
		if (f.bonusCents <= 0 || f.sharedBy.contains(me.id)) {
			return fail("已经领取过了");
		}
		f.sharedBy.add(me.id);
		me.bonusCents += f.bonusCents;
		addRecord(me, "bonus", "分享奖励", f.bonusCents, "1", f.id, "feed");
		return ok("share_times", String.valueOf(f.shareTimes), "bonus", Store.money(f.bonusCents),
				"user", userJson(me, me.id));
	}

	private Object beLikes(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		List<Store.Like> got = new ArrayList<Store.Like>();
		for (Store.Like l : store.likes) {
			Store.Feed f = store.feed(l.feedId);
			if (f != null && f.userId.equals(me.id) && !l.userId.equals(me.id)) {
				got.add(l);
			}
		}
		got.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
		me.unreadLikes = 0;
		List<Object> data = Json.arr();
		for (Store.Like l : page(got, r)) {
			Store.Feed f = store.feed(l.feedId);
			Store.User u = store.user(l.userId);
			data.add(Json.obj("id", l.id, "feed_id", f.id, "user_id", l.userId, "created_at", l.createdAt,
					"images", imagesOf(f), "content", fill(f.content),
					"user", userJson(u, me.id),
					"feed", Json.obj("id", f.id, "images", imagesOf(f), "content", fill(f.content))));
		}
		return ok("data", data);
	}

	private Object beComments(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		List<Store.Comment> got = new ArrayList<Store.Comment>();
		for (Store.Comment c : store.comments) {
			Store.Feed f = store.feed(c.feedId);
			if (f == null || c.userId.equals(me.id)) {
				continue;
			}
			if ((f.userId.equals(me.id) || me.id.equals(c.friendId)) && visible(c, f, me.id)) {
				got.add(c);
			}
		}
		got.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
		me.unreadComments = 0;
		List<Object> data = Json.arr();
		for (Store.Comment c : page(got, r)) {
			Store.Feed f = store.feed(c.feedId);
			Map<String, Object> m = commentJson(c);
			m.put("feed", Json.obj("id", f.id, "images", imagesOf(f), "content", fill(f.content)));
			data.add(m);
		}
		return ok("data", data);
	}

	private Object createFeed(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		String content = r.get("content", "").trim();
		List<Upload> pics = uploads(r);
		if (content.isEmpty() && pics.isEmpty()) {
			return fail("请输入内容");
		}
		Store.Tag t = null;
		String tagId = r.get("tag_id", "");
		// the topic comes as given ("name") or as picked from the topic list ("#name#")
		String tagName = r.get("tag", r.get("tag_name", "")).trim().replaceAll("^#(.+)#$", "$1");
		if (!tagId.isEmpty()) {
			t = store.tag(tagId);
		} else if (!tagName.isEmpty()) {
			t = store.tagByName(tagName);
			if (t == null) {
				// a topic named by its writer is created with the post
				t = new Store.Tag();
				t.id = store.newId();
				t.name = tagName;
				t.parentId = "";
				t.type = "2";
				t.property = 0;
				t.gbbBg = "";
				t.cover = "";
				t.icon = "";
				t.content = "";
				t.creatorId = me.id;
				t.managers.add(me.id);
				store.tags.add(t);
			}
		}
		Store.Feed f = new Store.Feed();
		f.id = store.newId();
		f.userId = me.id;
		f.title = r.get("title", "").trim();
		f.content = content;
		f.type = "feed";
		f.categoryId = "0";
		f.anonymous = "1".equals(r.get("anonymous")) || "true".equals(r.get("anonymous")) ? "1" : "0";
		f.createdAt = Store.now();
		f.updatedAt = f.createdAt;
		if (t != null) {
			f.tagIds.add(t.id);
		}
		for (Upload u : pics) {
			f.images.add(storeUpload(u));
		}
		store.feeds.add(f);
		return ok("feed", feedJson(f, me.id));
	}

	private Object createComment(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		Store.Feed f = store.feed(r.get("feed_id", ""));
		if (f == null) {
			return fail("动态不存在");
		}
		String content = r.get("content", "").trim();
		List<Upload> pics = uploads(r);
		if (content.isEmpty() && pics.isEmpty()) {
			return fail("请输入评论内容");
		}
		Store.Comment c = new Store.Comment();
		c.id = store.newId();
		c.feedId = f.id;
		c.userId = me.id;
		Store.Comment parentComment = comment(r.get("comment_id", ""));
		if (parentComment != null && !parentComment.feedId.equals(f.id)) {
			return fail("评论不存在");
		}
		// replies hang under the top-level comment they answer
		c.parentId = parentComment == null ? "0"
				: ("0".equals(parentComment.parentId) ? parentComment.id : parentComment.parentId);
		c.friendId = parentComment == null ? "0" : parentComment.userId;
		String visibleUid = r.get("visible_uid", "");
		c.visibleUid = store.user(visibleUid) == null ? "" : visibleUid;
		c.content = content;
		c.images = pics.isEmpty() ? "" : storeUpload(pics.get(0));
		c.createdAt = Store.now();
		store.comments.add(c);
		Store.User author = store.user(f.userId);
		if (author != null && author != me) {
			author.unreadComments++;
		}
		Store.User friendUser = store.user(c.friendId);
		if (friendUser != null && friendUser != me && friendUser != author) {
			friendUser.unreadComments++;
		}
		Map<String, Object> cj = commentJson(c);
		cj.put("childs", Json.obj("data", Json.arr()));
		return ok("comment", cj, "comments_times", String.valueOf(commentsOf(f.id)));
	}

	private Object deleteComment(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		Store.Comment c = comment(r.get("comment_id", ""));
		if (c == null) {
			return fail("评论不存在");
		}
		if (!c.userId.equals(me.id)) {
			return fail("只能删除自己的评论");
		}
		store.comments.remove(c);
		store.comments.removeIf(x -> x.parentId.equals(c.id));
		return ok("comments_times", String.valueOf(commentsOf(c.feedId)));
	}

	private Object updateProfile(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		String nickname = r.get("nickname");
		if (nickname != null) {
			nickname = nickname.trim();
			if (nickname.isEmpty()) {
				return fail("昵称不能为空");
			}
			for (Store.User u : store.users) {
				if (u != me && u.nickname.equals(nickname)) {
					return fail("昵称已被使用");
				}
			}
			me.nickname = nickname;
		}
		String birthday = r.get("birthday");
		if (birthday != null && !birthday.isEmpty()) {
			me.birthday = birthday;
		}
		String city = r.get("city", r.get("city_name"));
		if (city != null) {
			me.city = city;
		}
		String phone = r.get("phone");
		if (phone != null) {
			me.phone = phone.trim();
		}
		String tagsName = r.get("tags", r.get("tags_name"));
		if (tagsName != null) {
			me.tagsName = tagsName;
		}
		String interest = r.get("interest_tags", r.get("interest_tags_name", r.get("interest")));
		if (interest != null) {
			me.interestTagsName = interest;
		}
		for (Upload u : r.files) {
			String path = storeUpload(u);
			if (u.field.startsWith("gbb_bg") || u.field.startsWith("bg") || u.field.startsWith("background")) {
				me.bg = path;
			} else {
				me.avatar = path;
			}
		}
		return ok("user", userJson(me, me.id));
	}

	private Object feedback(Req r, String uid) {
		String content = r.get("content", "").trim();
		if (content.isEmpty()) {
			return fail("请输入反馈内容");
		}
		Store.Submission s = new Store.Submission();
		s.kind = "feedback";
		s.userId = uid == null ? "" : uid;
		s.createdAt = Store.now();
		s.fields.put("content", content);
		s.fields.put("email", r.get("email", ""));
		store.submissions.add(s);
		return ok();
	}

	// ---- tags

	private Object tagAll(Req r, String uid) {
		String parent = r.get("parent_id");
		String property = r.get("property");
		int bits = 0;
		try {
			bits = property == null ? 0 : Integer.parseInt(property.trim());
		} catch (NumberFormatException e) {
			bits = 0;
		}
		List<Store.Tag> list = new ArrayList<Store.Tag>();
		for (Store.Tag t : store.tags) {
			if (parent != null && !parent.isEmpty()) {
				if (!parent.equals(t.parentId)) {
					continue;
				}
			} else if (!isChild(t)) {
				continue;
			}
			if (bits != 0 && (t.property & bits) == 0) {
				continue;
			}
			list.add(t);
		}
		List<Store.Tag> shown;
		if ("rand".equals(r.get("order"))) {
			Collections.shuffle(list);
			shown = new ArrayList<Store.Tag>(list.subList(0, Math.min(list.size(), r.limit())));
		} else {
			shown = page(list, r);
		}
		List<Object> data = Json.arr();
		for (Store.Tag t : shown) {
			data.add(tagJson(t, uid));
		}
		return ok("data", data, "total", String.valueOf(list.size()));
	}

	private Object tagRecommends(String uid) {
		List<Object> out = Json.arr();
		for (Store.Tag t : store.tags) {
			if (isChild(t) && (t.property & 2) != 0) {
				out.add(tagJson(t, uid));
			}
		}
		// a bare array, as analysisTagList reads it
		return out;
	}

	private Object tagSearch(Req r, String uid) {
		String kw = r.get("keywords", "").trim();
		List<Store.Tag> hits = new ArrayList<Store.Tag>();
		for (Store.Tag t : store.tags) {
			if (isChild(t) && !kw.isEmpty() && t.name.contains(kw)) {
				hits.add(t);
			}
		}
		List<Object> data = Json.arr();
		for (Store.Tag t : page(hits, r)) {
			data.add(tagJson(t, uid));
		}
		return ok("data", data, "total", String.valueOf(hits.size()));
	}

	private Object tagFollowing(Req r, String uid) {
		String of = r.get("user_id", "");
		if (of.isEmpty() && uid != null) {
			of = uid;
		}
		List<Store.Tag> list = new ArrayList<Store.Tag>();
		for (Store.Tag t : store.tags) {
			if (t.followers.containsKey(of)) {
				list.add(t);
			}
		}
		final String owner = of;
		list.sort((a, b) -> b.followers.get(owner).compareTo(a.followers.get(owner)));
		List<Object> data = Json.arr();
		for (Store.Tag t : page(list, r)) {
			Map<String, Object> m = tagJson(t, uid);
			m.put("unread_total", String.valueOf(unreadIn(t, of)));
			data.add(m);
		}
		return ok("data", data, "total", String.valueOf(list.size()));
	}

	private Object tagPosted(Req r, String uid) {
		String of = r.get("user_id", "");
		if (of.isEmpty() && uid != null) {
			of = uid;
		}
		Set<String> ids = new LinkedHashSet<String>();
		for (Store.Feed f : feedsBy(of)) {
			ids.addAll(f.tagIds);
		}
		List<Store.Tag> list = new ArrayList<Store.Tag>();
		for (String id : ids) {
			Store.Tag t = store.tag(id);
			if (t != null) {
				list.add(t);
			}
		}
		List<Object> data = Json.arr();
		for (Store.Tag t : page(list, r)) {
			data.add(tagJson(t, uid));
		}
		return ok("data", data, "total", String.valueOf(list.size()));
	}

	private Object tagCreated(Req r, String uid) {
		String of = r.get("user_id", "");
		if (of.isEmpty() && uid != null) {
			of = uid;
		}
		List<Store.Tag> list = new ArrayList<Store.Tag>();
		for (Store.Tag t : store.tags) {
			if (isChild(t) && of.equals(t.creatorId)) {
				list.add(t);
			}
		}
		List<Object> data = Json.arr();
		for (Store.Tag t : page(list, r)) {
			data.add(tagJson(t, uid));
		}
		return ok("data", data, "total", String.valueOf(list.size()));
	}

	private Object tagFollow(Req r, Store.User me, boolean on) {
		if (me == null) {
			return fail("请先登录");
		}
		Store.Tag t = store.tag(r.get("tag_id", ""));
		if (t == null) {
			return fail("话题不存在");
		}
		if (on) {
			if (t.followers.containsKey(me.id)) {
				return fail("已经订阅过了");
			}
			t.followers.put(me.id, Store.now());
		} else {
			if (!t.followers.containsKey(me.id)) {
				return fail("还没有订阅该话题");
			}
			t.followers.remove(me.id);
			t.seen.remove(me.id);
		}
		return ok("is_follow", on ? "true" : "false", "followers_total", String.valueOf(t.followers.size()));
	}

	private Object tagApply(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		Store.Tag t = store.tag(r.get("tag_id", ""));
		if (t == null) {
			return fail("话题不存在");
		}
		if (t.managers.contains(me.id)) {
			return fail("你已经是该话题的主持人了");
		}
		for (Store.Submission s : store.submissions) {
			if ("tag_apply".equals(s.kind) && me.id.equals(s.userId) && t.id.equals(s.fields.get("tag_id"))) {
				return fail("你已经申请过了,请耐心等待审核");
			}
		}
		Store.Submission s = new Store.Submission();
		s.kind = "tag_apply";
		s.userId = me.id;
		s.createdAt = Store.now();
		s.fields.put("tag_id", t.id);
		s.fields.put("content", r.get("content", ""));
		s.fields.put("email", r.get("email", ""));
		s.fields.put("qq", r.get("qq", ""));
		store.submissions.add(s);
		return ok();
	}

	private Object categoryAll() {
		List<Object> out = Json.arr();
		for (Store.Category c : store.categories) {
			out.add(Json.obj("id", c.id, "name", c.name));
		}
		// a bare array, as analysisIndexTagList reads it
		return out;
	}

	// ---- pages

	private Object pagesRecommends(Req r, String uid) {
		List<Store.Feed> featured = new ArrayList<Store.Feed>();
		for (Store.Feed f : store.feeds) {
			if (f.featured) {
				featured.add(f);
			}
		}
		featured.sort(NEWEST);
		List<Object> tagsOut = Json.arr();
		for (Store.Tag t : store.tags) {
			if (isChild(t) && (t.property & 2) != 0 && tagsOut.size() < 9) {
				tagsOut.add(tagJson(t, uid));
			}
		}
		List<Object> act = Json.arr();
		for (Store.Carousel c : store.carousel) {
			act.add(Json.obj("tag_id", fill(c.tagId), "title", c.title, "image", link(c.image)));
		}
		return ok("data", feedList(page(featured, r), uid), "banners", bannerList("home"), "tags", tagsOut,
				"activites", act);
	}

	private Object pagesExplore(String uid) {
		List<Store.Tag> list = new ArrayList<Store.Tag>();
		for (Store.Tag t : store.tags) {
			if (isChild(t)) {
				list.add(t);
			}
		}
		list.sort((a, b) -> Integer.compare(b.followers.size(), a.followers.size()));
		List<Object> tagsOut = Json.arr();
		for (Store.Tag t : list) {
			if (tagsOut.size() < 9) {
				tagsOut.add(tagJson(t, uid));
			}
		}
		return ok("banners", bannerList("explore"), "tags", tagsOut);
	}

	private Object pagesMy(Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		return ok("like", String.valueOf(me.unreadLikes), "comment", String.valueOf(me.unreadComments),
				"follow", String.valueOf(me.unreadFollows));
	}

	// ---- products

	private Object productAll() {
		List<Object> out = Json.arr();
		for (Store.Product p : store.products) {
			out.add(productJson(p));
		}
		// a bare array, as analysisProduct reads it
		return out;
	}

	private Object productInfo(Req r) {
		Store.Product p = store.product(r.get("product_id", ""));
		if (p == null) {
			return fail("商品不存在");
		}
		return ok("product", productJson(p));
	}

	private Object productExchange(Req r, Store.User me) {
		if (me == null) {
			return fail("请先登录");
		}
		Store.Product p = store.product(r.get("product_id", ""));
		if (p == null) {
			return fail("商品不存在");
		}
		if (me.point < p.point) {
			return fail("积分不够!");
		}
		me.point -= p.point;
		Store.Submission s = new Store.Submission();
		s.kind = "exchange";
		s.userId = me.id;
		s.createdAt = Store.now();
		s.fields.put("product_id", p.id);
		s.fields.put("point", String.valueOf(p.point));
		for (Map.Entry<String, String> e : r.p.entrySet()) {
			if (!e.getKey().equals("uid") && !e.getKey().equals("sign") && !e.getKey().equals("time")
					&& !e.getKey().equals("product_id")) {
				s.fields.put(e.getKey(), e.getValue());
			}
		}
		store.submissions.add(s);
		return ok("point", String.valueOf(me.point), "user", userJson(me, me.id));
	}
}
