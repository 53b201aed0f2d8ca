package cn.elnolin.zhenbao;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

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
}
