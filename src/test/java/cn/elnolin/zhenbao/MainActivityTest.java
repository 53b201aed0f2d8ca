package cn.elnolin.zhenbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvemex.purchase.domain.LoginData;
import cn.norvemex.purchase.utils.SharedPreference;

import com.example.camerajp.ui.camera.activity.CamreaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Checks the main screen's user panel and buttons while logged out, then after a login through the
 * login screen. ENTRIES and TARGETS are parallel arrays. With a user saved, the panel row at index
 * i opens the screen at the same index; with none, every row opens the login screen. opened reads
 * and uses up the next started intent, and it fails with a NullPointerException if nothing was
 * started.
 */
public class MainActivityTest extends AppTest {

	static final int[] ENTRIES = { R.id.rela_ziliao, R.id.rela_record, R.id.rela_message, R.id.rela_setting };
	static final Class<?>[] TARGETS = { PersonCenterActivivty.class, MyRecordActivity.class, MessageActivity.class,
			SettingActivity.class };

	static String opened(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void panelAndButtonsWhileLoggedOut() {
		// With no saved user the login button shows. While the panel opened by button1 is up,
		// buttons 2 and 3 start nothing; once bt_back closes it, they open search and the
		// association screen.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.bt_login).getVisibility());
		main.findViewById(R.id.button1).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_user).getVisibility());
		main.findViewById(R.id.button2).performClick();
		main.findViewById(R.id.button3).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		for (int id : ENTRIES) {
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), opened(main));
		}
		main.findViewById(R.id.bt_back).performClick();
		main.findViewById(R.id.button2).performClick();
		assertEquals(SearchActivity.class.getName(), opened(main));
		main.findViewById(R.id.button3).performClick();
		assertEquals(XiaoxieActivity.class.getName(), opened(main));
		// The first back press only shows the exit hint; the second one finishes the screen.
		main.onBackPressed();
		assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void headerFollowsALoginAndEntriesOpen() {
		// The user is known to the server, but the saved login is cleared, so the screen starts
		// logged out and the login goes through the login screen with the seeded phone and
		// password.
		LoginData user = logIn();
		SharedPreference.clearUserData(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.bt_login).performClick();
		LoginActivity login = follow(main);
		((EditText) login.findViewById(R.id.et_phone)).setText(user.getUserphone());
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.bt_login).performClick();
		waitUntil(login::isFinishing);
		// Pausing and resuming lets the main screen redraw its header from the new login. The
		// camera screen's static userInfoChange flag is expected to be false afterwards.
		c.pause().resume();
		assertFalse(CamreaActivity.userInfoChange);
		assertEquals(View.GONE, main.findViewById(R.id.bt_login).getVisibility());
		TextView name = (TextView) main.findViewById(R.id.tv_name);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(user.getUsername(), name.getText().toString());
		main.findViewById(R.id.button1).performClick();
		// Each panel row now opens its own screen from TARGETS instead of the login screen.
		for (int i = 0; i < ENTRIES.length; i++) {
			main.findViewById(ENTRIES[i]).performClick();
			assertEquals(TARGETS[i].getName(), opened(main));
		}
	}
}
