package stubserver;

// Replacement for the app's servers, which cannot be had: the main JSON API, the member-card XML service and the
// medal API, all on one localhost port, working on in-memory data loaded from stubs/server/data.json.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static stubserver.Db.i;
import static stubserver.Db.s;

public class StubServer {
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final int CARD_PAGE = 5;
	private static final int[] USER_TYPES = {1, 2, 3, 6};

	private final ServerSocket front;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Db db;

	// The JDK's HttpServer answers 400 to a request target starting with "//", which the app sends
	// ("http://host/" + "/assets/..."), so a small relay on the public port collapses those slashes first.
	private StubServer(int port) throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		front = new ServerSocket(port, 50, local);
		http = HttpServer.create(new InetSocketAddress(local, 0), 0);
		db = new Db(dataDir(), "http://127.0.0.1:" + front.getLocalPort());
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		pool.execute(() -> {
			while (!front.isClosed()) {
				try {
					Socket c = front.accept();
					pool.execute(() -> relay(c));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private void relay(Socket c) {
		try (c; Socket b = new Socket(front.getInetAddress(), http.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			OutputStream out = b.getOutputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int ch; (ch = in.read()) != -1 && ch != '\n'; ) line.write(ch);
			out.write((line.toString(StandardCharsets.ISO_8859_1).replaceFirst("^(\\S+ )/{2,}", "$1/") + "\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			pool.execute(() -> {
				try {
					in.transferTo(out);
				} catch (IOException e) {
					// the exchange is over
				}
			});
			b.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// client or server side closed
		}
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String url() {
		return db.base;
	}

	public void reset() {
		synchronized (db) {
			try {
				db.load();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 1988);
		System.out.println("stub server at " + s.url());
		Thread.currentThread().join();
	}

	private static Path dataDir() {
		Path p = Paths.get("stubs", "server");
		if (Files.exists(p.resolve("data.json"))) return p;
		try {
			for (Path q = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()); q != null; q = q.getParent()) {
				if (Files.exists(q.resolve("data.json"))) return q;
				if (Files.exists(q.resolve("stubs/server/data.json"))) return q.resolve("stubs/server");
			}
		} catch (Exception e) {
			// fall through
		}
		throw new IllegalStateException("stubs/server/data.json not found");
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Connection", "close");
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
			Map<String, String> p = new LinkedHashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ct == null || ct.contains("x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8), p);
			synchronized (db) {
				if (path.startsWith("/phoneApp/")) {
					String xml = path.equals("/phoneApp/login!useLog") ? cardLogin(p) : path.equals("/phoneApp/conSumTran!conSum") ? conSum(p) : null;
					send(ex, xml == null ? 404 : 200, "text/xml; charset=utf-8", xml == null ? "<result><returnCode>9999</returnCode></result>" : xml);
					return;
				}
				byte[] img = db.image(path);
				if (img != null) {
					ex.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") ? "image/jpeg" : "image/png");
					ex.sendResponseHeaders(200, img.length);
					try (OutputStream o = ex.getResponseBody()) {
						o.write(img);
					}
					return;
				}
				JsonElement r = path.startsWith("/api/v1/players") ? medal(path, p) : api(path, p, db.userByToken(p.get("token")));
				send(ex, r == null ? 404 : 200, "application/json; charset=utf-8", GSON.toJson(r == null ? err("无此接口") : r));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", GSON.toJson(err("服务器错误")));
		}
	}

	private static void parse(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			p.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("status", "600");
		return o;
	}

	private static JsonObject ok(String key, JsonElement v) {
		JsonObject o = ok(), j = new JsonObject();
		j.add(key, v);
		o.add("json", j);
		return o;
	}

	private static JsonObject err(String message) {
		JsonObject o = new JsonObject(), j = new JsonObject();
		o.addProperty("status", "800");
		o.addProperty("message", message);
		j.addProperty("message", message);
		o.add("json", j);
		return o;
	}

	private static int num(Map<String, String> p, String k) {
		try {
			return Integer.parseInt(p.getOrDefault(k, "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys) if (p.containsKey(k)) return p.get(k);
		return null;
	}

	private boolean hood(Map<String, String> p) {
		return !p.containsKey("neighborhood_id") || p.get("neighborhood_id").equals(s(db.d.getAsJsonObject("neighborhood"), "id"));
	}

	// Newest-first list paged by "time" (strictly older than it), then "page" + "per_page" or "top".
	private static List<JsonObject> page(List<JsonObject> l, Map<String, String> p, String timeKey) {
		String time = p.get("time");
		if (timeKey != null && !blank(time)) l.removeIf(o -> s(o, timeKey).compareTo(time) >= 0);
		int size = num(p, "top") > 0 ? num(p, "top") : num(p, "per_page");
		if (size <= 0) return l;
		int from = Math.min(l.size(), Math.max(0, num(p, "page") - 1) * size);
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	private static JsonArray list(List<JsonObject> l, Function<JsonObject, JsonObject> f) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(f.apply(o));
		return a;
	}

	private static JsonElement orNull(JsonElement e) {
		return e == null ? JsonNull.INSTANCE : e;
	}

	// ---------------------------------------------------------------- main API

	private JsonElement api(String path, Map<String, String> p, JsonObject me) {
		switch (path) {
		case "/v1/user/login": return login(p);
		case "/v1/user/logoff":
			if (me == null) return err("请先登录");
			me.addProperty("token", "");
			return ok();
		case "/v1/user/register": return register(p);
		case "/v1/user/forget_password":
			return db.first("users", "email", p.getOrDefault("email", "")) != null && !blank(p.get("email")) ? ok() : err("邮箱不存在");
		case "/v1/user/reset_password":
			if (me == null) return err("请先登录");
			if (!s(me, "password").equals(p.get("newpwd"))) return err("原密码错误");
			if (blank(p.get("new_password"))) return err("新密码不能为空");
			me.addProperty("password", p.get("new_password"));
			return ok();
		case "/v1/user/update_user":
			if (me == null) return JsonNull.INSTANCE;
			if (p.getOrDefault("birthday", "").matches("\\d{4}-\\d{2}-\\d{2}")) me.addProperty("birthday", p.get("birthday"));
			if ("1".equals(p.get("gender_id")) || "2".equals(p.get("gender_id"))) me.addProperty("gender_id", num(p, "gender_id"));
			return db.user(me, true);
		case "/v1/user/update_avatar": return picture(me, p.get("avatar"), "avatar_url");
		case "/v1/user/update_bg_picture": return picture(me, p.get("bg_picture"), "bg_picture_url");
		case "/v1/user/user_info": return me == null ? JsonNull.INSTANCE : db.user(me, true);
		case "/v1/user/user_info_by_id": {
			JsonArray a = new JsonArray();
			JsonObject u = db.byId("users", num(p, "user_id"));
			if (u != null) a.add(db.user(u, false));
			return a;
		}
		case "/v1/user/check_forbidden": return me == null ? err("请先登录") : forbidden(me);
		case "/v1/user/invite":
		case "/v2/user/invite":
			return invitation(p) == null ? err("邀请码无效") : ok("neighborhood", db.d.getAsJsonObject("neighborhood"));
		case "/v1/info/infos": return infos(p, me);
		case "/v1/info/comments": return comments(p);
		case "/v1/info/count_comments_unread": {
			if (me == null) return err("请先登录");
			int id = i(me, "id");
			String time = p.getOrDefault("time", "");
			JsonObject o = new JsonObject();
			o.addProperty("comments_count", db.where("comments", c -> i(c, "receiver_id") == id && i(c, "user_id") != id
					&& s(c, "updated_at").compareTo(time) > 0).size());
			return o;
		}
		case "/v1/info/new_info": return newInfo(p, me);
		case "/v1/info/update_info": {
			JsonObject n = db.byId("infos", num(p, p.containsKey("id") ? "id" : "info_id"));
			if (me == null || n == null || i(n, "user_id") != i(me, "id") || fields(n, p) != null) return JsonNull.INSTANCE;
			return db.info(n, me);
		}
		case "/v1/info/del_info": {
			int id = num(p, p.containsKey("id") ? "id" : "info_id");
			JsonObject n = db.byId("infos", id);
			if (me == null || n == null || i(n, "user_id") != i(me, "id")) return err("无权删除");
			db.remove("infos", o -> i(o, "id") == id);
			db.remove("comments", o -> i(o, "info_id") == id);
			db.remove("favorites", o -> i(o, "info_id") == id);
			return ok();
		}
		case "/v1/info/detail_types": return db.subTypes(num(p, "info_type_id"));
		case "/v1/info/detail_statuses": return db.statuses(num(p, "info_type_id"));
		case "/v1/info/new_comment": return newComment(p, me);
		case "/v1/info/add_favorite_info":
		case "/v1/info/del_favorite_info":
		case "/v1/info/check_favorite_info_state": {
			int id = num(p, "info_id");
			if (me == null) return err("请先登录");
			if (db.byId("infos", id) == null) return err("信息不存在");
			int uid = i(me, "id");
			boolean fav = db.isFav(uid, id);
			if (path.contains("del")) db.remove("favorites", f -> i(f, "user_id") == uid && i(f, "info_id") == id);
			else if (path.contains("add") && !fav) {
				JsonObject f = new JsonObject();
				f.addProperty("user_id", uid);
				f.addProperty("info_id", id);
				db.add("favorites", f);
			}
			JsonObject o = ok();
			o.addProperty("is_favorited", db.isFav(uid, id));
			return o;
		}
		case "/v1/neighborhood/stores": {
			if (!hood(p)) return new JsonArray();
			if (p.containsKey("store_id")) {
				JsonObject st = db.byId("stores", num(p, "store_id"));
				return st == null ? new JsonArray() : list(List.of(st), db::storeDetail);
			}
			String type = p.getOrDefault("merchant_type_id", "");
			return list(page(db.where("stores", st -> type.isEmpty() || s(st, "merchant_type_id").equals(type)), p, null), db::store);
		}
		case "/v1/neighborhood/merchant_types": return db.a("merchant_types");
		case "/v1/neighborhood/discount_infos": {
			if (!hood(p)) return new JsonArray();
			String st = p.getOrDefault("store_id", "");
			return list(page(Db.newest(db.where("discounts", x -> st.isEmpty() || s(x, "store_id").equals(st)), "created_at"), p, "created_at"), db::discount);
		}
		case "/v1/neighborhood/store_comments": {
			String st = p.getOrDefault("store_id", "");
			return list(page(Db.newest(db.where("store_comments", c -> s(c, "store_id").equals(st)), "created_at"), p, "created_at"), db::storeComment);
		}
		case "/v1/neighborhood/new_store_comment": {
			JsonObject st = db.byId("stores", num(p, "store_id"));
			if (me == null || db.forbidden(me) || st == null || blank(p.get("content"))) return JsonNull.INSTANCE;
			JsonObject c = new JsonObject();
			c.addProperty("id", db.nextId("store_comments"));
			c.addProperty("store_id", i(st, "id"));
			c.addProperty("user_id", i(me, "id"));
			c.addProperty("content", p.get("content"));
			c.addProperty("created_at", Db.now());
			db.add("store_comments", c);
			return db.storeComment(c);
		}
		case "/v1/neighborhood/store_price_list": {
			String st = p.getOrDefault("store_id", "");
			return list(db.where("price_items", x -> s(x, "store_id").equals(st)), x -> x);
		}
		case "/v1/neighborhood/supporting_services":
			return !hood(p) ? new JsonArray() : list(page(db.all("supporting_services"), p, null), x -> {
				JsonObject o = x.deepCopy();
				o.addProperty("picture_url", db.abs(s(x, "picture_url")));
				return o;
			});
		case "/v1/neighborhood/convenience_phones": return phones(p, me);
		case "/v1/neighborhood/add_common_user_phone":
		case "/v1/neighborhood/del_common_user_phone": {
			int id = num(p, "phone_id");
			if (me == null) return err("请先登录");
			if (db.byId("phones", id) == null) return err("电话不存在");
			int uid = i(me, "id");
			db.remove("user_phones", x -> i(x, "user_id") == uid && i(x, "phone_id") == id);
			if (path.contains("add")) {
				JsonObject x = new JsonObject();
				x.addProperty("user_id", uid);
				x.addProperty("phone_id", id);
				db.add("user_phones", x);
			}
			return ok();
		}
		case "/v1/neighborhood/magazines": {
			List<JsonObject> l = db.all("magazines");
			l.sort((a, b) -> i(b, "serial_number") - i(a, "serial_number"));
			return !hood(p) ? new JsonArray() : list(page(l, p, "created_at"), db::magazine);
		}
		case "/v1/neighborhood/article": {
			JsonObject x = db.byId("articles", num(p, p.containsKey("article_id") ? "article_id" : "id"));
			if (x == null || p.containsKey("magazine_id") && num(p, "magazine_id") != i(x, "magazine_id")) return JsonNull.INSTANCE;
			return db.article(x);
		}
		default: return null;
		}
	}

	private JsonElement login(Map<String, String> p) {
		JsonObject u = blank(p.get("email")) ? null : db.first("users", "email", p.get("email"));
		if (u == null || blank(s(u, "password")) || !s(u, "password").equals(p.get("password")) || !hood(p)) return err("邮箱或密码错误");
		if (s(u, "token").isEmpty()) u.addProperty("token", Db.newToken());
		return db.user(u, true);
	}

	private String invitation(Map<String, String> p) {
		String code = first(p, "invitation_code", "code");
		return db.a("invitation_codes").contains(new JsonPrimitive(String.valueOf(code))) ? code : null;
	}

	private JsonElement register(Map<String, String> p) {
		String email = p.getOrDefault("email", "").trim();
		if (!email.contains("@") || blank(p.get("password"))) return err("邮箱或密码格式错误");
		if (db.first("users", "email", email) != null) return err("邮箱已被注册");
		if (first(p, "invitation_code", "code") != null) {
			String code = invitation(p);
			if (code == null) return err("邀请码无效");
			db.a("invitation_codes").remove(new JsonPrimitive(code));
		}
		int id = db.nextId("users");
		JsonObject u = new JsonObject();
		u.addProperty("id", id);
		u.addProperty("email", email);
		u.addProperty("password", p.get("password"));
		u.addProperty("token", Db.newToken());
		u.addProperty("name", blank(p.get("name")) ? email.substring(0, email.indexOf('@')) : p.get("name"));
		u.addProperty("gender_id", "2".equals(p.get("gender_id")) ? 2 : 1);
		u.addProperty("birthday", p.getOrDefault("birthday", ""));
		u.addProperty("location", p.getOrDefault("location", ""));
		u.addProperty("avatar_url", "/assets/avatar_default.jpg");
		u.addProperty("bg_picture_url", "/assets/bg_default.png");
		u.addProperty("player_uid", newPlayer(s(u, "name")));
		db.add("users", u);
		return db.user(u, true);
	}

	private JsonElement picture(JsonObject me, String b64, String key) {
		String path = me == null ? null : db.saveImage(b64, key.substring(0, key.indexOf('_')));
		if (path == null) return JsonNull.INSTANCE;
		me.addProperty(key, path);
		return db.user(me, true);
	}

	private JsonObject forbidden(JsonObject u) {
		JsonObject f = u.getAsJsonObject("forbidden"), o = new JsonObject();
		long now = System.currentTimeMillis(), end = db.forbiddenUntil(u), start = f == null ? 0 : f.get("start").getAsLong();
		boolean on = end > now;
		o.addProperty("is_forbidden", String.valueOf(on));
		o.addProperty("remain_time", String.valueOf(on ? (end - now + 59999) / 60000 : 0));
		o.addProperty("stime_forbidden", f == null ? "" : Db.TIME.format(Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault())));
		o.addProperty("etime_forbidden", f == null ? "" : Db.TIME.format(Instant.ofEpochMilli(end).atZone(ZoneId.systemDefault())));
		o.addProperty("st_forbidden", f == null ? "" : String.valueOf(i(f, "minutes")));
		o.addProperty("elapsed_time", String.valueOf(on ? (now - start) / 60000 : 0));
		return o;
	}

	private JsonElement infos(Map<String, String> p, JsonObject me) {
		if (!hood(p)) return new JsonArray();
		int type = num(p, "info_type_id"), act = num(p, "activity_type_id"), user = num(p, "user_id");
		int one = num(p, p.containsKey("info_id") ? "info_id" : "id");
		Set<Integer> estate = new HashSet<>();
		for (String x : p.getOrDefault("real_estate_info_types_array", "").split("[^0-9]+")) if (!x.isEmpty()) estate.add(Integer.parseInt(x));
		boolean fav = "true".equals(p.get("favorite"));
		if (fav && me == null) return new JsonArray();
		List<JsonObject> l = db.where("infos", n -> (type == 0 || i(n, "type") == type)
				&& (act == 0 || i(n, "type") == 1 && i(n, "sub") == act)
				&& (estate.isEmpty() || i(n, "type") == 4 && estate.contains(i(n, "sub")))
				&& (fav || !p.containsKey("user_id") || i(n, "user_id") == user)
				&& (one == 0 || i(n, "id") == one)
				&& (!fav || db.isFav(i(me, "id"), i(n, "id"))));
		return list(page(Db.newest(l, "created_at"), p, "created_at"), n -> db.info(n, me));
	}

	private JsonElement comments(Map<String, String> p) {
		int to = num(p, "receiver_id"), info = num(p, "info_id");
		List<JsonObject> l = db.where("comments", c -> (to == 0 || i(c, "receiver_id") == to && i(c, "user_id") != to)
				&& (info == 0 || i(c, "info_id") == info));
		return list(page(Db.newest(l, "updated_at"), p, "updated_at"), db::comment);
	}

	// Sets the fields a post or an edit sends; returns an error message or null.
	private String fields(JsonObject n, Map<String, String> p) {
		int t = i(n, "type");
		for (String k : t == 1 ? new String[]{"title", "content", "locale", "time_begin", "time_end"} : new String[]{"title", "content"})
			if (p.containsKey(k)) n.addProperty(k, p.get(k));
		if (Db.SUB[t] != null && p.containsKey(Db.SUB[t] + "_id")) {
			if (Db.named(db.subTypes(t), num(p, Db.SUB[t] + "_id")) == null) return "类型不存在";
			n.addProperty("sub", num(p, Db.SUB[t] + "_id"));
		}
		String sk = Db.STATUS[t] == null ? null : p.containsKey(Db.STATUS[t] + "_id") ? Db.STATUS[t] + "_id" : p.containsKey("status_id") ? "status_id" : null;
		if (sk != null) {
			if (Db.named(db.statuses(t), num(p, sk)) == null) return "状态不存在";
			n.addProperty("status", num(p, sk));
		}
		if (t == 3 && p.containsKey("price")) {
			try {
				n.addProperty("price", Double.parseDouble(p.get("price")));
			} catch (NumberFormatException e) {
				return "价格格式错误";
			}
		}
		if (t == 3 && p.containsKey("condition_id")) {
			if (num(p, "condition_id") < 0 || num(p, "condition_id") > 4) return "成色不存在";
			n.addProperty("condition_id", num(p, "condition_id"));
		}
		if (!blank(p.get("picture"))) {
			String path = db.saveImage(p.get("picture"), "info");
			if (path == null) return "图片格式错误";
			n.addProperty("picture", path);
		}
		return null;
	}

	private JsonElement newInfo(Map<String, String> p, JsonObject me) {
		if (me == null) return err("请先登录");
		if (db.forbidden(me)) return err("您已被禁言");
		int t = num(p, "info_type_id");
		boolean allowed = false;
		for (int x : USER_TYPES) allowed |= x == t;
		if (!allowed) return err("信息类型错误");
		if (blank(p.get("title"))) return err("标题不能为空");
		if (t == 6 && !p.containsKey("complaint_info_type_id")) return err("请选择部门");
		JsonObject n = new JsonObject();
		n.addProperty("id", db.nextId("infos"));
		n.addProperty("type", t);
		n.addProperty("user_id", i(me, "id"));
		n.addProperty("created_at", Db.now());
		n.addProperty("status", 1);
		n.addProperty("picture", "");
		n.addProperty("content", "");
		if (t == 3) n.addProperty("condition_id", 0);
		String e = fields(n, p);
		if (e != null) return err(e);
		db.add("infos", n);
		return ok("info", db.info(n, me));
	}

	private JsonElement newComment(Map<String, String> p, JsonObject me) {
		JsonObject n = db.byId("infos", num(p, "info_id"));
		if (me == null || db.forbidden(me) || n == null || blank(p.get("content"))) return JsonNull.INSTANCE;
		JsonObject to = p.containsKey("comment_id") ? db.byId("comments", num(p, "comment_id")) : null;
		JsonObject c = new JsonObject();
		c.addProperty("id", db.nextId("comments"));
		c.addProperty("info_id", i(n, "id"));
		c.addProperty("user_id", i(me, "id"));
		c.addProperty("receiver_id", to != null ? i(to, "user_id") : i(n, "user_id"));
		c.addProperty("content", p.get("content"));
		c.addProperty("updated_at", Db.now());
		db.add("comments", c);
		return db.comment(c);
	}

	private JsonElement phones(Map<String, String> p, JsonObject me) {
		if (!hood(p)) return new JsonArray();
		boolean common = "1".equals(p.get("in_common_use")) || "true".equals(p.get("in_common_use"));
		Set<Integer> mine = new HashSet<>();
		if (me != null) for (JsonObject x : db.where("user_phones", x -> i(x, "user_id") == i(me, "id"))) mine.add(i(x, "phone_id"));
		List<JsonObject> l = db.where("phones", x -> !common || (me != null ? mine.contains(i(x, "id")) : x.get("in_common_use").getAsBoolean()));
		l.sort((a, b) -> i(a, "type_id") != i(b, "type_id") ? i(a, "type_id") - i(b, "type_id") : i(a, "id") - i(b, "id"));
		return list(l, x -> db.phone(x, me != null ? mine.contains(i(x, "id")) : x.get("in_common_use").getAsBoolean()));
	}

	// ---------------------------------------------------------------- medal API

	private String newPlayer(String name) {
		JsonObject pl = new JsonObject();
		String uid = "p-" + Db.newToken().substring(0, 8);
		pl.addProperty("uid", uid);
		pl.addProperty("name", name);
		pl.addProperty("score", 0);
		db.add("players", pl);
		return uid;
	}

	private JsonElement medal(String path, Map<String, String> p) {
		String[] parts = path.split("/");
		if (parts.length == 4) {
			JsonObject u = db.userByToken(p.get("token"));
			String uid = newPlayer(p.getOrDefault("name", u == null ? "" : s(u, "name")));
			if (u != null) u.addProperty("player_uid", uid);
			return db.player(db.first("players", "uid", uid));
		}
		JsonObject pl = db.first("players", "uid", parts[4]);
		if (pl == null) return err("玩家不存在");
		if (parts.length == 5) return db.player(pl);
		if (parts.length != 6 || !parts[5].equals("behaviors")) return null;
		JsonObject b = db.first("behaviors", "name", p.getOrDefault("behavior_name", ""));
		if (b == null) return err("行为不存在");
		pl.addProperty("score", i(pl, "score") + i(b, "point"));
		JsonArray done = pl.has("behaviors") ? pl.getAsJsonArray("behaviors") : new JsonArray();
		JsonObject rec = new JsonObject();
		rec.addProperty("behavior_name", s(b, "name"));
		rec.addProperty("timestamp", p.getOrDefault("timestamp", ""));
		done.add(rec);
		pl.add("behaviors", done);
		return Db.copy(b, "description", "point");
	}

	// ---------------------------------------------------------------- card XML service

	private static String xml(Map<String, String> fields, String extra) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
		for (Map.Entry<String, String> e : fields.entrySet())
			sb.append('<').append(e.getKey()).append('>').append(e.getValue().replace("&", "&amp;").replace("<", "&lt;")).append("</").append(e.getKey()).append('>');
		return sb.append(extra).append("</result>").toString();
	}

	private static String code(String c) {
		return xml(Map.of("returnCode", c), "");
	}

	private String cardLogin(Map<String, String> p) {
		JsonObject c = db.first("cards", "card", p.getOrDefault("card", ""));
		if (c == null) return code("1001");
		if (!s(c, "password").equals(p.get("password"))) return code("1002");
		String rc = Db.newToken().substring(0, 16);
		db.cardSessions.put(s(c, "id"), rc);
		Map<String, String> f = new LinkedHashMap<>();
		f.put("returnCode", "0000");
		f.put("ID", s(c, "id"));
		f.put("accountStatus", s(c, "status"));
		f.put("money", s(c, "money"));
		f.put("name", s(c, "name"));
		f.put("randomCode", rc);
		return xml(f, "");
	}

	private String conSum(Map<String, String> p) {
		JsonObject c = db.first("cards", "id", p.getOrDefault("id", ""));
		if (c == null || !p.getOrDefault("randomCode", "").equals(db.cardSessions.get(s(c, "id")))) return code("1003");
		LocalDate from, to;
		try {
			from = LocalDate.parse(p.getOrDefault("sDate", ""));
			to = LocalDate.parse(p.getOrDefault("eDate", ""));
		} catch (RuntimeException e) {
			return code("1004");
		}
		List<String[]> l = new ArrayList<>();
		for (JsonElement e : c.getAsJsonArray("records")) {
			JsonObject r = e.getAsJsonObject();
			LocalDate day = LocalDate.now().minusDays(i(r, "days_ago"));
			if (!day.isBefore(from) && !day.isAfter(to)) l.add(new String[]{day + " " + s(r, "time"), s(r, "money"), s(r, "aim"), s(r, "status")});
		}
		l.sort((a, b) -> b[0].compareTo(a[0]));
		int pages = (l.size() + CARD_PAGE - 1) / CARD_PAGE, pageId = Math.max(1, num(p, "pageId"));
		StringBuilder data = new StringBuilder();
		for (int n = (pageId - 1) * CARD_PAGE; n < Math.min(l.size(), pageId * CARD_PAGE); n++) {
			String[] r = l.get(n);
			data.append(data.length() == 0 ? "[" : ",").append("{\"").append(n + 1).append("\",\"").append(r[0]).append("\",").append(r[1])
					.append(",\"").append(r[2]).append("\",\"").append(r[3]).append("\",\"x\"}");
		}
		Map<String, String> f = new LinkedHashMap<>();
		f.put("returnCode", "0000");
		f.put("pageNum", String.valueOf(pages));
		return xml(f, data.length() == 0 ? "<dataList/>" : "<dataList>" + data + "]</dataList>");
	}
}
