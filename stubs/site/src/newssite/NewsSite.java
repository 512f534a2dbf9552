/*
 * Stand-in for the news site the app reads (RSS and media feeds, images, videos, config.json, web
 * and ad pages) and for its sign-in service. It serves the files of stubs/site/www on 127.0.0.1.
 * In .xml files {{BASE}} becomes this server's address and {{NOW-n}} the RFC 822 date of n hours
 * ago, so the feeds stay inside the app's storage period on any day.
 * Sign-in: GET /login gives a form; POST /login with user=<name> sets the cookie
 * newsapp_session=<random token>; GET /login/refresh answers that user name for a cookie it
 * issued, 403 otherwise.
 * Run alone from the repo root: java stubs/site/src/newssite/NewsSite.java [port]
 * (default 8765, or -Dnewssite.port; the app's config.plist names the same port)
 */
package newssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsSite {

	public static final int DEFAULT_PORT = 8765;
	public static final String COOKIE = "newsapp_session";
	private static final Pattern NOW = Pattern.compile("\\{\\{NOW-(\\d+)\\}\\}");

	public static HttpServer start(int port, File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Map<String, String> sessions = new ConcurrentHashMap<>();
		server.createContext("/", ex -> serveFile(ex, root, base));
		server.createContext("/login", ex -> login(ex, sessions));
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "newssite");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	private static void serveFile(HttpExchange ex, File root, String base) throws IOException {
		String path = ex.getRequestURI().getPath();
		File f = new File(root, path);
		if (path.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = Files.readAllBytes(f.toPath());
		if (path.endsWith(".xml")) {
			String text = new String(body, StandardCharsets.UTF_8).replace("{{BASE}}", base);
			SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
			rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
			StringBuffer sb = new StringBuffer();
			Matcher m = NOW.matcher(text);
			while (m.find()) {
				long hours = Long.parseLong(m.group(1));
				m.appendReplacement(sb, rfc822.format(new Date(System.currentTimeMillis() - hours * 3600000L)));
			}
			m.appendTail(sb);
			body = sb.toString().getBytes(StandardCharsets.UTF_8);
		}
		String type = Files.probeContentType(f.toPath());
		if (path.endsWith(".xml")) type = "application/rss+xml; charset=UTF-8";
		else if (path.endsWith(".m4v")) type = "video/x-m4v";
		send(ex, 200, type == null ? "application/octet-stream" : type, body);
	}

	private static void login(HttpExchange ex, Map<String, String> sessions) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/login/refresh")) {
			String cookies = ex.getRequestHeaders().getFirst("Cookie");
			String user = null;
			for (String c : (cookies == null ? "" : cookies).split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE)) user = sessions.get(kv[1]);
			}
			if (user == null) send(ex, 403, "text/plain", "Sesion no valida".getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, "text/plain; charset=UTF-8", user.getBytes(StandardCharsets.UTF_8));
		} else if (!path.equals("/login")) {
			send(ex, 404, "text/plain", new byte[0]);
		} else if ("POST".equals(ex.getRequestMethod())) {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String user = "";
			for (String p : form.split("&")) {
				if (p.startsWith("user=")) user = URLDecoder.decode(p.substring(5), StandardCharsets.UTF_8);
			}
			if (user.isEmpty()) {
				send(ex, 400, "text/plain", "Falta el usuario".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] raw = new byte[16];
			new SecureRandom().nextBytes(raw);
			StringBuilder token = new StringBuilder();
			for (byte b : raw) token.append(String.format("%02x", b));
			sessions.put(token.toString(), user);
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
			send(ex, 200, "text/html; charset=UTF-8", ("<html><body><p>Hola, " + user.replace("<", "&lt;")
					+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "text/html; charset=UTF-8", ("<html><body><form method=\"post\" action=\"/login\">"
					+ "<input name=\"user\"><input type=\"submit\" value=\"Entrar\"></form></body></html>")
					.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("newssite.port", DEFAULT_PORT);
		File root = new File(System.getProperty("newssite.root", "stubs/site/www"));
		start(port, root);
		System.out.println("NewsSite en http://127.0.0.1:" + port + "/ sirviendo " + root.getAbsolutePath());
	}
}
