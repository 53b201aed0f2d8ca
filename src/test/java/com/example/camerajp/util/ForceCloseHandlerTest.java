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
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
		Application app = RuntimeEnvironment.getApplication();
		ForceCloseHandler.getInstance().init(app);
		RuntimeException boom = new IllegalStateException("t2 boom");
		Thread t = new Thread(() -> {
			throw boom;
		});
		t.start();
		t.join();
		assertSame(boom, passed[0]);
		String logs = "";
		for (File f : new File(app.getExternalFilesDir(null), "crash").listFiles()) {
			logs += new String(Files.readAllBytes(f.toPath()), "UTF-8");
		}
		assertTrue(logs.contains("java.lang.IllegalStateException: t2 boom\n\tat " + getClass().getName()));
	}
}
