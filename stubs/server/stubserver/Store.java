// Stand-in for the app's backend data: the in-memory store behind StubServer (users, messages,
// follows, votes, gifts, contests, orders) and the JSON shapes the app's Gson classes read.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

final class Store {
	/** A failed call: answered as {"code":code,"message":message}. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final int NOT_LOGGED_IN = 401, BAD_PARAM = 1001, NOT_FOUND = 1002, WRONG_PASSWORD = 1003,
			BAD_CODE = 1004, EXISTS = 1005, ALREADY_DONE = 1006, NO_CREDITS = 1007, FORBIDDEN = 1008,
			NOT_ALLOWED = 1009, SINA_TOKEN_INVALID = -201;
	static final String[] PARTIES = { "", "新浪微博", "腾讯微博", "腾讯QQ", "人人网", "开心网", "淘宝网" };

	static final class User {
		long uid;
		String mobile, password, name, bio = "", icon, homeBg, birthday;
		float iconRatio = 1, bgRatio = 1;
		boolean male, notify = true, online;
		int schoolId = -1, credits, charm, wealth, streak;
		long silentBegin, silentEnd, lastCheckInDay = Long.MIN_VALUE, room;
		final Map<Integer, String> bindings = new TreeMap<>();
		final Set<Long> following = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
		final List<Long> suggested = new ArrayList<>();
	}

	static final class Msg {
		long mid, from, to, room, time;
		Long parent;
		Integer eventId;
		int type, soundLength, price, giftCount;
		String text, description, image, sound;
		float ratio = 1;
		boolean deleted, hidden, delivered;
		final Set<Long> likes = new LinkedHashSet<>();
	}

	/** Gson-mapped from seed.json; field names as the app's Event. */
	static final class Event {
		int event_id, school_id;
		String school_name, event_name, event_posters, backgroundpicture, game_rules, participation_method;
		long event_startdate, event_enddate;
	}

	static final class Order {
		int id;
		long uid, paidTime;
		JsonObject pkg;
		boolean paid;
	}

	static final Gson GSON = new Gson();

	final String base;
	final JsonObject config;
	final JsonArray provinces, schools, banners, apps;
	final List<Event> events = new ArrayList<>();
	final int registerCredits;

	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Long> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
	final List<Msg> msgs = new ArrayList<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Map<Integer, Order> orders = new LinkedHashMap<>();
	/** OAuth state -> {third_party, uid binding (0 when signing in)}. */
	final Map<String, long[]> oauth = new HashMap<>();
	/** Buyer uid -> (photo mid -> shown in public trophy album). */
	final Map<Long, Map<Long, Boolean>> trophies = new HashMap<>();
	final Set<String> invited = new LinkedHashSet<>();
	final List<String> reports = new ArrayList<>();
	private long nextUid = 10001, nextMid = 1;
	private int nextOrder = 1, nextFile = 1;

	Store(String base) throws IOException {
		this.base = base;
		JsonObject s = load("schools.json"), seed = load("seed.json");
		provinces = s.getAsJsonArray("provinces");
		schools = s.getAsJsonArray("schools");
		config = seed.getAsJsonObject("config");
		banners = seed.getAsJsonArray("banners");
		apps = seed.getAsJsonArray("apps");
		registerCredits = seed.get("register_credits").getAsInt();
		for (JsonElement e : seed.getAsJsonArray("events")) {
			events.add(GSON.fromJson(e, Event.class));
		}
		for (JsonElement e : seed.getAsJsonArray("princesses")) {
			JsonObject p = e.getAsJsonObject();
			newUser(null, null, p.get("name").getAsString(), false, p.get("school_id").getAsInt()).birthday = p.get("birthday").getAsString();
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
			// Seed images are solid 120x120 PNGs in the colour named in seed.json, not real
			// pictures.
			files.put(e.getKey(), placeholder(Color.decode(e.getValue().getAsString())));
		}
	}

