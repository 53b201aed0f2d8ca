/*
 * Feeds a code picture to the capture screen through the camera.image system property and checks
 * where a scan leads. A known code opens its product detail and adds a record for the logged-in
 * user, while an unknown one opens the failure page. The property is cleared after each test so it
 * cannot affect other tests.
 */
package cn.elnolin.zhenbao.mipca;

import static org.junit.Assert.*;

import android.content.Intent;

import cn.elnolin.zhenbao.AppTest;
import cn.elnolin.zhenbao.GoodsDetailActivity;
import cn.elnolin.zhenbao.ShibieFailActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Model;

public class MipcaActivityCaptureTest extends AppTest {

	@After
	public void clearCamera() {
		System.clearProperty("camera.image");
	}

	private static Intent scan(String code) {
		System.setProperty("camera.image", codeImage(code));
		return nextIntent(Robolectric.setupActivity(MipcaActivityCapture.class));
	}

	@Test
	public void seenCodeOpensItsProductOrTheFailurePage() {
		String uid = logIn().getUid();
		Intent detail = scan("6901234560022");
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Holds the model's lock while reading its last record, so the read cannot interleave with
		// updates made under the same lock.
		synchronized (server.model()) {
			Model.Record r = server.model().records().get(server.model().records().size() - 1);
			assertEquals(uid, r.uid);
			assertEquals(r.id, detail.getStringExtra("id"));
		}
		assertEquals(ShibieFailActivity.class.getName(), scan("0000000000").getComponent().getClassName());
	}
}
