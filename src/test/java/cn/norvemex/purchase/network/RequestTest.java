/*
 * Tests the request classes on the wire by pointing the JVM's default proxy at a local HttpServer
 * that records each request and answers with the reply field. send() queues a request on the
 * application's request queue and waits for the callback to append one line to outcomes, so
 * results are read in call order. record() must run before any request and stop() restores the
 * previous proxy selector.
 */
package cn.norvemex.purchase.network;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import cn.elnolin.zhenbao.AppTest;
import cn.elnolin.zhenbao.R;
import cn.elnolin.zhenbao.SuggestActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.domain.IdTitle;
import cn.norvemex.purchase.domain.LoginData;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's calls reach a recording server (set as the HTTP proxy) that answers what each test needs. */
public class RequestTest extends AppTest {

	private HttpServer recorder;
	private ProxySelector system;
	/**
	 * Written by the test thread and read on the server's handler thread, hence volatile.
	 */
	private volatile String reply;
	/**
	 * One entry per request: [0] method and raw path, [1] raw query, [2] Content-Type, [3] body
	 * read as ISO-8859-1 so every byte maps to one char.
	 */
	private final List<String[]> seen = new CopyOnWriteArrayList<>();
	/**
	 * One line per callback, e.g. "ok" plus the data as JSON, "server" plus its message, or the
	 * client error's string such as "ParseError".
	 */
	private final List<String> outcomes = new CopyOnWriteArrayList<>();
	private final ApiCallBack callback = new ApiCallBack() {
		public void onApiOnSuccess(ReqTag tag, Object data) {
			outcomes.add("ok " + new Gson().toJson(data));
		}

		public void onApiFailure(ReqTag tag, MamaHaoServerError server, AbstractRequest.MamaHaoError client) {
			outcomes.add(server != null ? "server " + server.msg : String.valueOf(client));
		}
	};

