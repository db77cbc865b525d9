// Stand-in for the app's backend: /message/* (board, trends, comments, photos, gifts, videos, likes,
// feeds, boards, the main board, push acks), /gift/* and /room/*.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.Store.Fail;
import stubserver.Store.Msg;
import stubserver.Store.User;

import static stubserver.Store.o;

final class MessageApi {
	private MessageApi() {
	}

	static void register(Map<String, StubServer.Route> m, Store s) {
		m.put("/message/add", r -> s.msgJson(add(s, r, r.needMe()), r.me()));
		m.put("/message/info", r -> s.msgJson(s.msg(r.needLong("mid")), r.me()));
		m.put("/message/v3comment/get", r -> {
			Msg p = s.msg(r.needLong("mid"));
			List<Msg> all = s.comments(p.mid);
			return s.roomHost(s.user(p.from), all, r.page(all), r.me());
		});
		m.put("/message/delete", r -> {
			User me = r.needMe();
			List<Msg> del = new ArrayList<>();
			for (String id : r.need("mid").split(",")) {
				Msg x;
				try {
					x = s.msg(Long.parseLong(id.trim()));
				} catch (NumberFormatException e) {
					throw new Fail(Store.BAD_PARAM, "参数错误 mid");
				}
				if (x.from != me.uid && !(Store.isType(x, 1, 12, 17) && x.to == me.uid)) {
					throw new Fail(Store.FORBIDDEN, "无权删除这条消息");
				}
				del.add(x);
			}
			for (Msg x : del) {
				x.deleted = true;
			}
			return s.msgJson(del.get(0), me);
		});
		m.put("/message/like", r -> {
			User me = r.needMe();
			Msg x = s.msg(r.needLong("mid"));
			if (x.likes.add(me.uid) && x.from != me.uid) {
				Msg like = new Msg();
				like.type = 11;
				like.from = me.uid;
				like.to = like.room = x.from;
				like.parent = x.mid;
				like.description = me.name + "赞了你";
				s.add(like);
			}
			return null;
		});
		m.put("/message/unlike", r -> {
			User me = r.needMe();
			Msg x = s.msg(r.needLong("mid"));
			if (x.likes.remove(me.uid)) {
				for (Msg like : s.find(l -> l.type == 11 && l.from == me.uid && l.parent == x.mid)) {
					like.deleted = true;
				}
			}
			return null;
		});
		m.put("/message/hide", r -> hide(s, r, true));
		m.put("/message/unhide", r -> hide(s, r, false));
		m.put("/message/peek", r -> s.msgJson(s.msg(r.needLong("mid")), r.needMe()));
		m.put("/message/received", r -> {
			User me = r.needMe();
			Msg x = s.msg(r.needLong("mid"));
			if (x.to != me.uid) {
				throw new Fail(Store.FORBIDDEN, "不是发给你的消息");
			}
			x.delivered = true;
			return null;
		});
		m.put("/message/feed/user", r -> {
			User u = s.user(r.needLong("uid"));
			List<Msg> all = s.find(x -> Store.isType(x, 3, 16) && x.from == u.uid);
			return s.roomHost(u, all, r.anchored(all), r.me());
		});
		m.put("/message/feed/news", r -> {
			User me = r.needMe();
			List<Msg> all = s.find(x -> Store.isType(x, 3, 16) && (x.from == me.uid || me.following.contains(x.from)));
			return s.roomHost(me, all, r.anchored(all), me);
		});
		m.put("/message/photo/show", r -> {
			User u = s.user(r.needLong("uid"));
			User v = r.me();
			List<Msg> all = s.find(x -> x.type == 13 && x.from == u.uid && (!x.hidden || v == u));
			return o("photos", s.msgs(r.page(all), v), "total", all.size());
		});
		m.put("/message/photo/trophy", r -> {
			User u = s.user(r.needLong("uid"));
			JsonArray all = trophies(s, u, r.me());
			JsonArray page = new JsonArray();
			for (Object x : r.page(new ArrayList<Object>(all.asList()))) {
				page.add((com.google.gson.JsonElement) x);
			}
			return o("photos", page, "total", all.size());
		});
		m.put("/message/board", r -> {
			User owner = s.user(r.needLong("room_id"));
			List<Msg> all = s.find(x -> x.type == 1 && x.room == owner.uid);
			return s.roomHost(owner, all, r.page(all), r.me());
		});
		m.put("/message/room_show", r -> {
			User owner = s.user(r.needLong("room_id"));
			List<Msg> all = s.find(x -> x.type == 13 && x.room == owner.uid && !x.hidden);
			return s.roomHost(owner, all, r.page(all), r.me());
		});
		m.put("/message/news", r -> {
			User me = r.needMe();
			List<Msg> all = s.inbox(me);
			return s.roomHost(me, all, r.page(all), me);
		});
		m.put("/message/id_photo/requests", r -> {
			User me = r.needMe();
			List<Msg> all = s.find(x -> x.type == 7 && x.to == me.uid);
			return s.roomHost(me, all, r.page(all), me);
		});
		m.put("/message/id_photo/purchase", r -> {
			User me = r.needMe();
			Msg x = s.msg(r.needLong("mid"));
			if (x.type != 13 || x.from == me.uid) {
				throw new Fail(Store.NOT_ALLOWED, "这张照片不能购买");
			}
			if (s.trophiesOf(me.uid).containsKey(x.mid)) {
				throw new Fail(Store.ALREADY_DONE, "已经购买过这张照片");
			}
			User owner = s.user(x.from);
			int price = s.config.getAsJsonArray("level_credits").get(s.level(owner) - 1).getAsJsonObject().get("purchase_id").getAsInt();
			if (me.credits < price) {
				throw new Fail(Store.NO_CREDITS, "魅币不足，请先充值");
			}
			me.credits -= price;
			owner.credits += price * s.config.getAsJsonObject("commission_ratio").get("purchase_id").getAsInt() / 100;
			s.trophiesOf(me.uid).put(x.mid, r.bool("public", false));
			Msg bought = new Msg();
			bought.type = 9;
			bought.from = me.uid;
			bought.to = bought.room = owner.uid;
			bought.parent = x.mid;
			s.add(bought);
			return null;
		});
		StubServer.Route notOnSale = r -> {
			r.needMe();
			if (s.msg(r.needLong("mid")).type != 4) {
				throw new Fail(Store.NOT_ALLOWED, "这张照片不在竞卖中");
			}
			throw new Fail(Store.NOT_ALLOWED, "竞卖已结束");
		};
		m.put("/message/auction/bid", notOnSale);
		m.put("/message/auction/sell", notOnSale);
		m.put("/message/auction/bidder", r -> {
			Msg x = s.msg(r.needLong("mid"));
			return o("auction", s.msgJson(x, r.me()), "messages", s.msgs(r.page(s.find(b -> b.type == 6 && b.parent != null && b.parent == x.mid)), r.me()));
		});
		m.put("/message/personvideo", r -> {
			User u = s.user(r.needLong("uid"));
			List<Msg> all = s.find(x -> x.type == 16 && x.from == u.uid);
			return s.roomHost(u, all, r.page(all), r.me());
		});
		m.put("/message/myfollow", r -> {
			User me = r.needMe();
			List<Msg> all = s.find(x -> Store.isType(x, 3, 16) && me.following.contains(x.from));
			return s.roomHost(me, all, r.page(all), me);
		});
		m.put("/message/mainboard", r -> {
			List<Msg> all = s.find(x -> x.type == 16);
			all.sort(Comparator.comparingInt((Msg x) -> -x.likes.size()).thenComparingLong(x -> -x.mid));
			return s.roomHost(r.me(), all, r.page(all), r.me());
		});

		// ---- gifts (received/count and sent list the first generation's, for AccountActivity) ----
		m.put("/gift_type/list", r -> {
			List<Object> all = new ArrayList<Object>(s.config.getAsJsonArray("gifts").asList());
			return o("gifts", Store.GSON.toJsonTree(r.page(all)), "total", all.size());
		});
		m.put("/gift/send", r -> {
			User me = r.needMe();
			Msg g = gift(s, me, s.user(r.needLong("uid")), r.integer("gift_type_id", 0), 1);
			g.room = g.to;
			s.add(g);
			return null;
		});
		m.put("/gift/sender", r -> {
			User u = r.userOrMe("uid");
			JsonObject out = o("gift_sender", givers(s, r, s.find(x -> x.type == 15 && x.to == u.uid), true));
			if (r.lng("uid") == null) {
				out.add("gift_receiver", givers(s, r, s.find(x -> x.type == 15 && x.from == u.uid), false));
			}
			return out;
		});
		m.put("/gift/received/count", r -> {
			User u = s.user(r.needLong("uid"));
			Map<Integer, Integer> counts = new TreeMap<>();
			for (Msg x : s.msgs) {
				if (x.type == 15 && x.to == u.uid && !Store.isV3Gift(x)) {
					counts.merge(x.price, x.giftCount, Integer::sum);
				}
			}
			JsonArray out = new JsonArray();
			counts.forEach((id, n) -> {
				JsonObject g = s.gift(id);
				out.add(o("gift_type_id", id, "name", g.get("name"), "price", g.get("price"), "count", n));
			});
			return o("gift_count_by_type", out);
		});
		m.put("/gift/sent", r -> {
			User me = r.needMe();
			List<Msg> all = s.find(x -> x.type == 15 && x.from == me.uid && !Store.isV3Gift(x));
			return s.roomHost(me, all, r.page(all), me);
		});

		// ---- rooms ----
		m.put("/room/enter", r -> {
			User me = r.needMe(), owner = s.user(r.needLong("room_id"));
			me.room = owner.uid;
			List<Msg> recent = s.find(x -> x.type == 1 && x.room == owner.uid);
			return o("recent_messages", s.msgs(recent.subList(0, Math.min(20, recent.size())), me));
		});
		m.put("/room/leave", r -> {
			User me = r.needMe();
			if (me.room == r.needLong("room_id")) {
				me.room = 0;
			}
			return null;
		});
		m.put("/room/online_user_count", r -> o("online_user_count", s.usersIn(r.needLong("room_id")).size()));
		m.put("/room/user/online", r -> {
			User me = r.needMe();
			List<User> in = s.usersIn(me.room != 0 ? me.room : me.uid);
			return o("total", in.size(), "users", s.users(r.page(in), me));
		});
	}

