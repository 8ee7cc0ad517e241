/*
 * Stand-in, on this machine, for three servers that can't be had here: the site's server (takes a
 * binding), Sina Weibo's API and Tencent Weibo's API, each with a plain sign-in page. Tests start
 * it themselves; by hand: java stubs/server/stub/StubServer.java [port] (8765 when none is given).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

	/** A signed-in user of Sina ("sina") or Tencent ("tencent"), and when the grant expires. */
	static class Account {
		final String kind, name, id, expiresIn;
		final long expires;

		Account(String kind, String name, String expiresIn) {
			this.kind = kind;
			this.name = name;
			this.expiresIn = expiresIn;
			// Ids come from a hash of the name alone, so the same name always gets the same id.
			// Sina and Tencent assign ids to their accounts themselves.
			id = kind.equals("sina") ? String.valueOf(name.hashCode() & 0x7fffffff)
					: Integer.toHexString(name.hashCode());
			expires = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	private final Map<String, Account> tokens = new ConcurrentHashMap<>();
	private final Map<String, Account> codes = new ConcurrentHashMap<>();
	private final Set<String> posts = ConcurrentHashMap.newKeySet();
	private final Map<String, String> bindings = new ConcurrentHashMap<>();
	private final HttpServer server;

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("stand-in serving " + s.address() + " (/site, /sina, /tencent)");
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String path = ex.getRequestURI().getPath(), user = p.get("user"), reply;
		Account a = tokens.get(p.getOrDefault("access_token", ""));
		int status = 200;
		if (path.endsWith("/oauth2/authorize")) {
			if (user == null && p.get("deny") == null) {
				// The page asks only for a name, with no password, and any name signs in; the real
				// sign-in pages check the account's password.
				StringBuilder form = new StringBuilder("<form><input name=user placeholder=name>");
				p.forEach((k, v) -> form.append("<input type=hidden name=" + k + " value=\""
						+ v.replace("\"", "&quot;") + "\">"));
				send(ex, 200, form + "<button>Allow</button><button name=deny value=1>Deny</button></form>");
				return;
			}
			boolean sina = path.startsWith("/sina/");
			String to = p.get("redirect_uri"), token = UUID.randomUUID().toString();
			Account u = user == null ? null : new Account(sina ? "sina" : "tencent", user,
					p.getOrDefault("expires_in", "86400"));
			if (u == null) {
				to += "?error=access_denied&error_code=21330";
			} else if (sina) {
				tokens.put(token, u);
				to += "#access_token=" + token + "&expires_in=" + u.expiresIn + "&uid=" + u.id;
			} else {
				codes.put(token, u);
				to += "?code=" + token + "&openid=" + u.id + "&openkey=" + u.name.hashCode();
			}
			ex.getResponseHeaders().add("Location", to);
			send(ex, 302, "");
			return;
		}
		if (path.equals("/tencent/cgi-bin/oauth2/access_token")) {
			Account u = codes.remove(p.getOrDefault("code", ""));
			String token = UUID.randomUUID().toString();
			if (u != null) {
				tokens.put(token, u);
			}
			reply = u == null ? "errorCode=36&errorMsg=code+not+valid"
					: "access_token=" + token + "&expires_in=" + u.expiresIn + "&refresh_token=" + u.id;
		} else if (path.startsWith("/sina/2/")) {
			String text = p.getOrDefault("status", "");
			int code = a == null || !a.kind.equals("sina") ? 21332
					: System.currentTimeMillis() >= a.expires ? 21327 : 0;
			reply = "";
			if (code == 0 && path.endsWith("/account/get_uid.json")) {
				reply = "{\"uid\":" + a.id + "}";
			} else if (code == 0 && path.endsWith("/users/show.json")) {
				// Only the token's own uid is found here, while Sina's users/show returns any
				// existing user.
				code = a.id.equals(p.get("uid")) ? 0 : 20003;
				reply = "{\"id\":" + a.id + ",\"screen_name\":" + quote(a.name)
						+ ",\"profile_image_url\":" + quote(address() + "/head/" + a.id) + "}";
			} else if (code == 0 && (text.isEmpty() || path.endsWith("/upload.json") && p.get("pic") == null)) {
				code = 10016;
			} else if (code == 0 && !posts.add(a.id + "\n" + text)) {
				code = 20019;
			} else if (code == 0) {
				reply = "{\"id\":" + posts.size() + ",\"text\":" + quote(text) + "}";
			}
			if (code != 0) {
				status = 400;
				reply = "{\"error\":\"error " + code + "\",\"error_code\":" + code + "}";
			}
		} else if (path.startsWith("/tencent/api/")) {
			String content = p.getOrDefault("content", "");
			if (a == null || !a.kind.equals("tencent") || !a.id.equals(p.get("openid"))
					|| System.currentTimeMillis() >= a.expires) {
				reply = "{\"ret\":3,\"msg\":\"access token not valid\"}";
			} else if (path.endsWith("/user/info")) {
				reply = "{\"ret\":0,\"data\":{\"name\":" + quote(a.name) + ",\"head\":"
						+ quote(address() + "/head/" + a.id) + "}}";
			} else if (content.isEmpty() || path.endsWith("/add_pic") && p.get("pic") == null) {
				reply = "{\"ret\":1,\"msg\":\"content or picture missing\"}";
			} else {
				posts.add(a.id + "\n" + content);
				reply = "{\"ret\":0,\"data\":{\"id\":" + posts.size() + "}}";
			}
		} else if (path.equals("/site/weibo/bind")) {
			Account b = tokens.get(p.getOrDefault("oauth_token", ""));
			boolean taken = b != null && b.kind.equals(p.get("weibo_type"))
					&& b.id.equals(p.get("weibo_user_id"));
			if (taken) {
				bindings.put(b.kind + ":" + b.id, p.get("oauth_token"));
			}
			reply = "{\"result\":" + (taken ? 1 : 0) + ",\"message\":\""
					+ (taken ? "bound" : "token or user id not issued") + "\"}";
		} else {
			status = 404;
			reply = "not found";
		}
		send(ex, status, reply);
	}

	/** The query's values, then the body's: form-encoded or multipart (a file part by its name). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		decode(p, ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			for (String part : body.split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (head > 0 && m.find() && m.start() < head) {
					String value = part.substring(head + 4, part.length() - 2);
					p.put(m.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
				}
			}
		} else {
			decode(p, body);
		}
		return p;
	}

	private static void decode(Map<String, String> p, String s) {
		for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		ex.getResponseHeaders().add("Content-Type", body.startsWith("<")
				? "text/html; charset=utf-8" : body.startsWith("{") ? "application/json" : "text/plain");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
