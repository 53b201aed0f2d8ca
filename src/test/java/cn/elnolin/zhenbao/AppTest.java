package cn.elnolin.zhenbao;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import cn.norvemex.purchase.domain.LoginData;
import cn.norvemex.purchase.utils.SharedPreference;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okio.Buffer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Model;
import stubserver.StubServer;

/**
 * Base of the app's tests: one server stand-in per JVM on a free loopback port, Constant.URL_BASE pointed at
 * it before the app loads, and helpers that wait for the app's threads and follow the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StubServer server;

	static {
		try {
			server = StubServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("app.url_base", server.baseUrl());
	}

	private static boolean warm;

	/**
	 * The first screen of a JVM loads and instruments much of the framework; warm that up on a plain screen so the
	 * app's own timers are not starved while the first tested screen starts.
	 */
	@Before
	public void warmUp() {
		if (!warm) {
			warm = true;
			Robolectric.buildActivity(ShibieFailActivity.class).setup().get().finish();
		}
	}

	/** Runs the main looper while the app's threads (timers, Volley, loaders) work, until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the activity starts another screen and returns that intent. */
	protected static Intent nextIntent(final Activity from) {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Opens the screen that the activity started, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) {
		Intent intent = nextIntent(from);
		assertNotNull(intent.getComponent());
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static int users;

	/** A user known to the stand-in, saved as the app saves a logged-in user. */
	protected static LoginData logIn() {
		Model.User u = new Model.User();
		u.uid = "u" + (++users);
		u.username = "tester" + users;
		u.userphone = String.format("138%08d", users);
		u.password = "secret1";
		synchronized (server.model()) {
			server.model().users().add(u);
		}
		LoginData data = new Gson().fromJson(new Gson().toJson(u), LoginData.class);
		SharedPreference.saveUserData(RuntimeEnvironment.getApplication(), data);
		return data;
	}

	/** The screen's own upload client gets this body with status 200; null stands for a body cut off part-way. */
	protected static void answer(Activity screen, String body) throws Exception {
		Field field = screen.getClass().getDeclaredField("client");
		field.setAccessible(true);
		ResponseBody reply = body == null ? ResponseBody.create(null, 100, new Buffer().writeUtf8("{\"code\""))
				: ResponseBody.create(MediaType.parse("text/html"), body);
		List<Interceptor> chain = ((OkHttpClient) field.get(screen)).interceptors();
		chain.clear();
		chain.add(c -> new Response.Builder().request(c.request()).protocol(Protocol.HTTP_1_1).code(200).body(reply).build());
	}

	/** No progress bar on the screen. */
	protected static boolean settled(Activity a) {
		return a.getWindow().getDecorView().findViewWithTag("base_progress") == null;
	}

	/** A JPEG file showing the text as a QR code, as a camera would picture it. */
	protected static String codeImage(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
			for (int x = 0; x < 300; x++) {
				for (int y = 0; y < 300; y++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
				}
			}
			File file = File.createTempFile("code", ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
