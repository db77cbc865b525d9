// Stand-in for the app's backend server (ConstantValue.BASE_URI) and its push host (MESSAGE_SUB_URL):
// a loopback HTTP server answering every endpoint the app calls from an in-memory store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import stubserver.Store.Fail;
import stubserver.Store.Msg;
import stubserver.Store.Order;
import stubserver.Store.User;

public final class StubServer {
	interface Route {
		Object handle(Req r);
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Route> routes = new HashMap<>();
	private volatile long pushHoldMillis = 2000;
	final Store store;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
		UserApi.register(routes, store);
		MessageApi.register(routes, store);
		EventApi.register(routes, store);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUri() {
		return store.base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** How long /sub keeps a request open waiting for messages (default 2000 ms). */
	public void setPushHoldMillis(long millis) {
		pushHoldMillis = millis;
	}

	/** Test hook: the last code /user/phone/verify made for this mobile (null if none). */
	public String lastVerifyCode(String mobile) {
		synchronized (store) {
			return store.lastCodes.get(mobile);
		}
	}

	/** Test hook: marks a /payment/recharge order paid and credits its buyer. */
	public void markOrderPaid(String orderId) {
		synchronized (store) {
			Order o = store.orders.get(Integer.valueOf(orderId));
			if (o == null) {
				throw new IllegalArgumentException("no order " + orderId);
			}
			if (!o.paid) {
				o.paid = true;
				o.paidTime = Store.now();
				store.user(o.uid).credits += o.pkg.get("credits").getAsInt();
			}
			store.notifyAll();
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		if (args.length > 1) {
			s.setPushHoldMillis(Long.parseLong(args[1]));
		}
		System.out.println("stub server at " + s.baseUri() + " (push: " + s.baseUri() + "/sub)");
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				byte[] data = store.files.get(path.substring(7));
				if (data == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(path), data);
				}
			} else if (path.equals("/sub")) {
				push(ex);
			} else if (path.equals("/oauth/authorize") || path.equals("/oauth/return") || path.startsWith("/payment/page/")) {
				page(ex, path);
			} else {
				api(ex, path);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the client is gone
			}
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String path) throws IOException {
		Route route = routes.get(path);
		if (route == null) {
			send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Req r = new Req(ex, store);
		JsonObject env;
		synchronized (store) {
			try {
				Object data = route.handle(r);
				env = Store.o("code", 0, "message", "ok", "data", data == null ? new JsonObject() : GSON.toJsonTree(data));
			} catch (Fail f) {
				env = Store.o("code", f.code, "message", f.getMessage());
			}
			store.notifyAll();
		}
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Push long-poll: streams the caller's undelivered messages as lines of
	 * {"message":Message,"queues":{...}}, and the ones that arrive while it holds the request, then
	 * ends the reply (the app reconnects). A message stays undelivered until /message/received.
	 */
	private void push(HttpExchange ex) throws IOException, InterruptedException {
		Req r = new Req(ex, store);
		User u;
		synchronized (store) {
			u = r.me();
			if (u != null) {
				u.online = r.integer("is_online", 1) != 0;
			}
		}
		if (u == null) {
			send(ex, 401, "text/plain; charset=utf-8", "请先登录".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		Set<Long> sent = new HashSet<>();
		long end = System.currentTimeMillis() + pushHoldMillis;
		while (true) {
			StringBuilder lines = new StringBuilder();
			synchronized (store) {
				long left;
				while ((left = end - System.currentTimeMillis()) > 0 && store.pending(u, sent).isEmpty()) {
					store.wait(left);
				}
				for (Msg m : store.pending(u, sent)) {
					sent.add(m.mid);
					JsonObject queues = Store.o("news", m.type != 1, "private_chat", false, "room_chat", m.type == 1, "room_show", false);
					lines.append(GSON.toJson(Store.o("message", store.msgJson(m, u), "queues", queues))).append('\n');
				}
			}
			if (lines.length() == 0) {
				break;
			}
			out.write(lines.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		out.close();
	}

	/** The pages a WebView would open: the Sina authorize stand-in and the payment pages. */
	private void page(HttpExchange ex, String path) throws IOException {
		Map<String, String> q = Req.parseQuery(ex.getRequestURI().getRawQuery());
		String html;
		synchronized (store) {
			if (path.equals("/oauth/authorize")) {
				String state = q.get("state");
				if (state == null || !store.oauth.containsKey(state)) {
					html = "授权请求无效或已过期";
				} else {
					// Unlike Sina's own authorize page, which makes the user sign in and consent
					// before sending them back, this redirects at once. It hands back the state
					// itself as the code, and the uid is the "account" query parameter when one is
					// given.
					String account = q.containsKey("account") ? q.get("account") : "sina_" + state.substring(0, 8);
					ex.getResponseHeaders().set("Location", store.base + "/oauth/return?code=" + state + "&uid=" + account);
					send(ex, 302, "text/html; charset=utf-8", new byte[0]);
					return;
				}
			} else if (path.equals("/oauth/return")) {
				html = "授权完成";
			} else {
				Order o = store.orders.get(Integer.valueOf(q.getOrDefault("order_id", "0")));
				if (o != null && o.paid && path.equals("/payment/page/pay")) { // a paid order's pay page goes on to success_url
					ex.getResponseHeaders().set("Location", store.base + "/payment/page/success?order_id=" + o.id);
					send(ex, 302, "text/html; charset=utf-8", new byte[0]);
					return;
				}
				// Unlike a real payment page, nothing here takes money. An order turns paid only
				// through markOrderPaid, after which its pay page redirects to the success page.
				html = o == null ? "订单不存在" : "订单 " + o.id + "（" + o.pkg.get("title").getAsString() + "）："
						+ (o.paid ? "已支付" : "未支付（此服务器不收款）");
			}
		}
		send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>" + html + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (body.length > 0 && type.startsWith("application/json") && accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(b)) {
				gz.write(body);
			}
			body = b.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	private static String contentType(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".gif") ? "image/gif"
				: path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
	}
}
