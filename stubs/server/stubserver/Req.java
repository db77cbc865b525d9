// Stand-in for the app's backend: one parsed request to StubServer (query string, urlencoded or
// multipart/form-data body, the LmzAuth access token) with the parameter readers the routes use.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.Fail;
import stubserver.Store.Msg;
import stubserver.Store.User;

final class Req {
	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

	final Map<String, String> p = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final String token;
	private final Store s;

	Req(HttpExchange ex, Store s) throws IOException {
		this.s = s;
		query(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
			if (!b.find()) {
				throw new IOException("multipart without boundary");
			}
			multipart(body, b.group(1));
		} else if (body.length > 0) {
			query(new String(body, StandardCharsets.UTF_8));
		}
		token = token(ex.getRequestHeaders().getFirst("Authorization"));
	}

	/** "LmzAuth access_token=abc", or access_token="abc" as the push service sends it. */
	static String token(String auth) {
		int i = auth == null ? -1 : auth.indexOf("access_token=");
		if (i < 0) {
			return null;
		}
		String t = auth.substring(i + "access_token=".length()).trim();
		if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
			t = t.substring(1, t.length() - 1);
		}
		return t.isEmpty() ? null : t;
	}

	static Map<String, String> parseQuery(String q) {
		Map<String, String> m = new HashMap<>();
		if (q != null) {
			for (String pair : q.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private void query(String q) {
		p.putAll(parseQuery(q));
	}

	private void multipart(byte[] b, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(b, delim, start), headEnd = indexOf(b, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, headEnd + 4, next - 2);
			Matcher name = NAME.matcher(head);
			if (name.find()) {
				if (FILENAME.matcher(head).find()) {
					files.put(name.group(1), data);
				} else {
					Matcher cs = CHARSET.matcher(head);
					p.put(name.group(1), new String(data, cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (b[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- readers ----

	String str(String k) {
		return p.get(k);
	}

	String need(String k) {
		String v = p.get(k);
		if (v == null || v.trim().isEmpty() || v.equals("null")) {
			throw new Fail(Store.BAD_PARAM, "缺少参数 " + k);
		}
		return v;
	}

	/** A number, or null when absent, empty or the text "null" (the app sends ""+null). */
	Long lng(String k) {
		String v = p.get(k);
		if (v == null || v.trim().isEmpty() || v.equals("null")) {
			return null;
		}
		try {
			return Long.valueOf(v.trim());
		} catch (NumberFormatException e) {
			throw new Fail(Store.BAD_PARAM, "参数错误 " + k);
		}
	}

	long needLong(String k) {
		need(k);
		return lng(k);
	}

	Integer integer(String k) {
		Long v = lng(k);
		return v == null ? null : v.intValue();
	}

	int integer(String k, int def) {
		Long v = lng(k);
		return v == null ? def : v.intValue();
	}

	boolean bool(String k, boolean def) {
		String v = p.get(k);
		return v == null || v.equals("null") ? def : v.equals("true") || v.equals("1");
	}

	int page() {
		return Math.max(1, integer("page", 1));
	}

	int count() {
		int c = integer("count", 20);
		return c > 0 ? c : 20;
	}

	/** One page (1-based page, count) of list. */
	<T> List<T> page(List<T> list) {
		int from = (page() - 1) * count();
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + count()));
	}

	/** With anchor_mid, the count messages after it (older, as lists run newest first); else one page. */
	List<Msg> anchored(List<Msg> list) {
		Long anchor = lng("anchor_mid");
		if (anchor == null) {
			return page(list);
		}
		List<Msg> out = new ArrayList<>();
		for (Msg m : list) {
			if (m.mid < anchor && out.size() < count()) {
				out.add(m);
			}
		}
		return out;
	}

	User me() {
		return token == null ? null : s.byToken(token);
	}

	User needMe() {
		User u = me();
		if (u == null) {
			throw new Fail(Store.NOT_LOGGED_IN, "请先登录");
		}
		return u;
	}

	/** The user named by param k, or the caller when k is absent. */
	User userOrMe(String k) {
		Long uid = lng(k);
		return uid != null && uid > 0 ? s.user(uid) : needMe();
	}
}
