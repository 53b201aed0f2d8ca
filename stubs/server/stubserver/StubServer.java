// Stands in for the app's own server (which can't be had here): a small HTTP server on 127.0.0.1
// answering the app's calls from data kept in memory (Model, seeded from data.json) and serving
// the stored pictures, videos and the APK under /files/.
// Settings (system properties): server.dir = the folder with data.json and files/ (default
// stubs/server), server.apk = the APK served at /files/app.apk (default target/resources.ap_).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	private static final String UTF8 = "UTF-8";
	private static final Pattern CALL = Pattern.compile("^/admin\\.php/App/User/([A-Za-z]+)/action/android/?$");
	private static final Pattern FILE_NAME = Pattern.compile("^[A-Za-z0-9_-]+\\.[A-Za-z0-9]+$");

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService pool;
	private final Model model;
	private final Api api;
	private final File seedFiles;
	private final File uploadDir;
	private int fileSeq;

	private StubServer(HttpServer http, ExecutorService pool, Model model, File seedFiles, File uploadDir) {
		this.http = http;
		this.pool = pool;
		this.model = model;
		this.seedFiles = seedFiles;
		this.uploadDir = uploadDir;
		this.api = new Api(model, this);
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		File dir = new File(System.getProperty("server.dir", "stubs/server"));
		Model model;
		Reader in = new InputStreamReader(new FileInputStream(new File(dir, "data.json")), UTF8);
		try {
			model = GSON.fromJson(in, Model.class);
		} finally {
			in.close();
		}
		model.initIds();

		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		final StubServer server = new StubServer(http, pool, model, new File(dir, "files"),
				Files.createTempDirectory("stub-server").toFile());
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					server.serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					server.send(ex, 500, "application/json; charset=utf-8", fail("服务器错误").toString().getBytes(UTF8));
				} finally {
					ex.close();
				}
			}
		});
		http.setExecutor(pool);
		http.start();
		return server;
	}

	public String baseUrl() {
		return hostUrl() + "/admin.php/App/";
	}

	String hostUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Address of a stored or seeded file; "" for none. */
	String fileUrl(String name) {
		return name == null || name.length() == 0 ? "" : hostUrl() + "/files/" + name;
	}

	public Model model() {
		return model;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		File[] files = uploadDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		uploadDir.delete();
	}

	public static void main(String[] args) throws Exception {
		final StubServer server = start(8089);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		System.out.println(server.baseUrl());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/files/")) {
			serveFile(ex, path.substring("/files/".length()));
			return;
		}
		Matcher m = CALL.matcher(path);
		if (!m.matches()) {
			send(ex, 404, "application/json; charset=utf-8", fail("接口不存在").toString().getBytes(UTF8));
			return;
		}

		// 参数：查询串与表单里的 code = Base64(JSON)，或普通表单字段，或 multipart
		Map<String, String> params = new LinkedHashMap<String, String>();
		List<Upload> files = null;
		putFields(params, ex.getRequestURI().getRawQuery(), true);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			files = new ArrayList<Upload>();
			parseMultipart(body, boundary(type), params, files);
		} else if (body.length > 0) {
			putFields(params, new String(body, "ISO-8859-1"), false);
		}

		JsonObject reply;
		synchronized (model) {
			try {
				reply = api.call(m.group(1), params, files);
			} catch (Api.Fail f) {
				reply = fail(f.getMessage());
			}
		}
		if (reply == null) {
			send(ex, 404, "application/json; charset=utf-8", fail("接口不存在").toString().getBytes(UTF8));
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF8));
	}

	static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "0");
		o.addProperty("message", message);
		return o;
	}

	/**
	 * Adds the fields of a query string or urlencoded body. A lone field "code" holding Base64 of a
	 * JSON object stands for that object's fields. In a query "+" is kept (the app does not encode
	 * its Base64 there).
	 */
	private static void putFields(Map<String, String> params, String raw, boolean query) throws UnsupportedEncodingException {
		if (raw == null || raw.length() == 0) {
			return;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (query) {
				value = value.replace("+", "%2B");
			}
			fields.put(URLDecoder.decode(key, UTF8), URLDecoder.decode(value, UTF8));
		}
		JsonObject json = fields.size() == 1 ? decodeJson(fields.get("code")) : null;
		if (json == null) {
			params.putAll(fields);
			return;
		}
		for (Map.Entry<String, JsonElement> e : json.entrySet()) {
			if (e.getValue().isJsonPrimitive()) {
				params.put(e.getKey(), e.getValue().getAsString());
			}
		}
	}

	/** Base64 (standard or URL-safe, line breaks allowed) of a JSON object, else null. */
	private static JsonObject decodeJson(String code) {
		if (code == null) {
			return null;
		}
		String s = code.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
		while (s.length() % 4 != 0) {
			s += "=";
		}
		try {
			JsonElement e = GSON.fromJson(new String(Base64.getDecoder().decode(s), UTF8), JsonElement.class);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** A file part of a multipart form. */
	static class Upload {
		String name, filename;
		byte[] data;
	}

	private static String boundary(String type) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		return m.find() ? m.group(1) : "";
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<Upload> files)
			throws UnsupportedEncodingException {
		byte[] delim = ("--" + boundary).getBytes(UTF8);
		byte[] headEnd = "\r\n\r\n".getBytes(UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // 结束分隔符
			}
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next - 2; // 分隔符前的 CRLF
			int head = indexOf(body, headEnd, start);
			if (head >= 0 && head + 4 <= end) {
				String headers = new String(body, start, head - start, UTF8);
				byte[] data = Arrays.copyOfRange(body, head + 4, end);
				String name = attr(headers, "name");
				String filename = attr(headers, "filename");
				if (filename != null) {
					Upload u = new Upload();
					u.name = name;
					u.filename = filename;
					u.data = data;
					files.add(u);
				} else if (name != null) {
					params.put(name, new String(data, UTF8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Keeps an uploaded file in the temp folder; returns the name it is served under. */
	String store(Upload u) throws IOException {
		String ext = "bin";
		int dot = u.filename.lastIndexOf('.');
		if (dot >= 0 && u.filename.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
			ext = u.filename.substring(dot + 1).toLowerCase();
		}
		String name = "u" + (++fileSeq) + "." + ext;
		OutputStream out = new FileOutputStream(new File(uploadDir, name));
		try {
			out.write(u.data);
		} finally {
			out.close();
		}
		return name;
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		File f = null;
		if (name.equals("app.apk")) {
			f = new File(System.getProperty("server.apk", "target/resources.ap_"));
		} else if (FILE_NAME.matcher(name).matches()) {
			f = new File(uploadDir, name);
			if (!f.isFile()) {
				f = new File(seedFiles, name);
			}
		}
		if (f == null || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(UTF8));
			return;
		}
		InputStream in = new FileInputStream(f);
		byte[] data;
		try {
			data = readAll(in);
		} finally {
			in.close();
		}
		send(ex, 200, contentType(name), data);
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".mp4")) {
			return "video/mp4";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