	@Before
	public void record() throws Exception {
		// Port 0 picks a free loopback port, and backlog 0 leaves the system default.
		recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		recorder.createContext("/", ex -> {
			seen.add(new String[] {ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath(),
					ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
					new String(ex.getRequestBody().readAllBytes(), ISO_8859_1)});
			byte[] out = reply.getBytes(UTF_8);
			// Connection: close makes each request open its own connection to the recorder.
			ex.getResponseHeaders().set("Connection", "close");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		recorder.start();
		system = ProxySelector.getDefault();
		// Every HTTP request, whatever its host, goes to the recorder, so the recorded path keeps
		// the app's own URL path.
		ProxySelector.setDefault(ProxySelector.of(recorder.getAddress()));
	}

	@After
	public void stop() {
		ProxySelector.setDefault(system);
		recorder.stop(0);
	}

	private final Context app = RuntimeEnvironment.getApplication();

	private BeanRequest<LoginData, MamaHaoServerError> login() {
		return new BeanRequest<>(app, "User/login", callback, LoginData.class);
	}

	private String[] last() {
		return seen.get(seen.size() - 1);
	}

	private static Map<?, ?> json(String base64) {
		// Decodes base64 and parses the JSON into a Map. Gson would read JSON numbers as Double,
		// so only string values are compared.
		return new Gson().fromJson(new String(Base64.getDecoder().decode(base64), UTF_8), Map.class);
	}

	/**
	 * Splits a form-urlencoded body into decoded fields in order. The split limit of 2 keeps any
	 * '=' in a value, e.g. "uid=u%2B1+%26%3D" gives "u+1 &=". A pair without '=' throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return fields;
	}

	private String send(AbstractRequest<?> request, boolean simpleRes, String answer) {
		reply = answer;
		// Records the current count so the wait ends on this request's own outcome, which is then
		// read at index n.
		int n = outcomes.size();
		// handleSimpleRes decides whether a code 1 reply without data counts as success, as the
		// cases below show.
		request.setTag(new ReqTag.Builder().handleSimpleRes(simpleRes).build(1));
		MyApplication.getInstance().getRequestQueue().add(request);
		waitUntil(() -> outcomes.size() > n);
		return outcomes.get(n);
	}

	@Test
	public void screenPostsParamsAsBase64JsonCodeAndShowsTheServersMessage() throws Exception {
		LoginData user = logIn();
		SuggestActivity screen = Robolectric.setupActivity(SuggestActivity.class);
		((EditText) screen.findViewById(R.id.et_content)).setText(" 包装有误 ");
		// A code 0 reply carries a message that the screen toasts, and the screen stays open.
		reply = "{\"code\":\"0\",\"message\":\"今天已提交过\"}";
		screen.findViewById(R.id.bt_title_right).performClick();
		waitUntil(() -> "今天已提交过".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals("POST /admin.php/App/User/suggest/action/android/", last()[0]);
		assertTrue(last()[2].startsWith("application/x-www-form-urlencoded"));
		Map<String, String> fields = form(last()[3]);
		// Only one form field, code, is sent. Its value is base64 JSON of the params, with the
		// content trimmed.
		assertEquals("[code]", fields.keySet().toString());
		assertEquals(Map.of("uid", user.getUid(), "content", "包装有误"), json(fields.get("code")));

		// A truncated JSON body shows the generic network-error toast instead of a server message.
		reply = "{\"code\":\"1\",";
		screen.findViewById(R.id.bt_title_right).performClick();
		waitUntil(() -> "请求失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void plainFieldsAfterSetIsCodeFalseAndGetParamsAsBase64JsonQuery() throws Exception {
		BeanRequest<LoginData, MamaHaoServerError> post = new BeanRequest<>(app, "User/searchProduct", callback, LoginData.class);
		// After setIsCode(false) the params go as plain form fields, and the escaped characters in
		// uid survive the round trip.
		post.setIsCode(false);
		post.setParam("code", "6901234567892");
		post.setParam("uid", "u+1 &=");
		send(post, false, "{\"code\":\"1\"}");
		assertEquals("POST /admin.php/App/User/searchProduct/action/android/", last()[0]);
		assertEquals(Map.of("code", "6901234567892", "uid", "u+1 &="), form(last()[3]));

		Map<String, String> params = Map.of("keyword", "奶粉 >?", "uid", "7");
		// Requests built with a params map use GET and carry the params as base64 JSON in the code
		// query parameter. substring(5) skips "code=", and the regex accepts the path with or
		// without a trailing slash.
		for (AbstractRequest<?> get : List.of(new BeanRequest<>(app, params, "User/search", callback, LoginData.class),
				new PureListRequest<>(app, params, "User/myProduct", callback, IdTitle.class))) {
			send(get, false, "{\"code\":\"1\"}");
			assertTrue(last()[0], last()[0].matches("GET /admin.php/App/User/\\w+/action/android/?"));
			assertTrue(last()[1].startsWith("code="));
			assertEquals(params, json(last()[1].substring(5)));
		}
	}

	@Test
	public void repliesSucceedOnlyWithCodeOneAndTheDataTheRequestNeeds() throws Exception {
		// Each case is reply body, handleSimpleRes flag and expected outcome. Only code 1
		// succeeds, and data that is truncated, a string instead of an object, or absent gives
		// ParseError unless the flag is set, in which case success carries null.
		String[][] cases = {
				{"{\"code\":\"1\",\"data\":{\"uid\":\"7\"}}", "false", "ok {\"uid\":\"7\"}"},
				{"{\"code\":\"0\",\"message\":\"密码错误\"}", "false", "server 密码错误"},
				{"{\"code\":\"1\",\"data\":", "false", "ParseError"},
				{"{\"code\":\"1\",\"data\":\"7\"}", "false", "ParseError"},
				{"{\"code\":\"1\"}", "false", "ParseError"},
				{"{\"code\":\"1\"}", "true", "ok null"}};
		for (String[] c : cases) {
			assertEquals(c[0], c[2], send(login(), Boolean.parseBoolean(c[1]), c[0]));
		}
		String[] list = {"{\"code\":\"1\",\"data\":[{\"id\":\"1\"},{\"id\":\"2\"}]}", "{\"code\":\"1\",\"data\":"};
		assertEquals("ok [{\"id\":\"1\"},{\"id\":\"2\"}]", send(new PureListRequest<>(app, Map.of(), "User/myProduct", callback,
				IdTitle.class), false, list[0]));
		assertEquals("ParseError", send(new PureListRequest<>(app, Map.of(), "User/myProduct", callback, IdTitle.class),
				false, list[1]));
		// JsonElementRequest hands the whole reply body to the callback as data.
		assertEquals("ok {\"code\":\"1\"}", send(new JsonElementRequest<>(app, "User/suggest", callback), true, "{\"code\":\"1\"}"));

		// With the recorder stopped, the connection is refused and reported as NoConnectionError.
		recorder.stop(0);
		assertEquals("NoConnectionError", send(login(), true, "{\"code\":\"1\"}"));
	}
}
