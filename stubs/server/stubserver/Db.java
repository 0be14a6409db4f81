package stubserver;

// The stub server's data: loaded from data.json, changed in memory by requests, shaped into the JSON the app reads.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

final class Db {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	// Per info type (index = info_type id): the sub-object key, its status key and its sub-type key.
	static final String[] BOX = {null, "activity_info", "help_info", "flea_market_info", "real_estate_info", "notification_info", "complaint_info"};
	static final String[] STATUS = {null, "activity_status", "help_status", "flea_market_status", null, "notification_status", "complaint_info_status"};
	static final String[] SUB = {null, "activity_type", null, "flea_market_type", "real_estate_info_type", "notification_type", "complaint_info_type"};

	final Path dir;
	final String base;
	JsonObject d;
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<String, String> cardSessions = new HashMap<>();
	int seq;

	Db(Path dir, String base) throws IOException {
		this.dir = dir;
		this.base = base;
		load();
	}

	void load() throws IOException {
		d = JsonParser.parseString(Files.readString(dir.resolve("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		uploads.clear();
		cardSessions.clear();
		long now = System.currentTimeMillis();
		for (JsonObject u : all("users")) {
			JsonObject f = u.getAsJsonObject("forbidden");
			if (f != null) {
				long start = now - i(f, "since_minutes") * 60000L;
				f.addProperty("start", start);
				f.addProperty("end", start + i(f, "minutes") * 60000L);
			}
		}
	}

	static int i(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	JsonArray a(String k) {
		return d.getAsJsonArray(k);
	}

	List<JsonObject> all(String k) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a(k)) l.add(e.getAsJsonObject());
		return l;
	}

	List<JsonObject> where(String k, Predicate<JsonObject> f) {
		List<JsonObject> l = all(k);
		l.removeIf(f.negate());
		return l;
	}

	JsonObject byId(String k, int id) {
		return first(k, "id", id);
	}

	JsonObject first(String k, String key, Object v) {
		for (JsonObject o : all(k)) if (s(o, key).equals(String.valueOf(v))) return o;
		return null;
	}

	int nextId(String k) {
		int max = 0;
		for (JsonObject o : all(k)) max = Math.max(max, i(o, "id"));
		return max + 1;
	}

	void add(String k, JsonObject o) {
		a(k).add(o);
	}

	void remove(String k, Predicate<JsonObject> f) {
		JsonArray a = a(k);
		for (int n = a.size() - 1; n >= 0; n--) if (f.test(a.get(n).getAsJsonObject())) a.remove(n);
	}

	static List<JsonObject> newest(List<JsonObject> l, String key) {
		l.sort(Comparator.comparing((JsonObject o) -> s(o, key)).thenComparing(o -> i(o, "id")).reversed());
		return l;
	}

	JsonObject userByToken(String token) {
		return token == null || token.isEmpty() ? null : first("users", "token", token);
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	long forbiddenUntil(JsonObject u) {
		JsonObject f = u.getAsJsonObject("forbidden");
		return f == null ? 0 : f.get("end").getAsLong();
	}

	boolean forbidden(JsonObject u) {
		return forbiddenUntil(u) > System.currentTimeMillis();
	}

	static JsonObject named(JsonArray list, int id) {
		if (list != null) for (JsonElement e : list) if (i(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject().deepCopy();
		return null;
	}

	JsonArray subTypes(int type) {
		JsonArray l = d.getAsJsonObject("detail_types").getAsJsonArray(String.valueOf(type));
		return l == null ? new JsonArray() : l;
	}

	JsonArray statuses(int type) {
		JsonArray l = d.getAsJsonObject("detail_statuses").getAsJsonArray(String.valueOf(type));
		return l == null ? new JsonArray() : l;
	}

	String abs(String path) {
		return path.startsWith("/") ? base + path : path;
	}

	static JsonObject copy(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) if (src.has(k)) o.add(k, src.get(k).deepCopy());
		return o;
	}

	JsonObject level(int score, boolean next) {
		JsonObject cur = null;
		for (JsonObject l : all("levels")) {
			if (i(l, "required_score") <= score) cur = l;
			else if (next) return levelJson(l);
		}
		return next ? null : levelJson(cur);
	}

	JsonObject levelJson(JsonObject l) {
		if (l == null) return null;
		JsonObject o = copy(l, "display_name", "required_score");
		o.addProperty("icon_url", abs(s(l, "icon_url")));
		return o;
	}

	JsonObject user(JsonObject u, boolean self) {
		if (u == null) return null;
		JsonObject o = copy(u, "id", "name");
		if (self) {
			o.addProperty("email", s(u, "email"));
			o.addProperty("token", s(u, "token"));
		}
		o.addProperty("avatar_url", s(u, "avatar_url"));
		o.addProperty("bg_picture_url", s(u, "bg_picture_url"));
		JsonObject g = new JsonObject();
		g.addProperty("id", i(u, "gender_id"));
		g.addProperty("name", s(d.getAsJsonObject("genders"), s(u, "gender_id")));
		o.add("gender", g);
		o.addProperty("birthday", s(u, "birthday"));
		o.addProperty("location", s(u, "location"));
		o.addProperty("player_uid", s(u, "player_uid"));
		o.addProperty("level_icon_url", s(level(i(first("players", "uid", s(u, "player_uid")), "score"), false), "icon_url"));
		return o;
	}

	JsonObject player(JsonObject p) {
		JsonObject o = copy(p, "uid", "name", "score");
		o.addProperty("player_uid", s(p, "uid"));
		o.add("level", level(i(p, "score"), false));
		o.add("next_level", level(i(p, "score"), true));
		return o;
	}

	boolean isFav(int user, int info) {
		return !where("favorites", f -> i(f, "user_id") == user && i(f, "info_id") == info).isEmpty();
	}

	JsonObject info(JsonObject n, JsonObject me) {
		int t = i(n, "type"), id = i(n, "id");
		JsonObject o = copy(n, "id", "title", "content", "created_at");
		o.addProperty("is_favorited", me != null && isFav(i(me, "id"), id));
		o.addProperty("comment_count", where("comments", c -> i(c, "info_id") == id).size());
		o.addProperty("favorite_count", where("favorites", f -> i(f, "info_id") == id).size());
		o.add("user", user(byId("users", i(n, "user_id")), false));
		o.add("info_type", named(a("info_types"), t));
		JsonObject x = new JsonObject();
		if (STATUS[t] != null) x.add(STATUS[t], named(statuses(t), i(n, "status")));
		if (SUB[t] != null) x.add(SUB[t], named(subTypes(t), i(n, "sub")));
		if (t == 4) {
			JsonArray pics = new JsonArray();
			for (JsonElement e : n.getAsJsonArray("pictures")) {
				JsonObject p = new JsonObject();
				p.addProperty("url", abs(e.getAsString()));
				p.addProperty("rate_height_width", rate(e.getAsString()));
				pics.add(p);
			}
			x.add("pictures", pics);
		} else if (t != 5) {
			x.addProperty("picture_url", abs(s(n, "picture")));
			x.addProperty("rate_height_width", rate(s(n, "picture")));
		}
		if (t == 1) x = merge(x, copy(n, "locale", "time_begin", "time_end"));
		if (t == 3) x = merge(x, copy(n, "price", "condition_id"));
		if (t == 6) x.addProperty("solution", s(n, "solution"));
		o.add(BOX[t], x);
		return o;
	}

	static JsonObject merge(JsonObject a, JsonObject b) {
		for (Map.Entry<String, JsonElement> e : b.entrySet()) a.add(e.getKey(), e.getValue());
		return a;
	}

	JsonObject comment(JsonObject c) {
		JsonObject o = copy(c, "id", "content", "updated_at", "info_id", "receiver_id");
		o.addProperty("created_at", s(c, "updated_at"));
		o.add("user", user(byId("users", i(c, "user_id")), false));
		JsonObject n = byId("infos", i(c, "info_id"));
		JsonObject info = copy(n, "id", "title");
		info.add("info_type", named(a("info_types"), i(n, "type")));
		o.add("info", info);
		return o;
	}

	JsonObject store(JsonObject st) {
		JsonObject o = copy(st, "id", "name", "address", "mobile_phone", "contact_number", "longitude", "latitude", "signed",
				"has_message_service", "sub_store_count", "is_new_or_preference");
		o.addProperty("icon_url", abs(s(st, "icon_url")));
		o.addProperty("intro_picture_url", abs(s(st, "intro_picture_url")));
		o.add("merchant_type", named(a("merchant_types"), i(st, "merchant_type_id")));
		o.addProperty("comment_count", where("store_comments", c -> i(c, "store_id") == i(st, "id")).size());
		return o;
	}

	JsonObject storeDetail(JsonObject st) {
		JsonObject o = merge(store(st), copy(st, "intro_title", "description"));
		JsonArray l = new JsonArray();
		for (JsonObject x : newest(where("discounts", x -> i(x, "store_id") == i(st, "id")), "created_at")) l.add(discount(x));
		o.add("discount_infos", l);
		return o;
	}

	JsonObject discount(JsonObject x) {
		JsonObject o = copy(x, "id", "title", "content", "store_id", "created_at");
		o.addProperty("picture_url", abs(s(x, "picture")));
		JsonObject p = new JsonObject();
		p.addProperty("url", abs(s(x, "picture")));
		o.add("picture", p);
		o.addProperty("store_name", s(byId("stores", i(x, "store_id")), "name"));
		o.add("discount_status", named(a("discount_statuses"), i(x, "status")));
		return o;
	}

	JsonObject storeComment(JsonObject c) {
		JsonObject o = copy(c, "id", "store_id", "content", "created_at");
		o.add("user", user(byId("users", i(c, "user_id")), false));
		return o;
	}

	JsonObject phone(JsonObject p, boolean common) {
		JsonObject o = copy(p, "id", "name", "phone_number");
		o.add("convenience_type", named(a("convenience_types"), i(p, "type_id")));
		o.addProperty("in_common_use", common);
		return o;
	}

	JsonObject magazine(JsonObject m) {
		JsonObject o = copy(m, "id", "title", "serial_number", "created_at");
		o.addProperty("front_cover_url", abs(s(m, "front_cover_url")));
		JsonArray l = new JsonArray();
		for (JsonObject x : where("articles", x -> i(x, "magazine_id") == i(m, "id"))) {
			JsonObject p = new JsonObject();
			p.addProperty("article_id", i(x, "id"));
			p.addProperty("article_magazine_id", i(x, "magazine_id"));
			p.addProperty("article_title", s(x, "title"));
			p.addProperty("article_attachment", abs(s(x, "attachment")));
			l.add(p);
		}
		o.add("article_preview", l);
		return o;
	}

	JsonObject article(JsonObject x) {
		JsonObject o = copy(x, "id", "magazine_id", "title", "author", "content");
		JsonObject m = byId("magazines", i(x, "magazine_id"));
		o.addProperty("magazine_title", s(m, "title"));
		o.addProperty("created_at", s(m, "created_at"));
		JsonArray pics = new JsonArray();
		for (JsonElement e : x.getAsJsonArray("pictures")) {
			JsonObject p = new JsonObject();
			p.addProperty("url", abs(e.getAsString()));
			pics.add(p);
		}
		o.add("pictures", pics);
		return o;
	}

	// A Base64 PNG/JPEG as the app sends it (line breaks, '+' possibly turned into ' '): stores it, returns its new path.
	String saveImage(String b64, String prefix) {
		if (b64 == null || b64.isEmpty()) return null;
		byte[] b;
		try {
			b = Base64.getDecoder().decode(b64.replace(' ', '+').replaceAll("[\\r\\n\\t]", ""));
		} catch (IllegalArgumentException e) {
			return null;
		}
		boolean png = b.length > 24 && b[0] == (byte) 0x89 && b[1] == 'P', jpg = b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8;
		if (!png && !jpg) return null;
		String path = "/uploads/" + prefix + "-" + (++seq) + "-" + System.currentTimeMillis() % 100000 + (png ? ".png" : ".jpg");
		uploads.put(path, b);
		return path;
	}

	byte[] image(String path) {
		if (uploads.containsKey(path)) return uploads.get(path);
		if (!path.startsWith("/assets/") && !path.startsWith("/uploads/")) return null;
		String name = path.substring(path.indexOf('/', 1) + 1);
		Path f = dir.resolve("img").resolve(name);
		try {
			return name.contains("/") || name.startsWith(".") || !Files.isRegularFile(f) ? null : Files.readAllBytes(f);
		} catch (IOException e) {
			return null;
		}
	}

	// Height/width of a stored PNG, 0 when unknown.
	float rate(String path) {
		byte[] b = path.isEmpty() ? null : image(path);
		if (b == null || b.length < 24 || b[1] != 'P') return 0f;
		ByteBuffer bb = ByteBuffer.wrap(b);
		return bb.getInt(16) == 0 ? 0f : (float) bb.getInt(20) / bb.getInt(16);
	}
}
