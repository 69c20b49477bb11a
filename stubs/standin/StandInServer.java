// Stand-in server for tests and the host run: answers, as an HTTP proxy target, for the app's
// backend (203.0.113.10, 203.0.113.1, 121.43.232.251), the wifidog gateway (any host on port
// 8060) and the open internet (www.163.com). It is not the real backend; state lives in memory.
//
// The app reaches it through the JVM proxy settings (see useAsProxy), so every request carries
// its absolute URL and is dispatched on host, port and path. Requests sent to the server
// directly (the update download) are dispatched on the Host header instead.
// The JDK HttpServer refuses an absolute URL with an empty path ("GET http://www.163.com
// HTTP/1.1", what the JDK client sends for the app's "http://www.163.com") with a 404 before any
// handler runs, so the port handed out belongs to a small front socket that adds the "/" and
// passes each connection on to the HttpServer, one request per connection.
package standin;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public class StandInServer {
	static final List<String> BACKEND_HOSTS = List.of("203.0.113.10", "203.0.113.1", "121.43.232.251");
	static final String INTERNET_HOST = "www.163.com";
	static final String PORTAL = "http://121.43.232.251/wifidog/login/";
	static final String SITE = "http://203.0.113.10";
	static final int GATEWAY_PORT = 8060;
	static final String CLIENT_MAC = "00:11:22:33:44:55";
	static final String LABELS = "运动,音乐,旅游,美食,电影,读书,游戏,摄影";
	static final List<String> PROFILE_FIELDS = List.of("fullName", "nickname", "marrage", "tel", "address", "img",
			"sex", "birthday", "signature", "label", "factoryName", "department", "duty", "workNo");
	static final List<String> INFO_FIELDS = PROFILE_FIELDS.subList(0, 10);
	static final List<String> FACTORY_FIELDS = List.of("factoryName", "department", "duty", "workNo", "label");
	/** Advert types in the order of the detail list, with their names and item counts. */
	static final String[][] ADVERT_TYPES = { { "1", "轮播", "3" }, { "2", "快捷", "4" }, { "3", "商品", "4" },
			{ "4", "视频", "3" }, { "5", "游戏", "3" }, { "6", "推广", "1" } };

	final String gwId = "gw001";
	final String gatewayAddress = "127.0.0.1";

	private HttpServer server;
	private ServerSocket front;
	private ExecutorService executor;
	private final Map<String, Member> members = new ConcurrentHashMap<>();
	private final AtomicInteger memberSeq = new AtomicInteger();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	private final Map<String, String> imageCodes = new ConcurrentHashMap<>();
	private final Set<String> regVerified = ConcurrentHashMap.newKeySet();
	private final Set<String> pwdVerified = ConcurrentHashMap.newKeySet();
	/** token -> client ip it was issued for. */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final Set<String> authorized = ConcurrentHashMap.newKeySet();
	/** Notices as {title, content}, newest first. */
	private final List<String[]> notices = new CopyOnWriteArrayList<>();
	private final Map<String, byte[]> uploadPngs = new ConcurrentHashMap<>();
	private volatile String versionCode = "1";
	private volatile String androidUrl;
	private volatile byte[] download;
	private volatile String advertFailure;

	static class Member {
		final String id;
		volatile String password;
		volatile int paidDays;
		final Map<String, String> profile = Collections.synchronizedMap(new LinkedHashMap<>());

		Member(String id, String tel, String password) {
			this.id = id;
			this.password = password;
			PROFILE_FIELDS.forEach(f -> profile.put(f, ""));
			profile.putAll(Map.of("tel", tel, "nickname", tel, "marrage", "false", "sex", "x",
					"birthday", "1990-01-01 00:00:00", "factoryName", "一号工厂"));
		}

		/** The plain password or its MD5 (32 lower-case hex). */
		boolean passwordMatches(String sent) { return sent.equals(password) || sent.equals(md5(password)); }

		String get(String field) { return profile.getOrDefault(field, ""); }
	}

	/** One request: where it went, its merged parameters and the client's address. */
	static class Request {
		HttpExchange ex;
		String host;
		int port;
		String path;
		String query;
		Map<String, String> params;
		String clientIp;

		String param(String name) { return params.getOrDefault(name, ""); }
	}

	public StandInServer() {
		notices.add(new String[] { "网络维护通知", "本周六凌晨 2:00-4:00 进行网络维护，期间可能无法上网。" });
		notices.add(new String[] { "欢迎使用", "欢迎使用工厂 Wi-Fi 会员服务。" });
		// The default download is 400 patterned bytes, not an APK, even though it is served as
		// application/vnd.android.package-archive. Byte 0 is 7, while a ZIP-based APK starts with
		// "PK", so installing it fails; a test that needs a real package must hand one to
		// setDownload.
		byte[] bytes = new byte[400];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 31 + 7);
		}
		download = bytes;
	}

	// ---- public API ----------------------------------------------------------------------

	public int start() {
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new IllegalStateException("cannot bind the stand-in server", e);
		}
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		executor.execute(() -> {
			while (!front.isClosed()) {
				try {
					Socket client = front.accept();
					executor.execute(() -> relay(client));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return port();
	}

	public void stop() {
		if (server != null) {
			try {
				front.close();
			} catch (IOException e) {
				// already closed
			}
			server.stop(0);
			executor.shutdownNow();
		}
	}

	public int port() {
		return front.getLocalPort();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("http.nonProxyHosts", "");
	}

	/** Registers a member directly (plain password) and returns its memberId. */
	public String addMember(String tel, String password) {
		Member m = new Member("m" + memberSeq.incrementAndGet(), tel, password);
		if (members.putIfAbsent(tel, m) != null) {
			throw new IllegalArgumentException("already registered: " + tel);
		}
		return m.id;
	}

	/** The only way a member becomes paid: membership is a purchase the test makes. */
	public void setPaid(String tel, int days) { member(tel).paidDays = days; }

	/** The member's stored profile fields (live). */
	public Map<String, String> profile(String tel) { return member(tel).profile; }

	public String smsCode(String tel) { return smsCodes.get(tel); }

	public String imageCode(String mac) { return imageCodes.get(mac == null ? "" : mac); }

	/** androidUrl null: the server's own /download/wifi.apk. */
	public void setVersion(String versionCode, String androidUrl) {
		this.versionCode = versionCode;
		this.androidUrl = androidUrl;
	}

	public void setDownload(byte[] bytes) { this.download = bytes; }

	public void failAdverts(String msg) { this.advertFailure = msg; }

	public void addNotice(String title, String content) { notices.add(0, new String[] { title, content }); }

	public boolean isAuthorized(String clientIp) { return authorized.contains(clientIp); }

	private Member member(String tel) {
		Member m = members.get(tel);
		if (m == null) {
			throw new IllegalArgumentException("no member " + tel);
		}
		return m;
	}

	private Member memberById(String id) {
		for (Member m : members.values()) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	// ---- dispatch ------------------------------------------------------------------------

	/** Passes one request from the front socket to the HttpServer, its request line fixed up. */
	private void relay(Socket client) {
		try (client; Socket inner = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = new BufferedInputStream(client.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int b; !head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n"); head.write(b)) {
				if ((b = in.read()) == -1) {
					return;
				}
			}
			StringBuilder fixed = new StringBuilder();
			for (String line : head.toString(StandardCharsets.ISO_8859_1).split("\r\n")) {
				if (fixed.length() == 0) {
					// "GET http://host HTTP/1.1" -> "GET http://host/ HTTP/1.1" (also before a '?')
					fixed.append(line.replaceFirst("^(\\S+ [a-zA-Z]+://[^/?\\s]+)([?\\s])", "$1/$2")).append("\r\n");
				} else if (!line.regionMatches(true, 0, "Connection:", 0, 11)) {
					fixed.append(line).append("\r\n");
				}
			}
			OutputStream up = inner.getOutputStream();
			up.write(fixed.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			up.flush();
			executor.execute(() -> {
				try {
					in.transferTo(up);
				} catch (IOException e) {
					// the exchange is over
				}
			});
			inner.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// the client went away
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Connection", "close"); // the front socket relays one request per connection
		try {
			Request r = parse(ex);
			if (r.port == GATEWAY_PORT) {
				gateway(r);
			} else if (INTERNET_HOST.equals(r.host)) {
				internet(r);
			} else if (BACKEND_HOSTS.contains(r.host)) {
				Object reply = backend(r);
				if (reply != null) {
					json(r, reply);
				}
			} else if ((r.host.equals("127.0.0.1") || r.host.equals("localhost")) && r.port == port()
					&& r.path.startsWith("/download/")) {
				send(r, 200, "application/vnd.android.package-archive", download);
			} else {
				notFound(r);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private Request parse(HttpExchange ex) throws IOException {
		Request r = new Request();
		r.ex = ex;
		URI uri = ex.getRequestURI();
		if (uri.getHost() != null) {
			r.host = uri.getHost();
			r.port = uri.getPort() == -1 ? 80 : uri.getPort();
		} else {
			String hostHeader = ex.getRequestHeaders().getFirst("Host");
			URI h = URI.create("http://" + (hostHeader == null ? "127.0.0.1:" + port() : hostHeader));
			r.host = h.getHost();
			r.port = h.getPort() == -1 ? 80 : h.getPort();
		}
		r.path = uri.getRawPath() == null ? "/" : uri.getRawPath().replaceAll("/{2,}", "/");
		r.query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		r.params = form(r.query);
		r.params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		// Connections reach the HttpServer only through relay(), which opens its socket to
		// 127.0.0.1. So the address seen here is always the loopback address, never the app's own.
		// Every client therefore shares one entry in tokens and authorized, unlike a gateway that
		// tells clients apart by address.
		r.clientIp = ex.getRemoteAddress().getAddress().getHostAddress();
		return r;
	}

	/** Answers a backend request: a reply to send as JSON, or null when it sent something else. */
	private Object backend(Request r) throws IOException {
		switch (r.path) {
		case "/vshop/version.htm":
			return obj("success", true, "obj", obj("versionCode", versionCode, "softBugInfo", "修复已知问题",
					"androidUrl", or(androidUrl, "http://127.0.0.1:" + port() + "/download/wifi.apk")));
		case "/verifycode.htm":
			String code = String.format("%04d", ThreadLocalRandom.current().nextInt(10_000));
			imageCodes.put(r.param("mac"), code);
			send(r, 200, "image/png", codePng(code));
			return null;
		case "/account/vip/login2.htm":
			return login(r);
		case "/account/vip/code.htm": {
			String tel = r.param("tel");
			return !tel.matches("\\d{11}") ? fail("手机号不正确")
					: members.containsKey(tel) ? fail("该手机号已注册") : issueSms(r, tel);
		}
		case "/account/vip/pwdMsg.htm":
			return members.containsKey(r.param("tel")) ? issueSms(r, r.param("tel")) : fail("账户不存在");
		case "/account/vip/regValiCode.htm":
			return checkSms(r, regVerified);
		case "/account/vip/pwdValiCode.htm":
			return checkSms(r, pwdVerified);
		case "/account/vip/vipreg.htm": {
			String tel = r.param("username"), password = r.param("password");
			if (members.containsKey(tel)) {
				return fail("该手机号已注册");
			}
			if (!smsMatches(tel, r.param("code")) || password.isEmpty()) {
				return fail(password.isEmpty() ? "密码不能为空" : "短信验证码不正确");
			}
			regVerified.remove(tel);
			return obj("success", true, "id", addMember(tel, password));
		}
		case "/account/vip/resetPwd.htm": {
			String tel = r.param("username"), password = r.param("password");
			Member m = members.get(tel);
			if (!pwdVerified.contains(tel) || m == null || password.isEmpty()) {
				return fail(!pwdVerified.contains(tel) ? "请先验证短信" : m == null ? "账户不存在" : "密码不能为空");
			}
			pwdVerified.remove(tel);
			m.password = password;
			return obj("success", true, "id", m.id);
		}
		case "/account/garden/index!info.htm": {
			Member m = memberById(r.param("id"));
			if (m == null) {
				return fail("用户不存在");
			}
			Map<String, Object> info = obj(), factory = obj();
			INFO_FIELDS.forEach(f -> info.put(f, m.get(f)));
			FACTORY_FIELDS.forEach(f -> factory.put(f, m.get(f)));
			return obj("success", true, "info", info, "factory", factory);
		}
		case "/account/garden/index!update.htm": {
			Member m = memberById(r.param("memberId"));
			if (m == null) {
				return fail("用户不存在");
			}
			PROFILE_FIELDS.stream().filter(r.params::containsKey).forEach(f -> m.profile.put(f, r.param(f)));
			m.profile.computeIfPresent("birthday", (f, sent) -> dateTime(sent));
			return obj("success", true);
		}
		case "/account/garden/index!lables.htm": {
			List<Object> rows = new ArrayList<>();
			for (String label : LABELS.split(",")) {
				rows.add(obj("title", label));
			}
			return obj("rows", rows);
		}
		case "/account/garden/index!accInfo.htm": {
			Member m = memberById(r.param("id"));
			return m == null ? fail("用户不存在")
					: obj("success", true, "last", m.paidDays, "shopname", m.get("factoryName"));
		}
		case "/account/ybr/notice!history.htm": {
			List<Object> rows = new ArrayList<>();
			for (String[] n : notices) {
				rows.add(obj("title", n[0], "content", n[1]));
			}
			return obj("rows", rows);
		}
		case "/ybr/advert!home.htm":
			return advertFailure != null ? fail(advertFailure) : adverts();
		case "/wifidog/login/":
			return authorizeBean(members.get(r.param("phone")), r.param("gw_address"), r.param("gw_port"),
					or(r.param("ip"), r.clientIp));
		default:
			if (r.path.startsWith("/upload/") && r.path.endsWith(".png")) {
				send(r, 200, "image/png", uploadPngs.computeIfAbsent(r.path, StandInServer::solidPng));
			} else if (r.path.startsWith("/template/app/") && r.path.endsWith(".html")) {
				template(r);
			} else {
				notFound(r);
			}
			return null;
		}
	}

	private Map<String, Object> login(Request r) {
		String tel = r.param("username"), password = r.param("password");
		if (tel.isEmpty() || password.isEmpty()) {
			return fail("参数错误");
		}
		Member m = members.get(tel);
		if (m == null || !m.passwordMatches(password)) {
			// the app caches obj before it reads error, so the refusal carries an obj with no member in it
			return obj("success", true, "error", m == null ? 2 : 1, "msg", m == null ? "账户不存在" : "密码不正确",
					"obj", obj("username", tel));
		}
		Map<String, Object> reply = obj("success", true, "error", 0, "newTask", false, "obj", obj(
				"username", tel, "password", md5(m.password), "memberId", m.id, "fullName", m.get("fullName"),
				"tel", m.get("tel"), "sex", m.get("sex"), "nickname", m.get("nickname"),
				"marrage", m.get("marrage"), "signature", m.get("signature")));
		if (r.params.containsKey("oldurl")) {
			String oldUrl = r.param("oldurl");
			Map<String, String> q = form(oldUrl.contains("?") ? oldUrl.substring(oldUrl.indexOf('?') + 1) : "");
			String gw = q.getOrDefault("gw_address", "");
			// without a gateway in between (mobile network) there is nothing to authorize
			reply.put("gateway", !gw.isEmpty()
					? authorizeBean(m, gw, q.getOrDefault("gw_port", ""), or(q.get("ip"), r.clientIp))
					: m.paidDays > 0 ? obj("error", 5, "msg", "无需网关认证") : unpaid());
		}
		return reply;
	}

	/** The portal's answer for a member on a gateway; a paid member gets a token for clientIp. */
	private Map<String, Object> authorizeBean(Member m, String gwAddress, String gwPort, String clientIp) {
		if (m == null) {
			return obj("error", 2, "msg", "账户不存在");
		}
		if (m.paidDays <= 0) {
			return unpaid();
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, clientIp);
		return obj("error", 0, "msg", "认证成功", "token_url",
				"http://" + gwAddress + ":" + or(gwPort, "" + GATEWAY_PORT) + "/wifidog/auth?token=" + token);
	}

	private static Map<String, Object> unpaid() { return obj("error", 6, "msg", "会员使用天数已到"); }

	/** Issues an SMS code for tel when the request carries the image code issued for its mac. */
	private Map<String, Object> issueSms(Request r, String tel) {
		String issued = imageCodes.get(r.param("mac"));
		if (issued == null || !issued.equals(r.param("code"))) {
			return fail("图片验证码不正确");
		}
		// The code is only stored here, for smsCode(tel) to read back. No text message is sent,
		// although the reply says the code was sent. The code stays valid after use until another
		// one is issued for the same tel.
		smsCodes.put(tel, String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000)));
		return obj("success", true, "msg", "验证码已发送");
	}

	private boolean smsMatches(String tel, String code) {
		String issued = smsCodes.get(tel);
		return issued != null && issued.equals(code);
	}

	private Map<String, Object> checkSms(Request r, Set<String> verified) {
		String tel = or(r.param("tel"), r.param("username"));
		if (!smsMatches(tel, r.param("code"))) {
			return fail("短信验证码不正确");
		}
		verified.add(tel);
		return obj("success", true);
	}

	// ---- content -------------------------------------------------------------------------

	private Map<String, Object> adverts() {
		List<Object> areas = List.of(
				obj("type", "3", "name", "商品", "linkUrl", SITE + "/template/app/goods.html"),
				obj("type", "5", "name", "游戏", "linkUrl", SITE + "/template/app/games.html"),
				obj("type", "4", "name", "视频", "linkUrl", SITE + "/template/app/videos.html"));
		List<Object> detail = new ArrayList<>();
		for (String[] t : ADVERT_TYPES) {
			for (int n = 1; n <= Integer.parseInt(t[2]); n++) {
				String id = t[0] + "_" + n;
				Map<String, Object> item = obj("id", id, "type", t[0], "title", t[1] + n,
						"showUrl", "/upload/" + id + ".png", "infoUrl", SITE + "/template/app/item.html?id=" + id);
				if (t[0].equals("3")) {
					item.put("showPrice", String.format(Locale.ROOT, "%.2f", n * 10 - 0.1));
				}
				detail.add(item);
			}
		}
		return obj("success", true, "areas", areas, "detail", detail);
	}

	private void template(Request r) throws IOException {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		String title = switch (name) {
		case "help.html" -> "常见问题";
		case "contact.html" -> "联系我们";
		case "yifentuan.html" -> "充值";
		default -> name;
		};
		String query = decode(r.query);
		String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1><p>" + escape(name) + (query.isEmpty() ? "" : "?" + escape(query))
				+ "</p></body></html>";
		text(r, 200, "text/html", html);
	}

	// ---- gateway and internet ------------------------------------------------------------

	private void gateway(Request r) throws IOException {
		if (r.path.equals("/wifidog/get_auth")) {
			json(r, obj("code", 0, "msg", authorized.contains(r.clientIp) ? "auth:2" : "auth:1"));
		} else if (r.path.equals("/wifidog/auth")) {
			String ip = tokens.get(r.param("token"));
			if (ip == null) {
				text(r, 403, "text/plain", "Auth: 0");
			} else {
				authorized.add(ip);
				text(r, 200, "text/plain", "Auth: 1");
			}
		} else {
			notFound(r);
		}
	}

	private void internet(Request r) throws IOException {
		if (authorized.contains(r.clientIp)) {
			text(r, 200, "text/html", "<html><head><title>网易</title></head><body>网易</body></html>");
		} else {
			// url is the last parameter, as a wifidog gateway sends it
			r.ex.getResponseHeaders().set("Location", PORTAL + "?gw_address=" + gatewayAddress + "&gw_port="
					+ GATEWAY_PORT + "&gw_id=" + gwId + "&mac=" + CLIENT_MAC + "&ip=" + r.clientIp
					+ "&url=http://" + INTERNET_HOST + "/");
			r.ex.sendResponseHeaders(302, -1);
		}
	}

	// ---- helpers -------------------------------------------------------------------------

	/** A LinkedHashMap from alternating keys and values. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> fail(String msg) { return obj("success", false, "msg", msg); }

	static String or(String value, String fallback) { return value == null || value.isEmpty() ? fallback : value; }

	/** Parses "a=1&b=x+y" (UTF-8); a name without '=' gets "". */
	static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String part : s.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			m.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
		}
		return m;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String escape(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The backend keeps a birthday as a date and hands it out with a time, so "1988-7-9" and
	 * "1988-07-09 00:00:00" are both stored as "1988-07-09 00:00:00". "" stays empty.
	 */
	static String dateTime(String sent) {
		return sent.isEmpty() ? sent
				: LocalDate.parse(sent.split(" ")[0], DateTimeFormatter.ofPattern("y-M-d")).atStartOfDay()
						.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private void json(Request r, Object reply) throws IOException {
		send(r, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
	}

	private void notFound(Request r) throws IOException {
		text(r, 404, "text/plain", "not found");
	}

	private static void text(Request r, int status, String type, String body) throws IOException {
		send(r, status, type + ";charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** A client that asks for gzip gets the body compressed, as from a web server that compresses. */
	private static void send(Request r, int status, String type, byte[] body) throws IOException {
		r.ex.getResponseHeaders().set("Content-Type", type);
		String accepts = r.ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accepts != null && accepts.contains("gzip") && body.length > 0) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
				gzip.write(body);
			}
			body = zipped.toByteArray();
			r.ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		r.ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = r.ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Segments a..g of a 12x20 seven-segment digit as {x, y, w, h}. */
	static final int[][] SEGMENTS = { { 0, 0, 12, 3 }, { 9, 0, 3, 11 }, { 9, 9, 3, 11 }, { 0, 17, 12, 3 },
			{ 0, 9, 3, 11 }, { 0, 0, 3, 11 }, { 0, 8, 12, 3 } };
	static final int[] DIGIT_SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	/** An 80x30 picture of the code, drawn as seven-segment digits (needs no fonts). */
	static byte[] codePng(String code) {
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF0F0E0));
		g.fillRect(0, 0, 80, 30);
		g.setColor(new Color(0x203080));
		for (int i = 0; i < code.length(); i++) {
			int mask = DIGIT_SEGMENTS[code.charAt(i) - '0'];
			for (int s = 0; s < 7; s++) {
				if ((mask & (1 << s)) != 0) {
					int[] seg = SEGMENTS[s];
					g.fillRect(6 + i * 18 + seg[0], 5 + seg[1], seg[2], seg[3]);
				}
			}
		}
		g.dispose();
		return png(img);
	}

	/** A 64x64 picture in a colour derived from the path. */
	static byte[] solidPng(String path) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		return png(img);
	}

	static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
