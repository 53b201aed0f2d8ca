/*
 * Pages through the guide's ViewPager. It checks that the start button is not visible on every
 * page before the last, and that tapping it on the last page opens the camera and finishes the
 * guide.
 */
package cn.elnolin.zhenbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.camerajp.ui.camera.activity.CamreaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserGuideTest extends AppTest {

	/**
	 * The pager keeps neighbouring pages as children too, so this picks the page whose left edge
	 * equals the scroll offset, the one on screen. If none lines up, the test fails.
	 */
	private static View shownButton(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				return page.findViewById(R.id.bt_guide_start);
			}
		}
		throw new AssertionError("no page shown");
	}

	@Test
	public void onlyTheLastPageStartsTheCamera() {
		UserGuide guide = Robolectric.setupActivity(UserGuide.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		int last = pager.getAdapter().getCount() - 1;
		for (int i = 0; i < last; i++) {
			pager.setCurrentItem(i, false);
			// Idles the main looper so work queued by the page change runs before page positions
			// are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertNotEquals(View.VISIBLE, shownButton(pager).getVisibility());
		}
		pager.setCurrentItem(last, false);
		shadowOf(Looper.getMainLooper()).idle();
		shownButton(pager).performClick();
		assertEquals(CamreaActivity.class.getName(), nextIntent(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
