// Stand-in for the app's backend: contests (/event/*: events, members, votes, ranks, tags, banners),
// /misc/config, /sdk/allsdk, and plain stand-ins for Sina sign-in (/oauth/*, /thirdparty/*) and /payment/*.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import stubserver.Store.Event;
import stubserver.Store.Fail;
import stubserver.Store.Msg;
import stubserver.Store.Order;
import stubserver.Store.User;

import static stubserver.Store.o;

final class EventApi {
	private EventApi() {
	}

	static void register(Map<String, StubServer.Route> m, Store s) {
		m.put("/event/banner", r -> o("banners", s.banners));
		m.put("/event/schoolevent", r -> {
			User u = s.users.get(r.needLong("uid")); // a guest sends uid 0
			int school = u == null ? -1 : u.schoolId;
			List<Event> list = new ArrayList<>(s.events);
			list.sort(Comparator.comparingInt(e -> e.school_id == school ? 0 : e.school_id == 0 ? 1 : 2));
			JsonArray out = new JsonArray();
			for (Event e : r.page(list)) {
				out.add(s.eventJson(e, r.me()));
			}
			return o("events", out);
		});
		m.put("/event/user", r -> {
			Event e = r.integer("event_id") == null ? null : s.event(r.integer("event_id"));
			List<User> rank = s.ranking(e, Long.MAX_VALUE);
			return o("total", rank.size(), "users", ranked(s, r, e, rank));
		});
		m.put("/event/oneeventrank", r -> {
			Event e = r.integer("eventid") == null ? null : s.event(r.integer("eventid"));
			int school = r.integer("schoolid", 0);
			List<User> rank = s.ranking(e, Long.MAX_VALUE);
			rank.removeIf(u -> school > 0 && u.schoolId != school);
			return o("total", rank.size(), "users", ranked(s, r, e, rank));
		});
		m.put("/event/message", r -> {
			Event e = r.integer("event_id") == null ? null : s.event(r.integer("event_id"));
			List<User> members = s.ranking(e, Long.MAX_VALUE);
			List<Msg> all = s.find(x -> Store.isType(x, 3, 16) && members.contains(s.users.get(x.from)));
			return s.roomHost(null, all, r.anchored(all), r.me());
		});
		m.put("/event/province", r -> {
			List<User> members = members(s, r);
			JsonArray out = new JsonArray();
			for (JsonElement p : s.provinces) {
				int id = p.getAsJsonObject().get("prov_id").getAsInt();
				if (r.integer("event_id") == null || members.stream().anyMatch(u -> s.provinceOf(u) == id)) {
					out.add(p);
				}
			}
			return o("provinces", out);
		});
		m.put("/event/school", r -> {
			List<User> members = members(s, r);
			JsonArray out = new JsonArray();
			for (JsonElement e : s.schools) {
				int id = e.getAsJsonObject().get("school_id").getAsInt();
				if (r.integer("event_id") == null || members.stream().anyMatch(u -> u.schoolId == id)) {
					out.add(o("school_id", id, "school_name", e.getAsJsonObject().get("school_name")));
				}
			}
			return o("schools", out);
		});
		m.put("/event/user/by_province", r -> byTag(s, r, u -> s.provinceOf(u) == r.integer("prov_id", -1)));
		m.put("/event/user/by_school", r -> byTag(s, r, u -> u.schoolId == r.integer("school_id", -1)));
		m.put("/event/user/by_zodiac_sign", r -> byTag(s, r, u -> Store.zodiacSign(u.birthday) == r.integer("zodiac_sign", -1)));
		m.put("/event/vote/add", r -> {
			User me = r.needMe(), u = s.user(r.needLong("uid"));
			List<Event> evs = s.eventsOf(u);
			Event e = r.integer("event_id") != null ? s.event(r.integer("event_id")) : evs.isEmpty() ? null : evs.get(0);
			if (e == null || !s.isMember(u, e)) {
				throw new Fail(Store.NOT_ALLOWED, "TA没有参加这个比赛");
			}
			long start = Store.dayStart();
			if (!s.find(x -> x.type == 14 && x.from == me.uid && x.to == u.uid && x.time >= start && Integer.valueOf(e.event_id).equals(x.eventId)).isEmpty()) {
				throw new Fail(Store.ALREADY_DONE, "今天已经为TA投过票了，明天再来吧");
			}
			Msg v = new Msg();
			v.type = 14;
			v.from = me.uid;
			v.to = v.room = u.uid;
			v.eventId = e.event_id;
			v.description = me.name + "在" + e.event_name + "中为你投了一票";
			s.add(v);
			return null;
		});

		// ---- Sina sign-in stand-in: the authorize page (StubServer.page) redirects straight back with code=state&uid=<account> ----
		m.put("/oauth/login", r -> authorize(s, r.integer("third_party", 1), 0));
		m.put("/oauth/bind", r -> authorize(s, r.integer("third_party", 1), r.needMe().uid));
		m.put("/oauth/callback", r -> {
			URI cb = URI.create(r.need("callback_url"));
			Map<String, String> q = Req.parseQuery(cb.getRawQuery());
			long[] pending = q.get("code") == null ? null : s.oauth.remove(q.get("code"));
			if (pending == null || q.get("uid") == null) {
				throw new Fail(Store.SINA_TOKEN_INVALID, "授权已失效，请重新授权");
			}
			int tp = (int) pending[0];
			String account = q.get("uid");
			User owner = null;
			for (User u : s.users.values()) {
				if (account.equals(u.bindings.get(tp))) {
					owner = u;
				}
			}
			if (pending[1] != 0) {
				User me = s.user(pending[1]);
				if (owner != null && owner != me) {
					throw new Fail(Store.EXISTS, "该" + Store.PARTIES[tp] + "账号已绑定其他用户");
				}
				me.bindings.put(tp, account);
				return o("access_token", r.token, "third_party", tp, "action", 3, "is_new_user", false, "user", s.userJson(me, me));
			}
			boolean created = owner == null;
			if (created) {
				owner = s.newUser(null, null, Store.PARTIES[tp] + "用户" + account, false, -1);
				owner.bindings.put(tp, account);
			}
			return o("access_token", s.issueToken(owner), "third_party", tp, "action", created ? 2 : 1,
					"is_new_user", created, "user", s.userJson(owner, owner));
		});
		m.put("/oauth/unbind", r -> {
			User me = r.needMe();
			if (r.needLong("uid") != me.uid) {
				throw new Fail(Store.FORBIDDEN, "用户不一致");
			}
			if (me.bindings.remove(r.integer("thirdpart", 1)) == null) {
				throw new Fail(Store.NOT_ALLOWED, "尚未绑定该账号");
			}
			return null;
		});
		m.put("/thirdparty/post", r -> {
			User me = r.needMe();
			String text = r.str("text");
			if (r.str("third_parties") != null && r.str("third_parties").contains("1")) {
				if (!me.bindings.containsKey(1)) {
					throw new Fail(Store.SINA_TOKEN_INVALID, "新浪微博授权已失效，请重新绑定");
				}
				System.out.println("[stubserver] shared to Sina for " + me.name + ": " + text);
			}
			if (r.bool("new_feed", false)) {
				Msg x = new Msg();
				x.type = 3;
				x.from = x.to = x.room = me.uid;
				x.text = text;
				s.add(x);
			}
			return null;
		});
		m.put("/thirdparty/friend/find", r -> {
			User me = r.needMe();
			int tp = r.integer("third_party", 1);
			if (!me.bindings.containsKey(tp)) {
				throw new Fail(Store.SINA_TOKEN_INVALID, Store.PARTIES[tp] + "授权已失效，请重新绑定");
			}
			List<User> found = new ArrayList<>();
			for (User u : s.users.values()) {
				if (u != me && u.bindings.containsKey(tp)) {
					found.add(u);
				}
			}
			return o("total", found.size(), "users", s.users(r.page(found), me));
		});

		// ---- config, apps, payment stand-in (orders stay unpaid; only StubServer.markOrderPaid pays) ----
		m.put("/misc/config", r -> s.config);
		m.put("/sdk/allsdk", r -> o("apps", Store.GSON.toJsonTree(r.page(new ArrayList<Object>(s.apps.asList())))));
		m.put("/payment/recharge", r -> {
			User me = r.needMe();
			String id = r.need("recharge_package_id");
			for (JsonElement p : s.config.getAsJsonArray("recharge_packages")) {
				if (p.getAsJsonObject().get("recharge_package_id").getAsString().equals(id)) {
					Order o = s.newOrder(me, p.getAsJsonObject());
					String page = s.base + "/payment/page/";
					return o("success_url", page + "success?order_id=" + o.id, "fail_url", page + "fail?order_id=" + o.id,
							"pay_url", page + "pay?order_id=" + o.id, "order_id", o.id);
				}
			}
			throw new Fail(Store.NOT_FOUND, "充值套餐不存在");
		});
		m.put("/payment/order/paid", r -> {
			User me = r.needMe();
			List<Order> paid = new ArrayList<>();
			for (Order o : s.orders.values()) {
				if (o.paid && o.uid == me.uid) {
					paid.add(0, o);
				}
			}
			JsonArray out = new JsonArray();
			for (Order o : r.page(paid)) {
				out.add(o("text", o.pkg.get("title"), "order_id", String.valueOf(o.id), "fee", o.pkg.get("fee"),
						"paid_time", o.paidTime, "credits_to_buy", o.pkg.get("credits")));
			}
			return o("orders", out);
		});
	}

