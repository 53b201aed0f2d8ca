package cn.elnolin.zhenbao;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The app's start: launches the manifest's launcher (SplashActivity) in Robolectric, its host, against the
 * server stand-in (started by AppTest), lets the splash hand over, prints the screen reached and saves it as
 * target/screen.png. Run with the README's start command.
 */
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: " + server.baseUrl());
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		Activity screen = follow(splash);
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen reached: " + screen.getClass().getName() + " (target/screen.png)");
	}
}
