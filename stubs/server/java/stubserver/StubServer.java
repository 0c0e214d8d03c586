// Stub server: stands in for the encyclopedia's servers (api.php on any host, the picture and upload
// hosts), the weibo platforms' sign-in and posting endpoints, and the ad push service, none of which
// can be reached here. The app reaches it through the JVM proxy setting, so every request arrives with
// an absolute URI. Data lives in memory, seeded from stubs/server/seed.json (system property stub.seed).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
	static final String PIC = "http://att.welnetro.com/pic/";
	static final String UPLOAD = "http://att.welnetro.com/upload/";
	static final String AD_HOST = "push.ad.example";
	/** Platform id -> host (1 is not a platform). */
	static final List<String> PLATFORM_HOSTS = Arrays.asList(
			"weibo.sina.example", null, "api.renren.example", "open.t.qq.example", "api.t.163.example");
	static final Pattern PIC_PATH = Pattern.compile("/pic/(\\d+)x(\\d+)/(.+)\\.png");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** System property holding the running HttpServer, shared by this class's copies in other class loaders. */
	static final String RUNNING = "stubserver.running";

	/** One reply: HTTP code, content type, body. */
	record Reply(int code, String type, byte[] body) {
	}

	private static HttpServer server;

	// The data, rebuilt from the seed by reset().
	private static JSONObject baike;
	private static List<JSONObject> categories, articles, questions, items, ads;
	private static Map<Long, List<Long>> shares, favs;
	private static Map<String, Long> accounts; // "platform:account" -> uid
	private static Map<String, String> tokens; // access token -> "platform:account"
	private static Map<String, byte[]> files, uploads; // ad files by name, uploads by "<n>.<ext>"
	private static Map<Integer, List<JSONObject>> posts; // per platform: {id, status, pic}
	private static List<String> requests;
	private static long nextUid, nextMsgid;
	private static int nextUpload, nextToken, nextPost;

	// ---- public API ----

	/**
	 * Starts on 127.0.0.1:port; when already running, only reloads the seed. A server started by a copy of
	 * this class in another class loader (another Robolectric sandbox) is stopped and replaced.
	 */
	public static synchronized void start(int port) throws IOException {
		reset();
		Object running = System.getProperties().get(RUNNING);
		if (server != null && server == running) {
			return;
		}
		if (running instanceof HttpServer other) {
			other.stop(0);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		System.getProperties().put(RUNNING, server);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			System.getProperties().remove(RUNNING, server);
			server = null;
		}
	}

	/** Reloads the seed data and forgets everything recorded. */
	public static synchronized void reset() {
		try {
			JSONObject seed = new JSONObject(Files.readString(
					Path.of(System.getProperty("stub.seed", "stubs/server/seed.json")), StandardCharsets.UTF_8));
			baike = seed.getJSONObject("baike");
			categories = list(seed.getJSONArray("categories"));
			articles = list(seed.getJSONArray("articles"));
			questions = list(seed.getJSONArray("questions"));
			items = list(seed.getJSONArray("shaiwu"));
			ads = list(seed.getJSONArray("ads"));
			shares = idLists(seed.getJSONObject("shares"));
			favs = idLists(seed.getJSONObject("favs"));
			accounts = new HashMap<>();
			nextUid = 2001;
			for (JSONObject a : list(seed.getJSONArray("accounts"))) {
				accounts.put(a.getInt("platform") + ":" + a.getString("account"), a.getLong("uid"));
				nextUid = Math.max(nextUid, a.getLong("uid") + 1);
			}
			files = new HashMap<>();
			JSONObject f = seed.getJSONObject("files");
			for (String name : keys(f)) {
				files.put(name, f.getString(name).getBytes(StandardCharsets.UTF_8));
			}
			nextMsgid = 1 + items.stream().mapToLong(it -> it.optLong("msgid")).max().orElse(0);
			tokens = new HashMap<>();
			uploads = new LinkedHashMap<>();
			posts = new HashMap<>();
			requests = new ArrayList<>();
			nextUpload = nextToken = nextPost = 0;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("stub seed: " + e, e);
		}
	}

	/** Texts posted to a platform (0, 2, 3, 4), oldest first. */
	public static synchronized List<String> posts(int platform) {
		return platformPosts(platform).stream().map(p -> p.optString("status")).toList();
	}

	/** Per post to a platform: the pic URL sent, "bytes:<n>" for an uploaded picture, or "". */
	public static synchronized List<String> postPictures(int platform) {
		return platformPosts(platform).stream().map(p -> p.optString("pic")).toList();
	}

	/** A copy of a shaiwu item (msgid, uid, time, width, height, counts, ..., pic for uploads), or null. */
	public static synchronized JSONObject shaiwu(long msgid) {
		JSONObject it = item(msgid);
		return it == null ? null : copy(it);
	}

	/** Msgids of uid's list in the order the server answers it: type upload, share or fav. */
	public static synchronized List<Long> userList(long uid, String type) {
		return userItems(uid, type).stream().map(it -> it.optLong("msgid")).toList();
	}

	/** The uid the encyclopedia gave platform+account, or null. */
	public static synchronized Long uid(int platform, String account) {
		return accounts.get(platform + ":" + account);
	}

	/** URLs of the uploaded files, in upload order. */
	public static synchronized List<String> uploads() {
		return uploads.keySet().stream().map(n -> UPLOAD + n).toList();
	}

	/** Every request so far: "METHOD http://host/path?query". */
	public static synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("stub server on 127.0.0.1:" + args[0]);
	}

	// ---- dispatch ----

	private static void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (StubServer.class) {
				r = route(ex, body);
			}
		} catch (Exception e) {
			r = json(500, fail(e.toString()));
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body());
		}
	}

	private static Reply route(HttpExchange ex, byte[] body) {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost()
				: ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = uri.getRawPath();
		requests.add(ex.getRequestMethod() + " " + (uri.getHost() != null ? uri : "http://" + host + uri));
		Map<String, String> p = new LinkedHashMap<>();
		parse(uri.getRawQuery(), p);
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] payload = body; // the body, unless it carries form parameters
		if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), p);
			payload = new byte[0];
		}
		int platform = PLATFORM_HOSTS.indexOf(host);
		if (platform >= 0) {
			return platform(platform, path, p, payload);
		}
		if (host.equals(AD_HOST)) {
			return ad(path);
		}
		if (path.startsWith("/pic/")) {
			return picture(path);
		}
		if (path.startsWith("/upload/")) {
			byte[] data = uploads.get(path.substring("/upload/".length()));
			return data == null ? unknown() : new Reply(200, imageType(path), data);
		}
		if (path.endsWith("/upload.php")) {
			return upload(p.get("name"), payload);
		}
		return api(p);
	}

	private static Reply api(Map<String, String> p) {
		String b = p.containsKey("baike_id") ? p.get("baike_id") : p.get("baikeid");
		if (b != null && !b.equals(baike.optString("id"))) {
			return json(200, fail("百科不存在"));
		}
		String action = p.get("m") + "." + p.get("a");
		return switch (action) {
			case "baike.view" -> ok(baikeInfo());
			case "category.list" -> ok(new JSONArray(categories.stream().map(StubServer::category).toList()));
			case "article.list" -> articleList(p);
			case "article.view2" -> articlePage(article(num(p, "article_id", 0)));
			case "article.pics" -> articlePics(article(num(p, "article_id", 0)));
			case "question.list" -> ok(page(questions, num(p, "start", 0), num(p, "limit", 10), q -> q));
			case "shaiwu.list" -> shaiwuList(p);
			case "shaiwu.userlist" -> ok(pageByNumber(userItems(num(p, "uid", 0), p.getOrDefault("type", "upload")),
					p, it -> shaiwuJson(it, 0, 0)));
			case "shaiwu.view" -> shaiwuView(item(num(p, "msgid", 0)));
			case "shaiwu.love" -> love(num(p, "msgid", 0), num(p, "uid", 0));
			case "shaiwu.remove" -> remove(num(p, "msgid", 0), num(p, "uid", 0), p.getOrDefault("type", "upload"));
			case "shaiwu.save" -> save(num(p, "uid", 0), p.getOrDefault("description", ""), p.getOrDefault("pic_url", ""));
			case "shaiwu.share" -> share(num(p, "msgid", 0), num(p, "uid", 0));
			case "user.login" -> login(p.get("platform"), p.get("token"), p.get("uid"));
			default -> unknown();
		};
	}

	// ---- encyclopedia: info, categories, articles ----

	private static JSONObject baikeInfo() {
		JSONObject v = new JSONObject();
		put(v, "bk_icon_image", PIC + "80x80/logo.png");
		put(v, "bk_name", baike.optString("name"));
		put(v, "question_total", questions.size());
		put(v, "article_total", articles.size());
		put(v, "expert_total", baike.optJSONArray("experts").length());
		put(v, "summary", baike.optString("summary"));
		put(v, "cheif_editors", baike.optString("chief_editor"));
		put(v, "sub_editors", names(baike.optJSONArray("sub_editors")));
		put(v, "experts", names(baike.optJSONArray("experts")));
		put(v, "domain", baike.optString("domain"));
		return v;
	}

	private static JSONObject category(JSONObject c) {
		return obj("id", c.optInt("id"), "parent_id", c.optInt("parent_id"), "category_name", c.optString("name"),
				"baike_id", baike.optInt("id"), "status", 1);
	}

	private static Reply articleList(Map<String, String> p) {
		long cat = num(p, "category_id", -1);
		List<JSONObject> list = articles.stream()
				.filter(a -> cat < 0 || a.optLong("category_id") == cat)
				.sorted(newest("time", "id")).toList();
		return ok(page(list, num(p, "start", 0), num(p, "limit", 10), a -> obj("id", a.optInt("id"),
				"title", a.optString("title"), "summary", a.optString("summary"),
				"pic_url", pics(a).stream().findFirst().orElse(""),
				"category_id", a.optInt("category_id"), "time", a.optString("time"))));
	}

	private static Reply articlePics(JSONObject a) {
		return a == null ? json(200, fail("文章不存在")) : ok(new JSONArray(pics(a)));
	}

	/** The reader's page: title, summary, body, pictures, and the calls into window.artShowAction. */
	private static Reply articlePage(JSONObject a) {
		if (a == null) {
			return json(404, fail("文章不存在"));
		}
		String title = a.optString("title"), summary = a.optString("summary");
		StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
				.append(esc(title)).append("</title></head>\n<body>\n<h1>").append(esc(title)).append("</h1>\n")
				.append("<p class=\"summary\">").append(esc(summary)).append("</p>\n")
				.append("<div class=\"content\"><p>").append(esc(a.optString("body"))).append("</p>\n");
		List<String> pics = pics(a);
		for (String pic : pics) {
			h.append("<img src=\"").append(pic).append("\" onclick=\"window.artShowAction.showImg(this.src)\">\n");
		}
		h.append("</div>\n<script>\nif (window.artShowAction) {\n")
				.append("\twindow.artShowAction.getArticleTitle(encodeURIComponent(").append(JSONObject.quote(title)).append("));\n")
				.append("\twindow.artShowAction.getArticleSummary(encodeURIComponent(").append(JSONObject.quote(summary)).append("));\n")
				.append("\twindow.artShowAction.getArticleDomain(").append(JSONObject.quote(baike.optString("domain"))).append(");\n");
		if (!pics.isEmpty()) {
			h.append("\twindow.artShowAction.getArticleImageUrl(").append(JSONObject.quote(pics.get(0))).append(");\n");
		}
		h.append("}\n</script>\n</body></html>\n");
		return new Reply(200, "text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The article's picture URLs: seed "pics" gives how many. */
	private static List<String> pics(JSONObject a) {
		List<String> l = new ArrayList<>();
		for (int k = 1; k <= a.optInt("pics"); k++) {
			l.add(PIC + "300x200/a" + a.optInt("id") + "-" + k + ".png");
		}
		return l;
	}

	// ---- shaiwu ----

	private static Reply shaiwuList(Map<String, String> p) {
		String type = p.getOrDefault("type", "new");
		String key = type.equals("mostforward") ? "share_count" : type.equals("hotvote") ? "fav_count" : "time";
		List<JSONObject> list = items.stream().sorted(newest(key, "msgid")).toList();
		int w = (int) num(p, "image_width", 0), maxH = (int) num(p, "image_max_height", 0);
		return ok(pageByNumber(list, p, it -> shaiwuJson(it, w, maxH)));
	}

	/** Items of uid's list: upload = owned (newest first), share / fav = last added first. */
	private static List<JSONObject> userItems(long uid, String type) {
		if (type.equals("share") || type.equals("fav")) {
			List<JSONObject> list = new ArrayList<>();
			for (long id : (type.equals("share") ? shares : favs).getOrDefault(uid, List.of())) {
				list.add(0, item(id));
			}
			return list;
		}
		return items.stream().filter(it -> it.optLong("uid") == uid).sorted(newest("time", "msgid")).toList();
	}

	/** The list fields of an item: its one picture, with its size scaled to width w (0: original) and at most maxH high. */
	private static JSONObject shaiwuJson(JSONObject it, int w, int maxH) {
		int ow = it.optInt("width"), oh = it.optInt("height");
		int pw = w > 0 ? w : ow;
		int ph = (int) Math.round((double) oh * pw / ow);
		if (maxH > 0) {
			ph = Math.min(maxH, ph);
		}
		JSONObject o = obj("pic_width", pw, "pic_height", ph, "pic_url", shaiwuPic(it));
		for (String k : new String[] {"msgid", "uid", "time", "fav_count", "share_count", "comment_count",
				"price", "source_url", "description"}) {
			put(o, k, it.opt(k));
		}
		put(o, "user_pic", userPic(it));
		return o;
	}

	private static Reply shaiwuView(JSONObject it) {
		if (it == null) {
			return json(200, fail("晒物不存在"));
		}
		JSONObject o = obj("pic_url", shaiwuPic(it), "user_pic", userPic(it));
		for (String k : new String[] {"description", "fav_count", "msgid", "share_count", "time", "uid", "source_url"}) {
			put(o, k, it.opt(k));
		}
		return ok(o);
	}

	private static Reply love(long msgid, long uid) {
		JSONObject it = item(msgid);
		if (it == null) {
			return json(200, fail("晒物不存在"));
		}
		List<Long> list = favs.computeIfAbsent(uid, k -> new ArrayList<>());
		if (list.contains(msgid)) {
			return json(200, fail("您已经喜欢过了"));
		}
		list.add(msgid);
		add(it, "fav_count", 1);
		return json(200, obj("status", 1, "msg", "ok"));
	}

	/** type share / fav: drop from uid's list; otherwise delete the item if uid owns it. */
	private static Reply remove(long msgid, long uid, String type) {
		JSONObject it = item(msgid);
		if (it == null) {
			return json(200, fail("晒物不存在"));
		}
		if (type.equals("share") || type.equals("fav")) {
			List<Long> list = (type.equals("share") ? shares : favs).getOrDefault(uid, new ArrayList<>());
			if (!list.remove(Long.valueOf(msgid))) {
				return json(200, fail("不在列表中"));
			}
			add(it, type.equals("share") ? "share_count" : "fav_count", -1);
		} else {
			if (it.optLong("uid") != uid) {
				return json(200, fail("只能删除自己的晒物"));
			}
			items.remove(it);
			shares.values().forEach(l -> l.remove(Long.valueOf(msgid)));
			favs.values().forEach(l -> l.remove(Long.valueOf(msgid)));
		}
		return json(200, obj("status", 1, "msg", "删除成功"));
	}

	/** A new item owned by uid; its size is the uploaded picture's (300x300 when unknown). */
	private static Reply save(long uid, String description, String picUrl) {
		int w = 300, h = 300;
		byte[] data = picUrl.startsWith(UPLOAD) ? uploads.get(picUrl.substring(UPLOAD.length())) : null;
		try {
			BufferedImage img = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
			if (img != null) {
				w = img.getWidth();
				h = img.getHeight();
			}
		} catch (IOException e) {
			// not a picture ImageIO reads: keep 300x300
		}
		long id = nextMsgid++;
		items.add(obj("msgid", id, "uid", uid, "time", LocalDateTime.now().format(TIME), "width", w, "height", h,
				"share_count", 0, "fav_count", 0, "comment_count", 0, "price", "0", "source_url", "",
				"description", description, "pic", picUrl));
		return ok(obj("msgid", id));
	}

	private static Reply share(long msgid, long uid) {
		JSONObject it = item(msgid);
		if (it == null) {
			return json(200, fail("晒物不存在"));
		}
		List<Long> list = shares.computeIfAbsent(uid, k -> new ArrayList<>());
		if (!list.contains(msgid)) {
			list.add(msgid);
		}
		add(it, "share_count", 1);
		return json(200, obj("status", 1, "msg", "ok"));
	}

	private static String shaiwuPic(JSONObject it) {
		return it.has("pic") ? it.optString("pic") : PIC + it.optInt("width") + "x" + it.optInt("height") + "/s" + it.optLong("msgid") + ".png";
	}

	private static String userPic(JSONObject it) {
		return PIC + "60x60/u" + it.optLong("uid") + ".png";
	}

	// ---- login, uploads, pictures, platforms, ads ----

	/**
	 * The encyclopedia's login with a platform token: the same platform+account always gets the same uid;
	 * with a uid (a logged-in user binding another platform) that account is linked to the given uid.
	 */
	private static Reply login(String platform, String token, String link) {
		String owner = token == null ? null : tokens.get(token);
		if (owner == null || !owner.startsWith(platform + ":")) {
			return json(200, fail("登录失败，授权无效"));
		}
		long uid = link == null || link.isEmpty() ? accounts.computeIfAbsent(owner, k -> nextUid++) : Long.parseLong(link);
		accounts.put(owner, uid);
		return ok(obj("uid", String.valueOf(uid), "name", owner.substring(owner.indexOf(':') + 1)));
	}

	private static Reply upload(String name, byte[] body) {
		String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
		String file = ++nextUpload + "." + ext;
		uploads.put(file, body);
		return ok(obj("url", UPLOAD + file));
	}

	/** /pic/<w>x<h>/<name>.png: a solid PNG of that size, its colour from the name's hash. */
	private static Reply picture(String path) {
		Matcher m = PIC_PATH.matcher(path);
		if (!m.matches()) {
			return unknown();
		}
		int w = Integer.parseInt(m.group(1)), h = Integer.parseInt(m.group(2));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, m.group(3).hashCode() & 0xFFFFFF);
		img.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Reply(200, "image/png", out.toByteArray());
	}

	/** A weibo platform: /oauth/token (sign-in stand-in) and /statuses/update (post, token checked). */
	private static Reply platform(int platform, String path, Map<String, String> p, byte[] payload) {
		// Unlike an OAuth 2.0 token endpoint, this branch accepts any HTTP method, needs no
		// grant_type, password or client credentials, and hands a new token to any non-empty
		// account; a missing account gets HTTP 200 with an "error" field, where OAuth 2.0 answers
		// errors with 400.
		if (path.equals("/oauth/token")) {
			String account = p.getOrDefault("account", "");
			if (account.isEmpty()) {
				return json(200, obj("error", "account required"));
			}
			String token = "tok" + platform + "-" + ++nextToken + "-" + Integer.toHexString(account.hashCode());
			tokens.put(token, platform + ":" + account);
			return json(200, obj("access_token", token, "name", account));
		}
		if (path.equals("/statuses/update")) {
			String owner = tokens.get(p.getOrDefault("access_token", ""));
			if (owner == null || !owner.startsWith(platform + ":")) {
				return json(200, obj("error", "invalid token"));
			}
			String pic = p.containsKey("pic") ? p.get("pic") : payload.length > 0 ? "bytes:" + payload.length : "";
			int id = ++nextPost;
			platformPosts(platform).add(obj("id", id, "status", p.getOrDefault("status", ""), "pic", pic));
			return json(200, obj("id", id));
		}
		return unknown();
	}

	private static Reply ad(String path) {
		if (path.equals("/msg.php")) {
			JSONArray list = new JSONArray();
			for (JSONObject a : ads) {
				String file = a.optString("filename");
				String url = a.has("url") ? a.optString("url") : "http://" + AD_HOST + "/download/" + file;
				list.put(obj("id", a.optInt("id"), "title", a.optString("title"), "message", a.optString("message"),
						"type", a.optInt("type"), "url", url, "filename", file));
			}
			return ok(list);
		}
		byte[] data = path.startsWith("/download/") ? files.get(path.substring("/download/".length())) : null;
		return data == null ? unknown() : new Reply(200, "application/octet-stream", data);
	}

	// ---- helpers ----

	private static JSONObject item(long msgid) {
		return items.stream().filter(it -> it.optLong("msgid") == msgid).findFirst().orElse(null);
	}

	private static JSONObject article(long id) {
		return articles.stream().filter(a -> a.optLong("id") == id).findFirst().orElse(null);
	}

	private static List<JSONObject> platformPosts(int platform) {
		return posts.computeIfAbsent(platform, k -> new ArrayList<>());
	}

	/** Order by key descending (numbers or time strings), ties by the id key descending. */
	private static Comparator<JSONObject> newest(String key, String idKey) {
		Comparator<JSONObject> c = key.equals("time")
				? Comparator.comparing((JSONObject o) -> o.optString(key))
				: Comparator.comparingLong((JSONObject o) -> o.optLong(key));
		return c.thenComparingLong(o -> o.optLong(idKey)).reversed();
	}

	/** {"count": total, "result": list[start, start+limit)}. */
	private static JSONObject page(List<JSONObject> list, long start, long limit, Function<JSONObject, JSONObject> f) {
		JSONArray result = new JSONArray();
		list.stream().skip(Math.max(0, start)).limit(Math.max(0, limit)).map(f).forEach(result::put);
		return obj("count", list.size(), "result", result);
	}

	/** Paging by 1-based page and count parameters. */
	private static JSONObject pageByNumber(List<JSONObject> list, Map<String, String> p, Function<JSONObject, JSONObject> f) {
		long count = num(p, "count", 10);
		return page(list, (num(p, "page", 1) - 1) * count, count, f);
	}

	private static Reply ok(Object value) {
		return json(200, obj("status", 1, "value", value));
	}

	private static JSONObject fail(String msg) {
		return obj("status", 0, "msg", msg);
	}

	private static Reply unknown() {
		return json(404, fail("unknown"));
	}

	private static Reply json(int code, JSONObject o) {
		return new Reply(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A JSONObject from alternating keys and values. */
	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void add(JSONObject o, String key, int delta) {
		put(o, key, o.optInt(key) + delta);
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONArray names(JSONArray a) {
		JSONArray r = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			r.put(obj("name", a.optString(i)));
		}
		return r;
	}

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	private static List<String> keys(JSONObject o) {
		List<String> l = new ArrayList<>();
		o.keys().forEachRemaining(k -> l.add(k));
		return l;
	}

	/** {"<uid>": [msgid, ...]} -> uid -> mutable msgid list. */
	private static Map<Long, List<Long>> idLists(JSONObject o) {
		Map<Long, List<Long>> m = new HashMap<>();
		for (String uid : keys(o)) {
			List<Long> ids = new ArrayList<>();
			JSONArray a = o.optJSONArray(uid);
			for (int i = 0; i < a.length(); i++) {
				ids.add(a.optLong(i));
			}
			m.put(Long.parseLong(uid), ids);
		}
		return m;
	}

	private static long num(Map<String, String> p, String key, long def) {
		String v = p.get(key);
		return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
	}

	private static void parse(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) {
				into.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
			}
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String imageType(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
	}
}