	/** Contestants with score = votes in e (all events when null) and order = place in the list. */
	private static JsonArray ranked(Store s, Req r, Event e, List<User> rank) {
		JsonArray out = new JsonArray();
		int place = (r.page() - 1) * r.count();
		for (User u : r.page(rank)) {
			JsonObject j = s.userJson(u, r.me());
			j.addProperty("score", s.votes(u, e, Long.MAX_VALUE));
			j.addProperty("order", ++place);
			if (e != null) {
				j.add("event_member", s.memberInf(u, e));
			}
			out.add(j);
		}
		return out;
	}

	private static List<User> members(Store s, Req r) {
		return s.ranking(r.integer("event_id") == null ? null : s.event(r.integer("event_id")), Long.MAX_VALUE);
	}

	/** GetFansListResponse{users, totals}: the contestants matching a tag. */
	private static JsonObject byTag(Store s, Req r, Predicate<User> tag) {
		List<User> list = members(s, r);
		list.removeIf(tag.negate());
		return o("users", ranked(s, r, null, list), "totals", list.size());
	}

	private static JsonObject authorize(Store s, int thirdParty, long bindUid) {
		if (thirdParty < 1 || thirdParty >= Store.PARTIES.length) {
			throw new Fail(Store.BAD_PARAM, "不支持的第三方平台");
		}
		String state = UUID.randomUUID().toString().replace("-", "");
		s.oauth.put(state, new long[] { thirdParty, bindUid });
		return o("authorize_url", s.base + "/oauth/authorize?third_party=" + thirdParty + "&state=" + state,
				"callback_url", s.base + "/oauth/return");
	}
}
