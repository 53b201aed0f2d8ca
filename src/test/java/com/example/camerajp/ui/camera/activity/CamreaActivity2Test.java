/*
 * Drives the camera screen with the picture named by the camera.image property. A shot with a
 * known code opens the upload screen with the code and the saved picture, while no code or an
 * unknown one only toasts. The panel test checks that actions require login and that the header
 * refreshes after login once userInfoChange is set. Other tests cover a missing picture folder and
 * a picked file that is not an image, and the property is cleared after each test.
 */
package com.example.camerajp.ui.camera.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.elnolin.zhenbao.AppTest;
import cn.elnolin.zhenbao.LoginActivity;
import cn.elnolin.zhenbao.R;
import cn.elnolin.zhenbao.SearchActivity;
import cn.elnolin.zhenbao.UploadImgActivity;
import cn.norvemex.purchase.domain.LoginData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class CamreaActivity2Test extends AppTest {

	@After
	public void clearCamera() {
		System.clearProperty("camera.image");
	}

	/**
	 * Logs in, sets the picture the camera will deliver, and presses the shutter on a fresh
	 * screen.
	 */
	private static CamreaActivity2 shoot(String image) {
		logIn();
		System.setProperty("camera.image", image);
		CamreaActivity2 camera = Robolectric.setupActivity(CamreaActivity2.class);
		camera.findViewById(R.id.record_controller).performClick();
		return camera;
	}

	/**
	 * Returns the class name of the next started activity, or null if there is none. Reading it
	 * removes it from the queue.
	 */
	private static String opened(CamreaActivity2 c) {
		Intent next = shadowOf(c).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void panelGatesAndHeader() {
		ActivityController<CamreaActivity2> c = Robolectric.buildActivity(CamreaActivity2.class).setup();
		CamreaActivity2 camera = c.get();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.bt_login).getVisibility());
		// While logged out, each of these four controls opens the login screen instead of its
		// action.
		for (int id : new int[] { R.id.record_controller, R.id.iv_message, R.id.tv_camera, R.id.rela_setting }) {
			camera.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), opened(camera));
		}
		camera.findViewById(R.id.iv_user).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.view_user).getVisibility());
		// While the user panel is open, the search control starts nothing. After bt_back closes
		// the panel, the same control opens search.
		camera.findViewById(R.id.tv_search).performClick();
		assertNull(opened(camera));
		camera.findViewById(R.id.bt_back).performClick();
		camera.findViewById(R.id.tv_search).performClick();
		assertEquals(SearchActivity.class.getName(), opened(camera));

		LoginData user = logIn();
		// The static flag is set before the pause and resume, and only then must the login button
		// be gone and the user's name shown.
		CamreaActivity.userInfoChange = true;
		c.pause().resume();
		assertEquals(View.GONE, camera.findViewById(R.id.bt_login).getVisibility());
		assertEquals(user.getUsername(), ((TextView) camera.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void pictureWithAKnownCodeOpensTheUpload() {
		CamreaActivity2 camera = shoot(codeImage("6901234560015"));
		Intent upload = nextIntent(camera);
		assertEquals(UploadImgActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals("6901234560015", upload.getStringExtra("code"));
		assertTrue(new File(upload.getStringExtra("path")).length() > 0);
	}

	@Test
	public void pictureWithoutACodeOrAnUnknownCodeSaysSo() throws Exception {
		// A picture with no code and an unknown code each give their own distinct toast.
		CamreaActivity2 camera = shoot("stubs/server/files/p1.png");
		waitUntil(() -> "未识别到有效信息".equals(ShadowToast.getTextOfLatestToast()));
		CamreaActivity2 unknown = shoot(codeImage("1234567890"));
		waitUntil(() -> "未识别出有效信息".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(opened(unknown));
		// A live-scan lookup of a known code, once answered, opens no upload with the unknown code's picture
		Field sent = CamreaActivity2.class.getDeclaredField("code");
		sent.setAccessible(true);
		System.setProperty("camera.image", codeImage("6901234560015"));
		waitUntil(() -> "6901234560015".equals(sent.get(unknown)) && settled(unknown));
		assertNull(opened(unknown));
		// A fresh shutter press does open the upload. Decoding its saved picture with scanImage
		// gives the same code, so the file holds the new picture.
		unknown.findViewById(R.id.record_controller).performClick();
		Intent upload = nextIntent(unknown);
		assertEquals("6901234560015", upload.getStringExtra("code"));
		assertEquals("6901234560015", unknown.scanImage(upload.getStringExtra("path")).getText());
	}

	@Test
	public void pictureIsSavedWhenItsFolderIsGone() {
		logIn();
		System.setProperty("camera.image", codeImage("6901234560015"));
		CamreaActivity2 camera = Robolectric.setupActivity(CamreaActivity2.class);
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ZBrCamera");
		// Renames the ZBrCamera folder away before the shot, and the picture must still be written
		// and non-empty.
		assertTrue(folder.renameTo(new File(folder.getParent(), "gone")));
		camera.findViewById(R.id.record_controller).performClick();
		assertTrue(new File(nextIntent(camera).getStringExtra("path")).length() > 0);
	}

	@Test
	public void pickedFileThatIsNoPictureSaysSo() throws Exception {
		logIn();
		CamreaActivity2 camera = Robolectric.setupActivity(CamreaActivity2.class);
		camera.findViewById(R.id.tv_camera).performClick();
		// tv_camera starts a picker for result. Returning a text file's path in the photos extra
		// must give the no-code toast.
		ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
		File text = File.createTempFile("note", ".txt");
		Files.write(text.toPath(), "not a picture".getBytes());
		shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("photos", new ArrayList<>(Arrays.asList(text.getPath()))));
		assertEquals("未识别到有效信息", ShadowToast.getTextOfLatestToast());
	}
}
