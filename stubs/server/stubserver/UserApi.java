// Stand-in for the app's backend: the /user/* endpoints (accounts, verify codes, profile, check-in,
// search, follows and fans, blocks, rankings and a user's lists).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store.Fail;
import stubserver.Store.Msg;
import stubserver.Store.User;

import static stubserver.Store.o;

final class UserApi {
	private static final SecureRandom RANDOM = new SecureRandom();

	private UserApi() {
	}

	static void register(Map<String, StubServer.Route> m, Store s) {
		m.put("/user/phone/verify", r -> {
			String mobile = r.need("mobile");
			boolean registered = s.byMobile(mobile) != null;
			if (r.bool("for_new_user", true) && registered) {
				throw new Fail(Store.EXISTS, "该手机号已注册");
			}
			if (!r.bool("for_new_user", true) && !registered) {
				throw new Fail(Store.NOT_FOUND, "该手机号未注册");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.codes.put(mobile, code);
			s.lastCodes.put(mobile, code);
			// No SMS is sent here. The code is only printed to standard output, where a tester
			// reads it, while the real endpoint delivers it to the phone.
			System.out.println("[stubserver] SMS to " + mobile + ": verify code " + code);
			return null;
		});
		m.put("/user/register", r -> {
			String mobile = r.need("mobile"), name = r.need("name"), password = r.need("password");
			if (s.byMobile(mobile) != null) {
				throw new Fail(Store.EXISTS, "该手机号已注册");
			}
			boolean male = r.integer("gender", 0) == 1;
			int school = r.integer("school", -1);
			if (school > 0 && s.school(school) == null) {
				throw new Fail(Store.NOT_FOUND, "学校不存在");
			}
			useCode(s, mobile, r.need("verify_code"));
			User u = s.newUser(mobile, password, name, male, school);
			// a new fan is suggested (and follows) the princesses with the most fans
			List<User> others = new ArrayList<>();
			for (User x : s.users.values()) {
				if (male && x != u && !x.male && x.schoolId > 0) {
					others.add(x);
				}
			}
			others.sort(Comparator.comparingInt((User x) -> -s.fans(x.uid).size()).thenComparingLong(x -> x.uid));
			for (User x : others.subList(0, Math.min(9, others.size()))) {
				u.suggested.add(x.uid);
				u.following.add(x.uid);
			}
			List<User> suggested = new ArrayList<>();
			for (long uid : u.suggested) {
				suggested.add(s.user(uid));
			}
			return o("access_token", s.issueToken(u), "user", s.userJson(u, u), "users", s.users(suggested, u));
		});
		m.put("/user/login", r -> {
			User u = s.byMobile(r.need("mobile"));
			if (u == null) {
				throw new Fail(Store.NOT_FOUND, "该手机号未注册");
			}
			if (!u.password.equals(r.need("password"))) {
				throw new Fail(Store.WRONG_PASSWORD, "密码错误");
			}
			return o("access_token", s.issueToken(u), "user", s.userJson(u, u));
		});
		m.put("/user/password/reset", r -> {
			User u = s.byMobile(r.need("mobile"));
			if (u == null) {
				throw new Fail(Store.NOT_FOUND, "该手机号未注册");
			}
			String password = r.need("password");
			useCode(s, u.mobile, r.need("verify_code"));
			u.password = password;
			s.tokens.values().removeIf(uid -> uid == u.uid);
			return o("access_token", s.issueToken(u), "user", s.userJson(u, u));
		});
		m.put("/user/info", r -> info(s, r.userOrMe("uid"), r.me()));
		m.put("/user/update", r -> {
			User u = r.needMe();
			String name = r.str("name");
			if (name != null && name.trim().isEmpty()) {
				throw new Fail(Store.BAD_PARAM, "昵称不能为空");
			}
			Integer school = r.integer("school_id");
			if (school != null && s.school(school) == null) {
				throw new Fail(Store.NOT_FOUND, "学校不存在");
			}
			if (r.str("password") != null && !u.password.equals(r.str("old_password"))) {
				throw new Fail(Store.WRONG_PASSWORD, "原密码错误");
			}
			if (r.str("password") != null) {
				u.password = r.need("password");
			}
			if (name != null) {
				u.name = name.trim();
			}
			if (r.str("bio") != null) {
				u.bio = r.str("bio");
			}
			if (r.integer("gender") != null) {
				u.male = r.integer("gender") == 1;
			}
			if (school != null) {
				u.schoolId = school;
			}
			if (r.str("notification_switch") != null) {
				u.notify = r.bool("notification_switch", true);
				if (u.notify && r.lng("silent_time_begin") != null) {
					u.silentBegin = r.lng("silent_time_begin");
					u.silentEnd = r.lng("silent_time_end") == null ? 0 : r.lng("silent_time_end");
				}
			}
			byte[] icon = r.files.get("icon_data"), bg = r.files.get("home_bg_data");
			if (icon != null) {
				u.icon = s.saveFile(icon, null);
				u.iconRatio = Store.ratio(icon);
			}
			if (bg != null) {
				u.homeBg = s.saveFile(bg, null);
				u.bgRatio = Store.ratio(bg);
			}
			return info(s, u, u);
		});
		m.put("/user/check_in", r -> {
			User u = r.needMe();
			long day = Store.today();
			if (u.lastCheckInDay == day) {
				throw new Fail(Store.ALREADY_DONE, "今天已经签到过了，明天再来吧");
			}
			u.streak = u.lastCheckInDay == day - 1 ? u.streak + 1 : 1;
			u.lastCheckInDay = day;
			int unit = s.freePackage("check_in_package").get("credits").getAsInt();
			int today = unit * Math.min(u.streak, 7);
			u.credits += today;
			return o("bonus_today", today, "bonus_tomorrow", unit * Math.min(u.streak + 1, 7), "continuous_count", u.streak);
		});
		m.put("/user/invite", r -> {
			User u = r.needMe();
			int reward = s.freePackage("invite_package").get("credits").getAsInt();
			for (String mobile : r.need("mobiles").split(",")) {
				mobile = mobile.trim();
				if (!mobile.isEmpty() && s.byMobile(mobile) == null && s.invited.add(mobile)) {
					u.credits += reward;
					// This invitation is also only printed to standard output and never reaches
					// the invited number.
					System.out.println("[stubserver] SMS to " + mobile + ": " + u.name + " invites you");
				}
			}
			return null;
		});
		m.put("/user/report", r -> {
			User u = r.needMe();
			Long uid = r.lng("uid"), mid = r.lng("mid");
			if (uid == null && mid == null) {
				throw new Fail(Store.BAD_PARAM, "缺少举报对象");
			}
			if (uid != null) {
				s.user(uid);
			}
			if (mid != null) {
				s.msg(mid);
			}
			s.reports.add(u.uid + " reports uid=" + uid + " mid=" + mid);
			return null;
		});
		StubServer.Route search = r -> {
			String key = r.need("name").toLowerCase();
			List<User> found = new ArrayList<>();
			for (User u : s.users.values()) {
				if (u.name.toLowerCase().contains(key)) {
					found.add(u);
				}
			}
			return o("total", found.size(), "users", s.users(r.page(found), r.me()));
		};
		m.put("/user/search", search);
		m.put("/user/v3searchuser", search);
		m.put("/user/v3searchschool", r -> {
			int prov = r.integer("provId", -1);
			JsonArray out = new JsonArray();
			s.schools.forEach(e -> {
				if (e.getAsJsonObject().get("prov_id").getAsInt() == prov) {
					out.add(o("school_id", e.getAsJsonObject().get("school_id"), "school_name", e.getAsJsonObject().get("school_name")));
				}
			});
			return o("schools", out);
		});
		m.put("/user/top", r -> top(s, r));
		m.put("/user/follow", r -> {
			User me = r.needMe(), u = s.user(r.needLong("uid"));
			if (u == me) {
				throw new Fail(Store.NOT_ALLOWED, "不能关注自己");
			}
			if (u.blocked.contains(me.uid)) {
				throw new Fail(Store.FORBIDDEN, "对方已将你屏蔽");
			}
			me.following.add(u.uid);
			return null;
		});
		m.put("/user/unfollow", r -> {
			r.needMe().following.remove(s.user(r.needLong("uid")).uid);
			return null;
		});
		StubServer.Route isFollowing = r -> o("is_following", r.needMe().following.contains(s.user(r.needLong("uid")).uid));
		m.put("/user/is_following", isFollowing);
		m.put("/user/following", r -> {
			User u = r.userOrMe("uid");
			List<User> list = new ArrayList<>();
			for (long uid : u.following) {
				list.add(0, s.user(uid));
			}
			return o("users", s.users(r.page(list), r.me()), "total", list.size());
		});
		m.put("/user/fans", r -> {
			User me = r.needMe();
			List<User> list = s.fans(me.uid);
			return o("users", s.users(r.page(list), me), "total", list.size());
		});
		m.put("/user/block", r -> {
			User me = r.needMe(), u = s.user(r.needLong("uid"));
			if (u == me) {
				throw new Fail(Store.NOT_ALLOWED, "不能屏蔽自己");
			}
			me.blocked.add(u.uid);
			u.following.remove(me.uid);
			return null;
		});
		m.put("/user/unblock", r -> {
			r.needMe().blocked.remove(s.user(r.needLong("uid")).uid);
			return null;
		});
		m.put("/user/blocked", r -> {
			User me = r.needMe();
			List<User> list = new ArrayList<>();
			for (long uid : me.blocked) {
				list.add(s.user(uid));
			}
			return o("blocked_users", s.users(r.page(list), me));
		});
		m.put("/user/defaultfollow", r -> {
			User me = r.needMe();
			if (r.needLong("myid") != me.uid) {
				throw new Fail(Store.FORBIDDEN, "用户不一致");
			}
			Set<String> unchecked = new HashSet<>(Arrays.asList(r.str("uids") == null ? new String[0] : r.str("uids").split(",")));
			for (long uid : me.suggested) {
				if (unchecked.contains(String.valueOf(uid))) {
					me.following.remove(uid);
				}
			}
			return null;
		});
		// fansvote, fanssendgift and messagecomment: what the fan u did (the app shows them as hers); gifts here and in getgifts are V3 ones
		m.put("/user/fansvote", r -> {
			User u = r.userOrMe("uid");
			List<Msg> all = s.find(x -> x.type == 14 && x.from == u.uid);
			return s.roomHost(u, all, r.page(all), r.me());
		});
		m.put("/user/fanssendgift", r -> {
			User u = r.userOrMe("uid");
			List<Msg> all = s.find(x -> x.type == 15 && x.from == u.uid && Store.isV3Gift(x));
			return s.roomHost(u, all, r.page(all), r.me());
		});
		m.put("/user/messagecomment", r -> {
			User u = r.userOrMe("uid");
			List<Msg> all = s.find(x -> Store.isType(x, 12, 17) && x.from == u.uid);
			return s.roomHost(u, all, r.page(all), r.me());
		});
		m.put("/user/getgifts", r -> {
			User me = r.needMe();
			return o("messages", s.msgs(r.page(s.find(x -> x.type == 15 && x.to == me.uid && Store.isV3Gift(x))), me), "user", s.userJson(me, me));
		});
		m.put("/user/userjoinevent", r -> {
			User me = r.needMe();
			JsonArray events = new JsonArray();
			for (Store.Event e : r.page(s.eventsOf(me))) {
				events.add(s.memberInf(me, e));
			}
			return o("events", events, "user", s.userJson(me, me));
		});
		m.put("/user/interaction", r -> {
			User me = r.needMe();
			return o("user", s.userJson(me, me), "messages", s.msgs(r.page(s.inbox(me)), me));
		});
		m.put("/user/myprogress", r -> {
			User me = r.needMe();
			List<Msg> all = s.find(x -> Store.isType(x, 3, 16) && x.from == me.uid);
			return s.roomHost(me, all, r.page(all), me);
		});
	}

	private static void useCode(Store s, String mobile, String code) {
		if (!code.equals(s.codes.get(mobile))) {
			throw new Fail(Store.BAD_CODE, "验证码错误");
		}
		s.codes.remove(mobile);
	}

	/** GetUserInfResponse{user, received_gifts, show_photos, trophy_photos}. */
	static JsonObject info(Store s, User u, User viewer) {
		List<Msg> photos = s.find(x -> x.type == 13 && x.from == u.uid && (!x.hidden || viewer == u));
		List<Msg> gifts = s.find(x -> x.type == 15 && x.to == u.uid);
		return o("user", s.userJson(u, viewer), "received_gifts", s.msgs(gifts.subList(0, Math.min(20, gifts.size())), viewer),
				"show_photos", s.msgs(photos.subList(0, Math.min(20, photos.size())), viewer),
				"trophy_photos", MessageApi.trophies(s, u, viewer));
	}

	/** Charm (type 1: charm earned from gifts) or rich (type 2: wealth from gifts sent) ranking over a period (1 day, 2 week, 3 month, 0 all). */
	private static JsonObject top(Store s, Req r) {
		int period = r.integer("period", 0);
		boolean charm = r.integer("type", 1) != 2;
		long since = period == 1 ? Store.dayStart() : period == 2 ? Store.now() - 7 * 86400L : period == 3 ? Store.now() - 30 * 86400L : 0;
		Map<Long, Integer> score = new HashMap<>();
		for (Msg m : s.msgs) {
			if (m.type == 15 && m.time >= since) {
				int v = s.giftValue(m.price, charm ? "charm_point" : "gift_wealth") * m.giftCount;
				score.merge(charm ? m.to : m.from, v, Integer::sum);
			}
		}
		List<Long> uids = new ArrayList<>(score.keySet());
		uids.removeIf(uid -> score.get(uid) <= 0);
		uids.sort(Comparator.comparingInt((Long uid) -> -score.get(uid)).thenComparingLong(uid -> uid));
		JsonArray users = new JsonArray();
		int from = (r.page() - 1) * r.count();
		for (Long uid : r.page(uids)) {
			JsonObject u = s.userJson(s.user(uid), r.me());
			u.addProperty("score", score.get(uid));
			u.addProperty("order", ++from);
			users.add(u);
		}
		return o("total", uids.size(), "users", users);
	}
}