	/** /message/add: builds and stores one message of a type the app sends. */
	private static Msg add(Store s, Req r, User me) {
		Msg x = new Msg();
		x.type = r.integer("type", -1);
		x.from = me.uid;
		x.to = x.room = me.uid;
		x.text = r.str("text");
		byte[] photo = r.files.get("photo_data");
		switch (x.type) {
		case 1:
			needText(x);
			x.to = x.room = s.user(r.needLong("room_id")).uid;
			break;
		case 3:
			if (photo == null) {
				needText(x);
			}
			break;
		case 13:
			if (photo == null) {
				throw new Fail(Store.BAD_PARAM, "缺少照片");
			}
			break;
		case 16:
			ByteArrayOutputStream video = new ByteArrayOutputStream();
			for (String part : new String[] { "sound_data", "sound_data1", "sound_data2", "sound_data3", "sound_data4", "sound_data5", "sound_data6" }) {
				byte[] b = r.files.get(part);
				if (b != null) {
					video.writeBytes(b);
				}
			}
			if (video.size() == 0) {
				throw new Fail(Store.BAD_PARAM, "缺少视频");
			}
			x.sound = s.saveFile(video.toByteArray(), ".mp4");
			x.soundLength = r.integer("sound_length", 0);
			break;
		case 12:
		case 17:
			needText(x);
			Msg p = s.msg(r.needLong("parent_mid"));
			x.parent = p.mid;
			x.to = p.from;
			x.room = r.lng("room_id") != null ? r.lng("room_id") : p.room;
			break;
		case 15:
			x = gift(s, me, s.user(r.needLong("uid_to")), r.integer("gift_type_id", 0), Math.max(1, r.integer("gift_count", 1)));
			x.room = r.lng("room_id") != null ? r.lng("room_id") : x.to;
			x.text = r.str("text");
			break;
		default:
			throw new Fail(Store.BAD_PARAM, "不支持的消息类型 " + r.str("type"));
		}
		if (x.to != me.uid && s.user(x.to).blocked.contains(me.uid)) {
			throw new Fail(Store.FORBIDDEN, "对方已将你屏蔽");
		}
		if (photo != null && x.type != 15) {
			x.image = s.saveFile(photo, null);
			x.ratio = Store.ratio(photo);
		}
		if ("1".equals(r.str("third_parties"))) {
			if (!me.bindings.containsKey(1)) {
				throw new Fail(Store.SINA_TOKEN_INVALID, "新浪微博授权已失效，请重新绑定");
			}
			System.out.println("[stubserver] shared to Sina for " + me.name + ": " + x.text);
		}
		return s.add(x);
	}

