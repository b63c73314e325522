// Backend replacement for tests and the start, written from the app's calls: the HTTP plumbing.
// The app posts forms or multipart to https://api.example/index.php/<path> (tools.HttpMethodUtil) and
// https://app-server.example/index.php/<path> (FinalVarible.URL); stubs/hosts points both names at
// this machine, where this server listens on port 443 with the certificate in stubs/backend.p12 (self-signed
// for both names; the test JVM trusts it as its trust store, pom.xml). Answers use the envelope the app reads:
// {"status":{"code":0,"msg":".."},"data":..,"paging":{"page":..,"numberOfPage":..,"totalCount":..}}.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

	static final String HOST = "https://api.example";
	static final String SEED = "stubs/server/backend/seed.json";
	/** The server's key and certificate (also the test JVM's trust store: pom.xml's argLine). */
	static final String KEYSTORE = "stubs/backend.p12";
	static final char[] KEYSTORE_PASSWORD = "backend-test".toCharArray();
	/** JVM-wide handle {reset, stop}: each Robolectric sandbox loads its own copy of this class. */
	private static final String KEY = "backend.server";
	private static Backend instance;

	interface Api {
		Reply call(Db db, Req r);
	}

	static class Reply {
		String msg = "成功";
		JsonElement data = JsonNull.INSTANCE;
		JsonObject paging;
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final Map<String, Api> routes = new HashMap<>();
	private Db db;
	private HttpServer server;
	private Runnable resetHook, stopHook;

	/** Starts the server once per JVM and returns it; later calls return the same one. */
	public static synchronized Backend start() {
		if (instance != null) {
			return instance;
		}
		Backend b = new Backend();
		Object shared = System.getProperties().get(KEY);
		if (shared instanceof Runnable[]) {
			// already serving from another class loader's copy: act on that one
			b.resetHook = ((Runnable[]) shared)[0];
			b.stopHook = ((Runnable[]) shared)[1];
		} else {
			try {
				b.db = Db.load(new File(SEED));
				Users.register(b);
				Stores.register(b);
				Orders.register(b);
				Others.register(b);
				// where the hosts file (stubs/hosts) puts the app's backend hosts
				HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(tls()));
				b.server = https;
			} catch (IOException | GeneralSecurityException e) {
				throw new IllegalStateException("backend: " + e, e);
			}
			b.server.createContext("/", b::handle);
			b.server.setExecutor(Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}));
			// started from a daemon thread so its dispatcher thread is one too: a JVM never waits for the server
			Thread starter = new Thread(b.server::start);
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			b.resetHook = b::reload;
			b.stopHook = () -> b.server.stop(0);
			System.getProperties().put(KEY, new Runnable[] { b.resetHook, b.stopHook });
		}
		instance = b;
		return b;
	}

	/**
	 * TLS with the key in KEYSTORE, by the first provider that has it: in a Robolectric sandbox that is
	 * Conscrypt (the JDK's own TLS fails there, its curve table being read through Conscrypt).
	 */
	private static SSLContext tls() throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		return tls;
	}

	public static synchronized Backend get() {
		return instance;
	}

	/** The in-memory data (null where another class loader's copy serves); a reset replaces it. */
	public Db db() {
		return db;
	}

	/** Reloads the seed: every user, order, comment, message and upload made since is gone. */
	public void reset() {
		resetHook.run();
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.stopHook.run();
			System.getProperties().remove(KEY);
			instance = null;
		}
	}

	private synchronized void reload() {
		try {
			db = Db.load(new File(SEED));
		} catch (IOException e) {
			throw new IllegalStateException("backend: " + e, e);
		}
	}

	void on(String path, Api api) {
		routes.put(path, api);
	}

	// ---- answers

	static Reply ok(Object data) {
		Reply r = new Reply();
		r.data = json(data);
		return r;
	}

	static Reply ok(Object data, String msg) {
		Reply r = ok(data);
		r.msg = msg;
		return r;
	}

	/** One page of a list, by the page and pageSize fields (all of it when pageSize is not sent). */
	static Reply page(List<? extends JsonElement> all, Req r) {
		int size = r.num("pageSize", 0);
		int page = Math.max(1, r.num("page", 1));
		if (size <= 0) {
			size = Math.max(1, all.size());
			page = 1;
		}
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			data.add(all.get(i));
		}
		Reply reply = ok(data);
		reply.paging = paging(page, size, all.size());
		return reply;
	}

	static JsonObject paging(int page, int size, int total) {
		return obj("page", page, "numberOfPage", (total + size - 1) / size, "totalCount", total);
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], json(kv[i + 1]));
		}
		return o;
	}

	static JsonElement json(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		return new JsonPrimitive(String.valueOf(v));
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String uri = ex.getRequestURI().toString();
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/index.php/api/")) {
				api(ex, path.substring("/index.php/".length()), body);
			} else if (path.startsWith("/uploads/")) {
				Db.Upload u;
				synchronized (this) {
					u = db.uploads.get(path.substring("/uploads/".length()));
				}
				if (u == null) send(ex, 404, "text/plain", "not found".getBytes());
				else send(ex, 200, u.contentType, u.bytes);
			} else if (path.startsWith("/images/") && db.images.contains(path.substring("/images/".length()))) {
				send(ex, 200, "image/png", image(path.substring("/images/".length())));
			} else if (path.startsWith("/download/") && path.endsWith("/" + Db.str(db.update, "file"))) {
				send(ex, 200, "application/vnd.android.package-archive", updateFile());
			} else {
				byte[] page = page(uri);
				if (page == null) send(ex, 404, "text/plain", "not found".getBytes());
				else send(ex, 200, "text/html; charset=utf-8", page);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String path, byte[] body) throws IOException {
		Req r = new Req();
		parseForm(ex.getRequestURI().getRawQuery(), r);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			parseMultipart(body, type, r);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), r);
		}
		Api api = routes.get(path);
		if (api == null) {
			send(ex, 404, "text/plain", ("no such api: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject answer = new JsonObject();
		synchronized (this) {
			try {
				Reply reply = api.call(db, r);
				answer.add("status", obj("code", 0, "msg", reply.msg));
				answer.add("data", reply.data);
				if (reply.paging != null) answer.add("paging", reply.paging);
			} catch (Refused e) {
				answer.add("status", obj("code", e.code, "msg", e.getMessage()));
				answer.add("data", JsonNull.INSTANCE);
			}
		}
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	// application/x-www-form-urlencoded, UTF-8 (also the query string)
	private static void parseForm(String s, Req r) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			r.add(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^\";\\s]+)");

	// multipart/form-data: text fields go to the params, file parts to r.files
	private static void parseMultipart(byte[] body, String type, Req r) {
		Matcher m = BOUNDARY.matcher(type);
		if (!m.find()) return;
		byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
			start += 2; // CRLF after the boundary line
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) break;
			String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = indexOf(body, next, headEnd + 4);
			if (end < 0) break;
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
			String name = attr(headers, "name"), filename = attr(headers, "filename");
			String partType = null;
			for (String h : headers.split("\r\n")) {
				if (h.toLowerCase().startsWith("content-type:")) partType = h.substring(13).trim();
			}
			if (name != null && filename != null) {
				Req.Part p = new Req.Part();
				p.filename = filename;
				p.contentType = partType;
				p.bytes = data;
				r.files.put(name, p);
			} else if (name != null) {
				Matcher cs = CHARSET.matcher(partType == null ? "" : partType);
				r.add(name, new String(data, cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---- files the app opens besides the api

	/** Placeholder art for the seed's image URLs: one solid colour per name. */
	private static byte[] image(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The update download that api/other/update points at: a zip (as an apk is) with the release notes. */
	private byte[] updateFile() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("update.txt"));
			zip.write(("version " + Db.str(db.update, "version") + "\n" + Db.str(db.update, "memo") + "\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** The agreement and about pages (registeruser, registermerch, aboutjiuze), by name anywhere in the URL. */
	private byte[] page(String uri) {
		for (Map.Entry<String, JsonElement> e : db.pages.entrySet()) {
			if (uri.contains(e.getKey())) {
				JsonObject p = e.getValue().getAsJsonObject();
				StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
						.append(Db.str(p, "title")).append("</title></head><body><h3>").append(Db.str(p, "title")).append("</h3>");
				for (JsonElement para : p.getAsJsonArray("body")) {
					html.append("<p>").append(para.getAsString()).append("</p>");
				}
				return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}
}
