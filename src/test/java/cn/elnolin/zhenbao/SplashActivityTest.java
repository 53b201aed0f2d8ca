package cn.elnolin.zhenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norvemex.purchase.utils.SharedPreference;

import com.example.camerajp.ui.camera.activity.CamreaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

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
}