	private static void needText(Msg x) {
		if (x.text == null || x.text.trim().isEmpty()) {
			throw new Fail(Store.BAD_PARAM, "内容不能为空");
		}
	}

	/** A gift message (price = gift_type_id, as the app reads it), charged to the sender; not stored yet. */
	private static Msg gift(Store s, User me, User to, int giftId, int count) {
		JsonObject g = s.gift(giftId);
		if (g == null) {
			throw new Fail(Store.NOT_FOUND, "礼物不存在");
		}
		if (to == me) {
			throw new Fail(Store.NOT_ALLOWED, "不能给自己送礼物");
		}
		if (to.blocked.contains(me.uid)) {
			throw new Fail(Store.FORBIDDEN, "对方已将你屏蔽");
		}
		int cost = g.get("price").getAsInt() * count;
		if (me.credits < cost) {
			throw new Fail(Store.NO_CREDITS, "魅币不足，请先充值");
		}
		me.credits -= cost;
		me.wealth += g.get("gift_wealth").getAsInt() * count;
		to.charm += g.get("charm_point").getAsInt() * count;
		Msg x = new Msg();
		x.type = 15;
		x.from = me.uid;
		x.to = to.uid;
		x.price = giftId;
		x.giftCount = count;
		x.description = me.name + "送给" + to.name + count + "个" + g.get("name").getAsString();
		return x;
	}