	/** Reads a data file from the class path (package stubserver), else from stubs/server/stubserver/ under the working directory. */
	private JsonObject load(String name) throws IOException {
		String text;
		try (InputStream in = Store.class.getResourceAsStream(name)) {
			if (in != null) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} else {
				Path p = Paths.get(System.getProperty("stubserver.data", "stubs/server/stubserver"), name);
				text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
			}
		}
		return GSON.fromJson(text.replace("{base}", base), JsonObject.class);
	}

	private static byte[] placeholder(Color c) throws IOException {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 120, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- time ----

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static long today() {
		return LocalDate.now().toEpochDay();
	}

	static long dayStart() {
		return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	// ---- lookups ----

	User user(long uid) {
		User u = users.get(uid);
		if (u == null) {
			throw new Fail(NOT_FOUND, "用户不存在");
		}
		return u;
	}

	User byMobile(String mobile) {
		for (User u : users.values()) {
			if (mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	User byToken(String token) {
		Long uid = tokens.get(token);
		return uid == null ? null : users.get(uid);
	}

	Msg msg(long mid) {
		for (Msg m : msgs) {
			if (m.mid == mid && !m.deleted) {
				return m;
			}
		}
		throw new Fail(NOT_FOUND, "消息不存在或已删除");
	}

	JsonObject school(int id) {
		for (JsonElement e : schools) {
			if (e.getAsJsonObject().get("school_id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	JsonObject province(int id) {
		for (JsonElement e : provinces) {
			if (e.getAsJsonObject().get("prov_id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	int provinceOf(User u) {
		JsonObject s = school(u.schoolId);
		return s == null ? -1 : s.get("prov_id").getAsInt();
	}

	JsonObject gift(int id) {
		for (JsonElement e : config.getAsJsonArray("gifts")) {
			if (e.getAsJsonObject().get("gift_type_id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	int giftValue(int giftId, String field) {
		JsonObject g = gift(giftId);
		return g == null ? 0 : g.get(field).getAsInt();
	}

	/** V3 gifts (V3GiftAdapter.GIFT_TYPE_ID, 1001 on); the first generation's (ConstantValue.GIFT_IDS) are 1-3 and 101-103. */
	static boolean isV3Gift(Msg m) {
		return m.price > 1000;
	}

	/** The app's constellation number (ConstantValue.CONSTELLATION: 1 水瓶座 from Jan 20 ... 12 摩羯座) of a birthday "yyyy-MM-dd"; 0 without one. */
	static int zodiacSign(String birthday) {
		if (birthday == null) {
			return 0;
		}
		LocalDate d = LocalDate.parse(birthday);
		int[] starts = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 }; // the day month m's second sign (number m) begins
		int sign = d.getDayOfMonth() >= starts[d.getMonthValue() - 1] ? d.getMonthValue() : d.getMonthValue() - 1;
		return sign == 0 ? 12 : sign;
	}

	Event event(Integer id) {
		for (Event e : events) {
			if (id != null && e.event_id == id) {
				return e;
			}
		}
		throw new Fail(NOT_FOUND, "比赛不存在");
	}

	JsonObject freePackage(String name) {
		return config.getAsJsonObject("free_packages").getAsJsonObject(name);
	}

	// ---- writes ----

	User newUser(String mobile, String password, String name, boolean male, int schoolId) {
		User u = new User();
		u.uid = nextUid++;
		u.mobile = mobile;
		u.password = password;
		u.name = name;
		u.male = male;
		u.schoolId = schoolId;
		u.credits = registerCredits;
		users.put(u.uid, u);
		return u;
	}

	String issueToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.uid);
		return t;
	}

	Msg add(Msg m) {
		m.mid = nextMid++;
		m.time = now();
		msgs.add(m);
		return m;
	}

	/** Stores an upload under a new name, served back at /files/name. */
	String saveFile(byte[] data, String ext) {
		if (ext == null) {
			ext = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? ".png"
					: data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? ".jpg"
					: data.length > 3 && data[0] == 'G' && data[1] == 'I' ? ".gif" : ".bin";
		}
		String name = "u" + (nextFile++) + ext;
		files.put(name, data);
		return name;
	}

	static float ratio(byte[] data) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			return img == null || img.getHeight() == 0 ? 1f : (float) img.getWidth() / img.getHeight();
		} catch (IOException e) {
			return 1f;
		}
	}

	Order newOrder(User u, JsonObject pkg) {
		Order o = new Order();
		o.id = nextOrder++;
		o.uid = u.uid;
		o.pkg = pkg;
		orders.put(o.id, o);
		return o;
	}

	// ---- queries ----

	/** Live messages matching p, newest first. */
	List<Msg> find(Predicate<Msg> p) {
		List<Msg> out = new ArrayList<>();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			Msg m = msgs.get(i);
			if (!m.deleted && p.test(m)) {
				out.add(m);
			}
		}
		return out;
	}

	static boolean isType(Msg m, int... types) {
		for (int t : types) {
			if (m.type == t) {
				return true;
			}
		}
		return false;
	}

	List<Msg> comments(long mid) {
		return find(m -> isType(m, 12, 17) && m.parent != null && m.parent == mid);
	}

	/** Messages to u from others that the app shows as interactions and pushes. */
	List<Msg> inbox(User u) {
		return find(m -> m.to == u.uid && m.from != u.uid && isType(m, 1, 11, 12, 14, 15, 17));
	}

	/** What /sub pushes: the inbox and ID-photo sales (type 9); nothing while notifications are off. */
	List<Msg> pending(User u, Set<Long> skip) {
		List<Msg> out = new ArrayList<>();
		if (!u.notify) {
			return out;
		}
		for (Msg m : find(m -> m.to == u.uid && m.from != u.uid && isType(m, 1, 9, 11, 12, 14, 15, 17))) {
			if (!m.delivered && !skip.contains(m.mid)) {
				out.add(0, m);
			}
		}
		return out;
	}

	List<User> fans(long uid) {
		List<User> out = new ArrayList<>();
		for (User u : users.values()) {
			if (u.following.contains(uid)) {
				out.add(u);
			}
		}
		return out;
	}

	List<User> usersIn(long room) {
		List<User> out = new ArrayList<>();
		for (User u : users.values()) {
			if (room != 0 && u.room == room) {
				out.add(u);
			}
		}
		return out;
	}

	Map<Long, Boolean> trophiesOf(long uid) {
		return trophies.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	int level(User u) {
		int level = 0;
		for (JsonElement e : config.getAsJsonArray("level_credits")) {
			if (e.getAsJsonObject().get("threshold").getAsInt() <= u.wealth) {
				level++;
			}
		}
		return Math.max(1, level);
	}

	/** Female students are contestants of their school's events and of the open (school_id 0) ones. */
	boolean isMember(User u, Event e) {
		return !u.male && u.schoolId > 0 && (e.school_id == 0 || e.school_id == u.schoolId);
	}

	List<Event> eventsOf(User u) {
		List<Event> out = new ArrayList<>();
		for (Event e : events) {
			if (isMember(u, e)) {
				out.add(e);
			}
		}
		return out;
	}

	/** Votes for u (in e, or in any event when e is null) cast before the given time. */
	int votes(User u, Event e, long before) {
		int n = 0;
		for (Msg m : msgs) {
			if (m.type == 14 && m.to == u.uid && m.time < before && (e == null || Integer.valueOf(e.event_id).equals(m.eventId))) {
				n++;
			}
		}
		return n;
	}

	/** Contestants of e (of every event when e is null), best first. */
	List<User> ranking(Event e, long before) {
		List<User> out = new ArrayList<>();
		for (User u : users.values()) {
			if (e == null ? !eventsOf(u).isEmpty() : isMember(u, e)) {
				out.add(u);
			}
		}
		out.sort(Comparator.comparingInt((User u) -> -votes(u, e, before)).thenComparingLong(u -> u.uid));
		return out;
	}

	// ---- JSON ----

	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add(k, (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty(k, (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty(k, (Boolean) v);
			} else if (v != null) {
				o.addProperty(k, v.toString());
			}
		}
		return o;
	}

	String url(String file) {
		return file == null ? "" : base + "/files/" + file;
	}

	JsonObject icon(String file, float ratio) {
		String u = url(file);
		return o("original", u, "middle", u, "small", u, "large", u, "wh_ratio", ratio);
	}

	JsonArray users(Collection<User> list, User viewer) {
		JsonArray a = new JsonArray();
		for (User u : list) {
			a.add(userJson(u, viewer));
		}
		return a;
	}

	JsonArray msgs(Collection<Msg> list, User viewer) {
		JsonArray a = new JsonArray();
		for (Msg m : list) {
			a.add(msgJson(m, viewer));
		}
		return a;
	}

	/** RoomHostMessageResponse{user, total, messages}. */
	JsonObject roomHost(User owner, List<Msg> all, List<Msg> page, User viewer) {
		return o("user", owner == null ? null : userJson(owner, viewer), "total", all.size(), "messages", msgs(page, viewer));
	}

	JsonObject memberInf(User u, Event e) {
		long start = dayStart();
		return o("last_score", votes(u, e, start), "score", votes(u, e, Long.MAX_VALUE),
				"last_order", ranking(e, start).indexOf(u) + 1, "order", ranking(e, Long.MAX_VALUE).indexOf(u) + 1,
				"banner", e.event_posters, "eventname", e.event_name, "event_id", e.event_id);
	}

	JsonObject eventJson(Event e, User viewer) {
		JsonObject o = GSON.toJsonTree(e).getAsJsonObject();
		List<User> rank = ranking(e, Long.MAX_VALUE);
		o.addProperty("member_count", rank.size());
		if (viewer != null) {
			o.add("users", users(rank.subList(0, Math.min(3, rank.size())), viewer));
		}
		return o;
	}

	JsonObject userJson(User u, User viewer) {
		int photos = 0, photoLikes = 0, videos = 0, videoLikes = 0, likes = 0, gifts = 0, votes = 0;
		for (Msg m : msgs) {
			if (m.to == u.uid && m.type == 15) {
				gifts += m.giftCount;
			}
			if (m.to == u.uid && m.type == 14) {
				votes++;
			}
			if (m.deleted || m.from != u.uid) {
				continue;
			}
			likes += m.likes.size();
			if (m.type == 13) {
				photos++;
				photoLikes += m.likes.size();
			} else if (m.type == 16) {
				videos++;
				videoLikes += m.likes.size();
			}
		}
		JsonObject o = o("uid", u.uid, "name", u.name, "bio", u.bio, "gender", u.male, "credits", u.credits,
				"charm_point", u.charm, "wealth_point", u.wealth, "level", level(u), "room_id", u.uid,
				"notification_switch", u.notify, "silent_time_begin", u.silentBegin, "silent_time_end", u.silentEnd,
				"online", u.online, "birthday", u.birthday, "zodiac_sign", zodiacSign(u.birthday),
				"is_following", viewer != null && viewer.following.contains(u.uid),
				"blocked", viewer != null && viewer.blocked.contains(u.uid),
				"following_count", u.following.size(), "fans_count", fans(u.uid).size(),
				"photo_count", photos, "photo_like_count", photoLikes, "sound_count", videos,
				"sound_like_count", videoLikes, "like_count", likes, "gift_count", gifts, "vote_count", votes,
				"trophy_count", trophiesOf(u.uid).size(), "room_online_user_count", usersIn(u.uid).size(),
				"icon", icon(u.icon, u.iconRatio), "home_bg", icon(u.homeBg, u.bgRatio));
		JsonObject school = school(u.schoolId);
		if (school != null) {
			o.add("school", o("school_id", school.get("school_id"), "school_name", school.get("school_name")));
			o.add("province", province(school.get("prov_id").getAsInt()));
		}
		List<Event> evs = eventsOf(u);
		o.addProperty("is_event_member", !evs.isEmpty());
		if (!evs.isEmpty()) {
			JsonObject mi = memberInf(u, evs.get(0));
			o.add("event_member", mi);
			o.add("event_inf", eventJson(evs.get(0), null));
			o.add("score", mi.get("score"));
			o.add("order", mi.get("order"));
		}
		if (viewer == u) {
			JsonArray b = new JsonArray();
			for (int tp = 1; tp < PARTIES.length; tp++) {
				String id = u.bindings.get(tp);
				b.add(o("third_party", tp, "status", id != null ? 1 : 2, "id", id == null ? "" : id));
			}
			o.add("bindings", b);
		}
		return o;
	}

	JsonObject msgJson(Msg m, User viewer) {
		List<Msg> cs = comments(m.mid);
		JsonObject o = o("mid", m.mid, "parent_mid", m.parent, "uid_from", m.from, "uid_to", m.to, "room_id", m.room,
				"type", m.type, "text", m.text, "description", m.description, "time", m.time, "readed", m.delivered,
				"like_count", m.likes.size(), "liked", viewer != null && m.likes.contains(viewer.uid),
				"comment_count", cs.size(), "price", m.price, "current_bid", 0, "is_secretly", false,
				"is_trophy", false, "peeked", false, "is_sold", false, "sound_lenght", m.soundLength);
		if (m.image != null) {
			o.add("image", icon(m.image, m.ratio));
		}
		if (m.sound != null) {
			o.addProperty("sound", url(m.sound));
		}
		o.add("user_from", userJson(users.get(m.from), viewer));
		if (users.containsKey(m.to)) {
			o.add("user_to", userJson(users.get(m.to), viewer));
		}
		if (isType(m, 3, 13, 16)) {
			o.add("comments", msgs(cs.subList(0, Math.min(3, cs.size())), viewer));
		}
		return o;
	}
}
