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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

public class ApiServer {

	private static final int PAGE_SIZE = 10;
	private static final String LOGIN = "请先登录";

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

	public List<Store.Comment> comments(String feedId) {
		synchronized (store) {
			return where(store.comments, c -> c.feedId.equals(feedId));
		}
	}

	public List<Store.MoneyRecord> moneyRecords(String uid) {
		synchronized (store) {
			return where(store.moneyRecords, m -> m.userId.equals(uid));
		}
	}

	/** kind: "report", "feedback", "tag_apply", "exchange" */
	public List<Store.Submission> submissions(String kind) {
		synchronized (store) {
			return where(store.submissions, s -> s.kind.equals(kind));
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

		int num(String k, int dflt) {
			try {
				return Integer.parseInt(get(k, "").trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	static class Upload {
		String field, filename;
		byte[] data;
	}

	/** Ends a request with an error reply carrying its message. */
	private static final class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	static void check(boolean ok, String message) {
		if (!ok) {
			throw new Fail(message);
		}
	}

	static <T> T need(T value, String message) {
		check(value != null, message);
		return value;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			java.net.URI uri = ex.getRequestURI();
			String path = uri.getRawPath() == null ? "" : uri.getRawPath();
			if (uri.getScheme() == null && uri.getRawAuthority() != null) {
				// "//feed/like" parses as authority "feed" and path "/like"
				path = "/" + uri.getRawAuthority() + path;
			}
			path = decode(path.replaceAll("/{2,}", "/").replaceAll("^/+|/+$", ""));
			String query = uri.getRawQuery();
			requests.add(path + (query == null ? "" : "?" + query));

			if (path.startsWith("attachments/") || path.startsWith("thumb/") || path.startsWith("download/")
					|| path.equals(store.webPage)) {
				serveFile(ex, path);
				return;
			}

			Req req = new Req();
			req.path = path;
			parseQuery(query, req.p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && ct != null) {
				byte[] body = ex.getRequestBody().readAllBytes();
				if (ct.startsWith("application/x-www-form-urlencoded")) {
					// a form body carries parameters the way a query does
					parseQuery(new String(body, StandardCharsets.UTF_8), req.p);
				} else {
					parseMultipart(body, ct, req);
				}
			}
			Object reply;
			synchronized (store) {
				reply = route(req);
			}
			int status = reply == null ? 404 : 200;
			sendJson(ex, status, reply == null ? fail("接口不存在") : reply);
		} catch (Exception e) {
			e.printStackTrace();
			sendJson(ex, 500, fail("服务器错误"));
		}
	}

	private static void sendJson(HttpExchange ex, int status, Object reply) throws IOException {
		send(ex, status, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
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

	/** The app's uploads: text parts become parameters, file parts uploads. */
	private static void parseMultipart(byte[] body, String contentType, Req req) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		byte[] delim = ("--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim())
				.getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, crlf2, start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			// the CRLF before the delimiter is not data
			byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, next - 2));
			String name = null, filename = null;
			for (String attr : head.split("[;\r\n]")) {
				attr = attr.trim();
				if (attr.startsWith("name=")) {
					name = attr.substring(5).replace("\"", "");
				} else if (attr.startsWith("filename=")) {
					filename = attr.substring(9).replace("\"", "");
				}
			}
			if (name != null && filename == null) {
				req.p.put(name, new String(data, StandardCharsets.UTF_8));
			} else if (name != null && data.length > 0) {
				Upload u = new Upload();
				u.field = name;
				u.filename = filename;
				u.data = data;
				req.files.add(u);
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
			// thumb/<size spec>/<name>, where a ".png" name is asked for as ".png.jpg"
			String name = path.substring(path.lastIndexOf('/') + 1);
			key = "attachments/" + (name.endsWith(".png.jpg") ? name.substring(0, name.length() - 4) : name);
		}
		byte[] data;
		synchronized (store) {
			data = store.files.get(key);
		}
		if (data == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = key.endsWith(".png") ? "image/png"
				: key.endsWith(".jpg") || key.endsWith(".jpeg") ? "image/jpeg"
				: key.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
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
		if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
			return path == null ? "" : path;
		}
		return base + "/" + path;
	}

	String fill(String text) {
		return text == null ? "" : text.replace("{server}", base);
	}

	static <T> List<T> where(Collection<T> all, Predicate<T> keep) {
		List<T> out = new ArrayList<T>();
		for (T x : all) {
			if (keep.test(x)) {
				out.add(x);
			}
		}
		return out;
	}

	static <T> List<Object> map(List<T> items, Function<T, Object> shape) {
		List<Object> out = Json.arr();
		for (T x : items) {
			out.add(shape.apply(x));
		}
		return out;
	}

	/** The stored records of these ids, in order, leaving out unknown ones. */
	static <T> List<T> known(Collection<String> ids, Function<String, T> find) {
		List<T> out = new ArrayList<T>();
		for (String id : ids) {
			T x = find.apply(id);
			if (x != null) {
				out.add(x);
			}
		}
		return out;
	}

	/** The asked-for page (10 a page) of a list. */
	static <T> List<T> page(List<T> all, Req r) {
		int from = (Math.max(1, r.num("page", 1)) - 1) * PAGE_SIZE;
		return from >= all.size() ? new ArrayList<T>()
				: new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	/** Newest first, the later id first at the same time. */
	static <T> Comparator<T> newest(Function<T, String> at, Function<T, String> id) {
		return (a, b) -> {
			int c = at.apply(b).compareTo(at.apply(a));
			return c != 0 ? c : Integer.compare(Integer.parseInt(id.apply(b)), Integer.parseInt(id.apply(a)));
		};
	}

	private static final Comparator<Store.Feed> NEWEST = newest(f -> f.createdAt, f -> f.id);

	/** The list's user: user_id when given, else the signed-in user. */
	static String owner(Req r, String uid) {
		String of = r.get("user_id", "");
		return of.isEmpty() && uid != null ? uid : of;
	}

	// ------------------------------------------------------------------ counts

	List<Store.Feed> feedsBy(String uid) {
		List<Store.Feed> out = where(store.feeds, f -> f.userId.equals(uid));
		out.sort(NEWEST);
		return out;
	}

	List<Store.Like> likesOf(String feedId) {
		return where(store.likes, l -> l.feedId.equals(feedId));
	}

	int commentsOf(String feedId) {
		return where(store.comments, c -> c.feedId.equals(feedId)).size();
	}

	String relationship(String viewer, String other) {
		if (viewer == null || other == null || viewer.equals(other)) {
			return "0";
		}
		boolean a = store.follows(viewer, other);
		boolean b = store.follows(other, viewer);
		return a && b ? "3" : a ? "1" : b ? "2" : "0";
	}

	// ------------------------------------------------------------------ shapes

	/** The user as analysisLogin, analysisGzList, analysisSearchUser and friends read it. */
	Map<String, Object> userJson(Store.User u, String viewer) {
		boolean self = u.id.equals(viewer);
		Set<String> commented = new LinkedHashSet<String>();
		for (Store.Comment c : where(store.comments, c -> c.userId.equals(u.id))) {
			commented.add(c.feedId);
		}
		Map<String, String> following = store.following.get(u.id);
		return Json.obj(
				"id", u.id,
				"email", u.email,
				"username", u.account,
				"nickname", u.nickname,
				"created_at", u.createdAt,
				"followers_total", String.valueOf(where(store.following.values(), m -> m.containsKey(u.id)).size()),
				"following_total", String.valueOf(following == null ? 0 : following.size()),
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
				"today_point", String.valueOf(Store.today().equals(u.todayDate) ? u.todayPoint : 0),
				"has_payment_password", u.paymentPassword != null ? "true" : "false",
				"relationship", relationship(viewer, u.id),
				"checkin", u.checkin ? "true" : "false",
				"gbb_bg", link(u.bg),
				"like_feeds_total", String.valueOf(where(store.likes, l -> l.userId.equals(u.id)).size()),
				"following_tag_total", String.valueOf(where(store.tags, t -> t.followers.containsKey(u.id)).size()),
				"feed_likers_total", String.valueOf(where(store.likes, l -> {
					Store.Feed f = store.feed(l.feedId);
					return f != null && f.userId.equals(u.id);
				}).size()));
	}

	Map<String, Object> userSmall(Store.User u) {
		return Json.obj("id", u.id, "nickname", u.nickname, "avatar", link(u.avatar));
	}

	String imagesOf(Store.Feed f) {
		List<String> urls = new ArrayList<String>();
		for (String i : f.images) {
			urls.add(link(i));
		}
		return String.join(",", urls);
	}

	/** A feed as analysisFeeds, analysisFeedsToFb and analysisCommentFeed read it. */
	Map<String, Object> feedJson(Store.Feed f, String viewer) {
		Store.User author = store.user(f.userId);
		List<Store.Like> ls = likesOf(f.id);
		List<String> likers = new ArrayList<String>();
		for (Store.Like l : ls) {
			likers.add(l.userId);
		}
		return Json.obj(
				"id", f.id,
				"user_id", f.userId,
				"title", f.title,
				"content", fill(f.content),
				"images", imagesOf(f),
				"images_total", String.valueOf(f.images.size()),
				"type", f.type,
				"created_at", f.createdAt,
				"updated_at", f.updatedAt,
				"nickname", author.nickname,
				"avatar", link(author.avatar),
				"is_activity", "0",
				"voted", "false",
				"votes_times", "0",
				"liked", viewer != null && store.like(f.id, viewer) != null ? "true" : "false",
				"anonymous", f.anonymous,
				"share_times", String.valueOf(f.shareTimes),
				"bonus", Store.money(f.bonusCents),
				"shared", viewer != null && f.sharedBy.contains(viewer) ? "true" : "false",
				"comments_times", String.valueOf(commentsOf(f.id)),
				"likes_times", String.valueOf(ls.size()),
				"tags", map(known(f.tagIds, store::tag), t -> Json.obj("id", t.id, "name", t.name, "type", t.type,
						"property", String.valueOf(t.property))),
				"relationship", relationship(viewer, f.userId),
				"likes", map(known(likers, store::user), this::userSmall),
				"user", userJson(author, viewer));
	}

	List<Object> feedList(List<Store.Feed> feeds, String viewer) {
		return map(feeds, f -> feedJson(f, viewer));
	}

	/** A feed as the message lists show it beside a like or comment. */
	Map<String, Object> feedBrief(Store.Feed f) {
		return Json.obj("images", imagesOf(f), "content", fill(f.content));
	}

	boolean isChild(Store.Tag t) {
		return !"0".equals(t.parentId);
	}

	/** Feeds carrying the tag, or one of its children when it is a parent. */
	List<Store.Feed> feedsInTag(Store.Tag t) {
		Set<String> ids = new LinkedHashSet<String>();
		ids.add(t.id);
		for (Store.Tag c : where(store.tags, c -> t.id.equals(c.parentId))) {
			ids.add(c.id);
		}
		List<Store.Feed> out = where(store.feeds, f -> !Collections.disjoint(f.tagIds, ids));
		out.sort(NEWEST);
		return out;
	}

	List<Store.User> activeUsers(Store.Tag t) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Store.Feed f : feedsInTag(t)) {
			ids.add(f.userId);
		}
		return known(ids, store::user);
	}

	int unreadIn(Store.Tag t, String uid) {
		if (uid == null || !t.followers.containsKey(uid)) {
			return 0;
		}
		String since = t.seen.containsKey(uid) ? t.seen.get(uid) : t.followers.get(uid);
		return where(feedsInTag(t), f -> f.createdAt.compareTo(since) > 0 && !f.userId.equals(uid)).size();
	}

	/** A tag with every field the tag list parsers read. */
	Map<String, Object> tagJson(Store.Tag t, String viewer) {
		Map<String, Object> m = Json.obj(
				"id", t.id,
				"name", t.name,
				"type", t.type,
				"gbb_bg", link(t.gbbBg),
				"cover", link(t.cover),
				"icon", link(t.icon),
				"content", t.content,
				"is_follow", viewer != null && t.followers.containsKey(viewer) ? "true" : "false",
				"active_users_total", String.valueOf(activeUsers(t).size()),
				"unread_total", String.valueOf(unreadIn(t, viewer)));
		if (t.activityStartAt != null) {
			m.put("activity_start_at", t.activityStartAt);
			m.put("activity_stop_at", t.activityStopAt == null ? "" : t.activityStopAt);
		}
		return m;
	}

	List<Object> tagList(List<Store.Tag> tags, String viewer) {
		return map(tags, t -> tagJson(t, viewer));
	}

	/** The tag header analysisTag and analysisTagFeedListTag read. */
	Map<String, Object> tagHeader(Store.Tag t, String viewer) {
		Map<String, Object> m = tagJson(t, viewer);
		List<Store.User> active = activeUsers(t);
		Store.User creator = store.user(t.creatorId);
		m.put("managers", map(known(t.managers, store::user), this::userSmall));
		m.put("active_users", map(active.subList(0, Math.min(8, active.size())), this::userSmall));
		m.put("relation_tags", tagList(known(t.relationTags, store::tag), viewer));
		m.put("creator", creator == null ? Json.obj("id", "0", "nickname", "", "avatar", "") : userSmall(creator));
		return m;
	}

	List<Object> bannerList(String place) {
		return map(where(store.banners, b -> b.place.equals(place)),
				b -> Json.obj("title", b.title, "url", fill(b.url), "image", link(b.image), "order", b.order));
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

	Store.Comment comment(String id) {
		List<Store.Comment> hit = where(store.comments, c -> c.id.equals(id));
		return hit.isEmpty() ? null : hit.get(0);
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
			obj.put("title", f == null || f.title.isEmpty() ? r.explain : f.title);
		} else if ("charge".equals(r.objType)) {
			obj.put("id", r.objId);
			obj.put("title", r.explain);
		}
		// an invite record has an object without a title; the app labels it itself
		return Json.obj("id", r.id, "user_id", r.userId, "type", r.type, "explain", r.explain,
				"value", (r.valueCents > 0 ? "+" : "") + Store.money(r.valueCents),
				"balance", Store.money(r.balanceCents), "status", r.status, "created_at", r.createdAt,
				"month", String.valueOf(Integer.parseInt(r.createdAt.substring(5, 7))),
				"obj_id", r.objId, "obj_type", r.objType, "obj", obj);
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

	/** Keeps a report, feedback, tag application or exchange: fields as name, value pairs. */
	void submit(String kind, String uid, String... fields) {
		Store.Submission s = new Store.Submission();
		s.kind = kind;
		s.userId = uid;
		for (int i = 0; i + 1 < fields.length; i += 2) {
			s.fields.put(fields[i], fields[i + 1]);
		}
		store.submissions.add(s);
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

	// ------------------------------------------------------------------ routes

	private Object route(Req r) {
		String uid = r.get("uid");
		Store.User me = uid == null ? null : store.user(uid);
		try {
			switch (r.path) {
			case "account/login":
				return login(r);
			case "account/unbind-bdid":
				need(me, LOGIN).bdid = "";
				return ok();
			case "account/add-point":
				return addPoint(r, need(me, LOGIN));
			case "account/change-payment-password":
				return changePaymentPassword(r, need(me, LOGIN));
			case "account/invite-code":
				return inviteCode(r, need(me, LOGIN));
			case "account/money-records":
				return moneyRecords(r, need(me, LOGIN));
			case "charge-mobile/charge":
				return chargeMobile(r, need(me, LOGIN));
			case "friend/info":
				return ok("user", userJson(need(store.user(owner(r, uid)), "用户不存在"), uid));
			case "friend/follow":
				return follow(r, need(me, LOGIN), true);
			case "friend/unfollow":
				return follow(r, need(me, LOGIN), false);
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
				return ok("data", feedList(page(feedsSorted(posts(store.feeds)), r), uid), "banners", bannerList("list"));
			case "feed/all":
				return feedAll(r, uid);
			case "feed/tag":
				return feedTag(r, uid);
			case "feed/special":
				return feedSpecial(r, uid);
			case "feed/comments":
				return feedComments(r, uid);
			case "feed/like":
				return like(r, need(me, LOGIN), true);
			case "feed/unlike":
				return like(r, need(me, LOGIN), false);
			case "feed/delete":
				return deleteFeed(r, need(me, LOGIN));
			case "feed/report":
				need(me, LOGIN);
				submit("report", me.id, "feed_id", feedArg(r).id, "content", r.get("content", "").trim());
				return ok();
			case "feed/share":
				return share(r, me);
			case "feed/be-likes":
				return beLikes(r, need(me, LOGIN));
			case "feed/be-comments":
				return beComments(r, need(me, LOGIN));
			case "feed/create":
				return createFeed(r, need(me, LOGIN));
			case "feed/comment":
				return createComment(r, need(me, LOGIN));
			case "feed/delete-comment":
				return deleteComment(r, need(me, LOGIN));
			case "account/update":
				return updateProfile(r, need(me, LOGIN));
			case "feedback/create":
				submit("feedback", uid == null ? "" : uid, "content", r.get("content", "").trim(), "email", r.get("email", ""));
				return ok();
			case "tag/all":
				return tagAll(r, uid);
			case "tag/recommends":
				// a bare array, as analysisTagList reads it
				return tagList(where(store.tags, t -> isChild(t) && (t.property & 2) != 0), uid);
			case "tag/search":
				String kw = r.get("keywords", "").trim();
				return ok("data", tagList(page(where(store.tags, t -> isChild(t) && !kw.isEmpty() && t.name.contains(kw)), r), uid));
			case "tag/following":
				return tagFollowing(r, uid);
			case "tag/posted":
				return tagPosted(r, uid);
			case "tag/created":
				String creator = owner(r, uid);
				return ok("data", tagList(page(where(store.tags, t -> isChild(t) && creator.equals(t.creatorId)), r), uid));
			case "tag/follow":
				return tagFollow(r, need(me, LOGIN), true);
			case "tag/unfollow":
				return tagFollow(r, need(me, LOGIN), false);
			case "tag/apply":
				return tagApply(r, need(me, LOGIN));
			case "category/all":
				// a bare array, as analysisIndexTagList reads it
				return map(store.categories, c -> Json.obj("id", c.id, "name", c.name));
			case "pages/recommends":
				return pagesRecommends(r, uid);
			case "pages/explore":
				return pagesExplore(uid);
			case "pages/my":
				need(me, LOGIN);
				return ok("like", String.valueOf(me.unreadLikes), "comment", String.valueOf(me.unreadComments),
						"follow", String.valueOf(me.unreadFollows));
			case "app/update":
				return ok("version", store.appVersion, "description", store.appDescription, "url", link(store.appFile));
			case "product/all":
				// a bare array, as analysisProduct reads it
				return map(store.products, this::productJson);
			case "product/info":
				return ok("product", productJson(productArg(r)));
			case "product/exchange":
				return productExchange(r, need(me, LOGIN));
			default:
				return null;
			}
		} catch (Fail f) {
			return fail(f.getMessage());
		}
	}

	Store.Feed feedArg(Req r) {
		return need(store.feed(r.get("feed_id", "")), "动态不存在");
	}

	Store.Tag tagArg(Req r) {
		return need(store.tag(r.get("tag_id", "")), "话题不存在");
	}

	Store.Product productArg(Req r) {
		return need(store.product(r.get("product_id", "")), "商品不存在");
	}

	/** Posts only: the official account's articles are listed by category (feed/all) alone. */
	List<Store.Feed> posts(List<Store.Feed> feeds) {
		return where(feeds, f -> !"article".equals(f.type));
	}

	List<Store.Feed> feedsSorted(List<Store.Feed> feeds) {
		List<Store.Feed> out = new ArrayList<Store.Feed>(feeds);
		out.sort(NEWEST);
		return out;
	}

	// ---- account

	private Object login(Req r) {
		String account = r.get("account", "").trim();
		for (Store.User u : store.users) {
			if (account.equals(u.account) && u.password.equals(r.get("password"))) {
				return ok("user", userJson(u, u.id));
			}
		}
		return fail("账号或密码错误");
	}

	private Object addPoint(Req r, Store.User me) {
		int point = r.num("point", 0);
		check(point > 0, "积分参数错误");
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
		check(me.paymentPassword == null || me.paymentPassword.equals(r.get("old_payment_password", "")), "原支付密码错误");
		me.paymentPassword = r.get("payment_password", "");
		return ok();
	}

	private Object inviteCode(Req r, Store.User me) {
		String code = r.get("invite_code", "").trim();
		check("0".equals(me.inviterId) || me.inviterId.isEmpty(), "已经使用过邀请码了");
		List<Store.User> hit = where(store.users, u -> u.inviteCode.equalsIgnoreCase(code));
		check(!hit.isEmpty(), "邀请码无效");
		Store.User inviter = hit.get(hit.size() - 1);
		check(inviter != me, "不能填写自己的邀请码");
		long reward = 200;
		me.inviterId = inviter.id;
		me.bonusCents += reward;
		addRecord(me, "invite", "邀请奖励", reward, "1", inviter.id, "user");
		inviter.bonusCents += reward;
		addRecord(inviter, "invite", "邀请奖励", reward, "1", me.id, "user");
		return ok();
	}

	private Object moneyRecords(Req r, Store.User me) {
		List<Store.MoneyRecord> mine = where(store.moneyRecords, m -> m.userId.equals(me.id));
		mine.sort(newest(m -> m.createdAt, m -> m.id));
		return ok("data", map(page(mine, r), this::recordJson));
	}

	private Object chargeMobile(Req r, Store.User me) {
		String phone = r.get("phone", "").trim();
		check(phone.matches("1\\d{10}"), "请输入正确的手机号");
		long value = Store.cents(r.get("value", ""));
		check(me.paymentPassword != null, "请先设置支付密码");
		check(me.paymentPassword.equals(r.get("payment_password", "")), "支付密码错误");
		check(me.bonusCents >= value, "余额不足");
		me.bonusCents -= value;
		addRecord(me, "charge", "话费充值 " + phone, -value, "0", phone, "charge");
		return ok();
	}

	// ---- friends

	private Object follow(Req r, Store.User me, boolean on) {
		Store.User other = need(store.user(r.get("user_id", "")), "用户不存在");
		check(other != me, "不能关注自己");
		boolean follows = store.follows(me.id, other.id);
		if (on) {
			check(!follows, "已经关注过了");
			store.addFollow(me.id, other.id, Store.now());
			other.unreadFollows++;
		} else {
			check(follows, "还没有关注该用户");
			store.following.get(me.id).remove(other.id);
		}
		return ok();
	}

	private Object friendList(Req r, String uid, boolean followingList) {
		String of = owner(r, uid);
		List<String> ids;
		if (followingList) {
			// newest followed first
			ids = new ArrayList<String>(store.following.getOrDefault(of, Collections.emptyMap()).keySet());
			Collections.reverse(ids);
		} else {
			// newest follower first
			ids = where(store.following.keySet(), fan -> store.following.get(fan).containsKey(of));
			ids.sort((a, b) -> store.following.get(b).get(of).compareTo(store.following.get(a).get(of)));
			if (of.equals(uid) && store.user(of) != null) {
				store.user(of).unreadFollows = 0;
			}
		}
		return ok("data", map(page(known(ids, store::user), r), u -> userJson(u, uid)));
	}

	private Object findUsers(Req r, String uid) {
		String kw = r.get("keywords", "").trim();
		check(!kw.isEmpty(), "请输入关键字");
		List<Store.User> hits = where(store.users, u -> u.nickname.contains(kw) || u.account.equalsIgnoreCase(kw));
		return ok("peoples", Json.obj("data", map(page(hits, r), u -> userJson(u, uid))));
	}

	private Object bonusRanking() {
		List<Store.User> list = new ArrayList<Store.User>(store.users);
		list.sort((a, b) -> Long.compare(b.bonusCents, a.bonusCents));
		return ok("data", map(list.subList(0, Math.min(20, list.size())),
				u -> Json.obj("id", u.id, "nickname", u.nickname, "bonus", Store.money(u.bonusCents))));
	}

	// ---- feeds

	private Object feedUser(Req r, String uid) {
		Store.User u = need(store.user(owner(r, uid)), "用户不存在");
		return ok("user", userJson(u, uid), "feeds", Json.obj("data", feedList(page(feedsBy(u.id), r), uid)));
	}

	private Object feedLikes(Req r, String uid) {
		String of = owner(r, uid);
		List<Store.Like> mine = where(store.likes, l -> l.userId.equals(of) && store.feed(l.feedId) != null);
		mine.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
		return ok("data", map(page(mine, r), l -> feedJson(store.feed(l.feedId), uid)), "banners", bannerList("list"));
	}

	private Object feedAll(Req r, String uid) {
		boolean bonusOnly = "1".equals(r.get("has_bonus"));
		String category = r.get("category_id", "");
		List<Store.Feed> all = where(store.feeds,
				f -> !(bonusOnly && f.bonusCents <= 0) && (category.isEmpty() || category.equals(f.categoryId)));
		return ok("data", feedList(page(feedsSorted(all), r), uid));
	}

	/** Opening a followed tag's list marks its feeds read. */
	void markSeen(Store.Tag t, String uid) {
		if (uid != null && t.followers.containsKey(uid)) {
			t.seen.put(uid, Store.now());
		}
	}

	private Object feedTag(Req r, String uid) {
		Store.Tag t = tagArg(r);
		List<Store.Feed> all = posts(feedsInTag(t));
		List<Store.Feed> featured = where(all, f -> f.featured);
		List<Store.Feed> shown = "0".equals(r.get("property", "0")) ? all : featured;
		markSeen(t, uid);
		return ok("feeds", Json.obj("data", feedList(page(shown, r), uid)),
				"tag", tagHeader(t, uid),
				"total", String.valueOf(all.size()),
				"recommends_total", String.valueOf(featured.size()),
				"banners", bannerList("list"));
	}

	private Object feedSpecial(Req r, String uid) {
		Store.Tag t = tagArg(r);
		List<Store.Feed> all = posts(feedsInTag(t));
		// checked authors' feeds are "1", the others "0"
		List<Store.Feed> byChecked = where(all, f -> store.user(f.userId) != null && "1".equals(store.user(f.userId).checked));
		List<Store.Feed> others = where(all, f -> !byChecked.contains(f));
		markSeen(t, uid);
		List<Store.Feed> shown = "0".equals(r.get("checked")) ? others : byChecked;
		return ok("feeds", Json.obj("data", feedList(page(shown, r), uid)),
				"tag", tagHeader(t, uid),
				"total", String.valueOf(all.size()),
				"recommends_total", String.valueOf(byChecked.size()),
				"total_0", String.valueOf(others.size()),
				"total_1", String.valueOf(byChecked.size()));
	}

	private Object feedComments(Req r, String uid) {
		Store.Feed f = feedArg(r);
		if ("1".equals(r.get("show"))) {
			f.showTimes++;
		}
		String cid = r.get("comment_id", "");
		List<Store.Comment> tops;
		if (!cid.isEmpty()) {
			// one comment's thread: its top-level comment with all replies
			Store.Comment c = comment(cid);
			check(c != null && c.feedId.equals(f.id) && visible(c, f, uid), "评论不存在");
			tops = List.of("0".equals(c.parentId) ? c : comment(c.parentId));
		} else {
			tops = where(store.comments, c -> c.feedId.equals(f.id) && "0".equals(c.parentId) && visible(c, f, uid));
			tops.sort((a, b) -> a.createdAt.compareTo(b.createdAt));
		}
		// top-level comments, each with its replies under "childs"
		List<Object> data = map(page(tops, r), c -> {
			Map<String, Object> m = commentJson(c);
			m.put("childs", Json.obj("data",
					map(where(store.comments, x -> x.parentId.equals(c.id) && visible(x, f, uid)), this::commentJson)));
			return m;
		});
		return ok("feed", feedJson(f, uid), "comments", Json.obj("data", data));
	}

	private Object like(Req r, Store.User me, boolean on) {
		Store.Feed f = feedArg(r);
		Store.Like existing = store.like(f.id, me.id);
		if (on) {
			check(existing == null, "你已经喜欢过该动态了");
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
			check(existing != null, "你还没有喜欢过该动态");
			store.likes.remove(existing);
		}
		return ok();
	}

	private Object deleteFeed(Req r, Store.User me) {
		Store.Feed f = feedArg(r);
		check(f.userId.equals(me.id), "只能删除自己的动态");
		store.feeds.remove(f);
		store.likes.removeIf(l -> l.feedId.equals(f.id));
		store.comments.removeIf(c -> c.feedId.equals(f.id));
		return ok();
	}

	private Object share(Req r, Store.User me) {
		Store.Feed f = feedArg(r);
		f.shareTimes++;
		if (r.get("bonus") != null) {
			// a share of a bonus feed: its stored bonus goes to the sharer once
			need(me, LOGIN);
			check(f.bonusCents > 0 && !f.sharedBy.contains(me.id), "已经领取过了");
			f.sharedBy.add(me.id);
			me.bonusCents += f.bonusCents;
			addRecord(me, "bonus", "分享奖励", f.bonusCents, "1", f.id, "feed");
		}
		return ok();
	}

	private Object beLikes(Req r, Store.User me) {
		List<Store.Like> got = where(store.likes, l -> {
			Store.Feed f = store.feed(l.feedId);
			return f != null && f.userId.equals(me.id) && !l.userId.equals(me.id);
		});
		got.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
		me.unreadLikes = 0;
		return ok("data", map(page(got, r), l -> Json.obj("id", l.id, "feed_id", l.feedId, "user_id", l.userId,
				"created_at", l.createdAt, "images", imagesOf(store.feed(l.feedId)), "user", userSmall(store.user(l.userId)))));
	}

	private Object beComments(Req r, Store.User me) {
		List<Store.Comment> got = where(store.comments, c -> {
			Store.Feed f = store.feed(c.feedId);
			return f != null && !c.userId.equals(me.id) && (f.userId.equals(me.id) || me.id.equals(c.friendId))
					&& visible(c, f, me.id);
		});
		got.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
		me.unreadComments = 0;
		return ok("data", map(page(got, r), c -> {
			Map<String, Object> m = commentJson(c);
			m.put("feed", feedBrief(store.feed(c.feedId)));
			return m;
		}));
	}

	private Object createFeed(Req r, Store.User me) {
		Store.Tag t = null;
		// the topic comes as given ("name") or as picked from the topic list ("#name#")
		String tagName = r.get("tag_name", "").trim().replaceAll("^#(.+)#$", "$1");
		if (!tagName.isEmpty()) {
			t = store.tagByName(tagName);
			if (t == null) {
				// a topic named by its writer is created with the post
				t = new Store.Tag();
				t.id = store.newId();
				t.name = tagName;
				t.parentId = "";
				t.type = "2";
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
		f.content = r.get("content", "").trim();
		f.type = "feed";
		f.categoryId = "0";
		f.anonymous = "1".equals(r.get("anonymous")) ? "1" : "0";
		f.createdAt = Store.now();
		f.updatedAt = f.createdAt;
		if (t != null) {
			f.tagIds.add(t.id);
		}
		for (Upload u : r.files) {
			f.images.add(storeUpload(u));
		}
		store.feeds.add(f);
		return ok("feed", Json.obj("id", f.id));
	}

	private Object createComment(Req r, Store.User me) {
		Store.Feed f = feedArg(r);
		Store.Comment answered = comment(r.get("comment_id", ""));
		check(answered == null || answered.feedId.equals(f.id), "评论不存在");
		Store.Comment c = new Store.Comment();
		c.id = store.newId();
		c.feedId = f.id;
		c.userId = me.id;
		// replies hang under the top-level comment they answer
		c.parentId = answered == null ? "0" : ("0".equals(answered.parentId) ? answered.id : answered.parentId);
		c.friendId = answered == null ? "0" : answered.userId;
		String visibleUid = r.get("visible_uid", "");
		c.visibleUid = store.user(visibleUid) == null ? "" : visibleUid;
		c.content = r.get("content", "").trim();
		c.images = r.files.isEmpty() ? "" : storeUpload(r.files.get(0));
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
		return ok();
	}

	private Object deleteComment(Req r, Store.User me) {
		Store.Comment c = need(comment(r.get("comment_id", "")), "评论不存在");
		check(c.userId.equals(me.id), "只能删除自己的评论");
		store.comments.remove(c);
		store.comments.removeIf(x -> x.parentId.equals(c.id));
		return ok();
	}

	/** Only the fields sent change; an empty field is not sent. */
	private Object updateProfile(Req r, Store.User me) {
		String nickname = r.get("nickname");
		if (nickname != null) {
			String nick = nickname.trim();
			check(!nick.isEmpty(), "昵称不能为空");
			check(where(store.users, u -> u != me && u.nickname.equals(nick)).isEmpty(), "昵称已被使用");
			me.nickname = nick;
		}
		me.birthday = r.get("birthday", me.birthday);
		me.city = r.get("city_name", me.city);
		me.phone = r.get("phone", me.phone).trim();
		me.tagsName = r.get("tags_name", me.tagsName);
		me.interestTagsName = r.get("interest_tags_name", me.interestTagsName);
		for (Upload u : r.files) {
			if (u.field.equals("gbb_bg")) {
				me.bg = storeUpload(u);
			} else {
				me.avatar = storeUpload(u);
			}
		}
		return ok("user", userJson(me, me.id));
	}

	// ---- tags

	private Object tagAll(Req r, String uid) {
		String parent = r.get("parent_id", "");
		int bits = r.num("property", 0);
		List<Store.Tag> list = where(store.tags, t -> (parent.isEmpty() ? isChild(t) : parent.equals(t.parentId))
				&& (bits == 0 || (t.property & bits) != 0));
		if ("rand".equals(r.get("order"))) {
			Collections.shuffle(list);
			return ok("data", tagList(list.subList(0, Math.min(list.size(), Math.max(1, r.num("limit", PAGE_SIZE)))), uid));
		}
		return ok("data", tagList(page(list, r), uid));
	}

	private Object tagFollowing(Req r, String uid) {
		String of = owner(r, uid);
		List<Store.Tag> list = where(store.tags, t -> t.followers.containsKey(of));
		list.sort((a, b) -> b.followers.get(of).compareTo(a.followers.get(of)));
		return ok("data", tagList(page(list, r), uid));
	}

	private Object tagPosted(Req r, String uid) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Store.Feed f : feedsBy(owner(r, uid))) {
			ids.addAll(f.tagIds);
		}
		return ok("data", tagList(page(known(ids, store::tag), r), uid));
	}

	private Object tagFollow(Req r, Store.User me, boolean on) {
		Store.Tag t = tagArg(r);
		if (on) {
			check(!t.followers.containsKey(me.id), "已经订阅过了");
			t.followers.put(me.id, Store.now());
		} else {
			check(t.followers.containsKey(me.id), "还没有订阅该话题");
			t.followers.remove(me.id);
			t.seen.remove(me.id);
		}
		return ok();
	}

	private Object tagApply(Req r, Store.User me) {
		Store.Tag t = tagArg(r);
		check(!t.managers.contains(me.id), "你已经是该话题的主持人了");
		check(where(store.submissions, s -> "tag_apply".equals(s.kind) && me.id.equals(s.userId)
				&& t.id.equals(s.fields.get("tag_id"))).isEmpty(), "你已经申请过了,请耐心等待审核");
		submit("tag_apply", me.id, "tag_id", t.id, "content", r.get("content", ""), "email", r.get("email", ""),
				"qq", r.get("qq", ""));
		return ok();
	}

	// ---- pages

	private Object pagesRecommends(Req r, String uid) {
		List<Store.Feed> featured = feedsSorted(where(posts(store.feeds), f -> f.featured));
		List<Store.Tag> tags = where(store.tags, t -> isChild(t) && (t.property & 2) != 0);
		return ok("data", feedList(page(featured, r), uid), "banners", bannerList("home"),
				"tags", tagList(tags.subList(0, Math.min(9, tags.size())), uid),
				"activites", map(store.carousel, c -> Json.obj("tag_id", fill(c.tagId), "title", c.title, "image", link(c.image))));
	}

	private Object pagesExplore(String uid) {
		List<Store.Tag> list = where(store.tags, this::isChild);
		list.sort((a, b) -> Integer.compare(b.followers.size(), a.followers.size()));
		return ok("banners", bannerList("explore"), "tags", tagList(list.subList(0, Math.min(9, list.size())), uid));
	}

	// ---- products

	private Object productExchange(Req r, Store.User me) {
		Store.Product p = productArg(r);
		check(me.point >= p.point, "积分不够!");
		me.point -= p.point;
		submit("exchange", me.id, "product_id", p.id, "point", String.valueOf(p.point));
		return ok("point", String.valueOf(me.point));
	}
}
