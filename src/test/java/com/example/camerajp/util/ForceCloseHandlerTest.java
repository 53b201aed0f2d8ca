/*
 * Checks that ForceCloseHandler, which is the default uncaught-exception handler after app start,
 * writes a crash log and passes each throwable on to the handler that was default when init ran.
 */
package com.example.camerajp.util;

import static org.junit.Assert.*;

import android.app.Application;

import cn.elnolin.zhenbao.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class ForceCloseHandlerTest extends AppTest {

	@Test
	public void uncaughtExceptionIsLoggedAndPassedOn() throws Exception {
		assertSame(ForceCloseHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		Throwable[] passed = new Throwable[1];
		Application app = RuntimeEnvironment.getApplication();
		RuntimeException boom = new IllegalStateException("t2 boom");
		try {
			// init takes whichever handler is the default at its call, so this recorder is set
			// first to become the one it passes exceptions to.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
			ForceCloseHandler.getInstance().init(app);
			Thread t = new Thread(() -> {
				throw boom;
			});
			t.start();
			t.join();
		} finally {
			// Back as the app's start left it: the log handler in front, handing on to none.
			Thread.setDefaultUncaughtExceptionHandler(null);
			ForceCloseHandler.getInstance().init(app);
		}
		assertSame(boom, passed[0]);
		String logs = "";
		// Reads every crash file, so the check passes whichever file this crash went to.
		for (File f : new File(app.getExternalFilesDir(null), "crash").listFiles()) {
			logs += new String(Files.readAllBytes(f.toPath()), "UTF-8");
		}
		// The stack trace's first frame names this class, because the throw happens in its lambda.
		assertTrue(logs.contains("java.lang.IllegalStateException: t2 boom\n\tat " + getClass().getName()));
	}
}
