/*
 * Checks where the splash screen leads. On the first run it opens the guide, finishes and sets the
 * isfirst preference, so the next launch goes to the camera instead. The second test leaves the
 * screen at once and runs the main looper for 2.5 seconds, proving that no delayed start fires
 * after the activity is destroyed.
 */
package cn.elnolin.zhenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.norvemex.purchase.utils.SharedPreference;

import com.example.camerajp.ui.camera.activity.CamreaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends AppTest {

	@Test
	public void firstRunOpensTheGuideAndLaterRunsTheCamera() {
		SplashActivity first = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(UserGuide.class.getName(), nextIntent(first).getComponent().getClassName());
		assertTrue(first.isFinishing());
		assertTrue(SharedPreference.getBoolean(first, "isfirst"));

		SplashActivity later = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(CamreaActivity.class.getName(), nextIntent(later).getComponent().getClassName());
	}

	@Test
	public void leavingDuringTheFramesOpensNoScreen() throws Exception {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		c.pause().stop().destroy();
		// Polls in real time, idling every 20 ms, so any delayed message that comes due on the
		// main looper is run before the final check.
		for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}
}