	/** GiftSenderInf list: gifts grouped by the other party (senders of received gifts, or receivers of sent ones), biggest spender first. */
	private static JsonArray givers(Store s, Req r, List<Msg> gifts, boolean bySender) {
		Map<Long, int[]> sums = new LinkedHashMap<>();
		for (Msg x : gifts) {
			int[] v = sums.computeIfAbsent(bySender ? x.from : x.to, k -> new int[2]);
			v[0] += s.giftValue(x.price, "price") * x.giftCount;
			v[1] += x.giftCount;
		}
		List<Long> uids = new ArrayList<>(sums.keySet());
		uids.sort(Comparator.comparingInt((Long uid) -> -sums.get(uid)[0]).thenComparingInt(uid -> -sums.get(uid)[1]));
		JsonArray out = new JsonArray();
		long self = gifts.isEmpty() ? 0 : bySender ? gifts.get(0).to : gifts.get(0).from;
		for (Long uid : r.page(uids)) {
			long sender = bySender ? uid : self, receiver = bySender ? self : uid;
			out.add(o("spend_total", sums.get(uid)[0], "gift_count", sums.get(uid)[1],
					"sender_uid", sender, "sender", s.userJson(s.user(sender), r.me()),
					"receiver_uid", receiver, "receiver", s.userJson(s.user(receiver), r.me())));
		}
		return out;
	}

	private static Object hide(Store s, Req r, boolean hide) {
		User me = r.needMe();
		Msg x = s.msg(r.needLong("mid"));
		if (x.from != me.uid) {
			throw new Fail(Store.FORBIDDEN, "只能隐藏自己的照片");
		}
		x.hidden = hide;
		return null;
	}

	/** Photos u bought (the trophy album): public ones for others, all for u. */
	static JsonArray trophies(Store s, User u, User viewer) {
		JsonArray out = new JsonArray();
		List<Long> mids = new ArrayList<>(s.trophiesOf(u.uid).keySet());
		for (int i = mids.size() - 1; i >= 0; i--) {
			long mid = mids.get(i);
			if (viewer == u || s.trophiesOf(u.uid).get(mid)) {
				for (Msg x : s.find(p -> p.mid == mid)) {
					JsonObject j = s.msgJson(x, viewer);
					j.addProperty("is_trophy", true);
					out.add(j);
				}
			}
		}
		return out;
	}
}
