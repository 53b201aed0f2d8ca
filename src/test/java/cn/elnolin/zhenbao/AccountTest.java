/*
 * Drives the login, registration and password-reset screens under Robolectric, against the server
 * model held by the inherited server field. Tests type into fields, click buttons and wait for a
 * toast or for the activity to finish. Verification codes are read back from the SMSSDK log.
 * Results are checked in saved preferences, in CamreaActivity.userInfoChange and in the users
 * stored on the server. registered() gives a known account with the app logged out.
 */
package cn.elnolin.zhenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import cn.norvemex.purchase.domain.LoginData;
import cn.norvemex.purchase.utils.SharedPreference;

import com.example.camerajp.ui.camera.activity.CamreaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.IntSupplier;

import stubserver.Model;

public class AccountTest extends AppTest {

	/**
	 * setText fires any text watchers on the field, just as typing would, so button enabling
	 * reacts to it.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * The wait watches only the latest toast, so a toast left over from an earlier step with the
	 * same text ends the wait at once.
	 */
	static void clickAndWaitFor(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The code in the last SMS the stand-in logged for the phone, or null. */
	static String smsCode(String phone) {
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
			// Keeps the last matching log line. The greedy ".* " pattern removes everything up to
			// the final space, so only the last word is kept.
			code = item.msg.contains(phone) ? item.msg.replaceAll(".* ", "") : code;
		}
		return code;
	}

	/** Asks for a code for the phone now typed and types the code the stand-in sent. */
	private static void typeSentCode(Activity a, String phone) {
		// Clicking requests a code, and waitUntil polls until a log line for this phone appears.
		a.findViewById(R.id.bt_check_code).performClick();
		waitUntil(() -> smsCode(phone) != null);
		type(a, R.id.et_checkcode, smsCode(phone));
	}

	static String pref(String key) {
		return SharedPreference.getString(RuntimeEnvironment.getApplication(), key);
	}

	static Model.User stored(String uid) {
		// Holds the model's lock while walking its users. The result is null when no uid matches.
		synchronized (server.model()) {
			for (Model.User u : server.model().users()) {
				if (u.uid.equals(uid)) {
					return u;
				}
			}
		}
		return null;
	}

	/** A user the stand-in knows, with nobody logged in. */
	private static LoginData registered() {
		// logIn leaves the user saved as logged in. Clearing the saved fields keeps the account on
		// the server but logs the app out.
		LoginData d = logIn();
		SharedPreference.clearUserData(RuntimeEnvironment.getApplication());
		return d;
	}

	@Test
	public void loginChecksItsFieldsShowsTheServersRefusalAndSavesTheUser() {
		LoginData u = registered();
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		// The empty phone is checked first and the password second, each with its own toast.
		clickAndWaitFor(a, R.id.bt_login, "请输入手机号");
		type(a, R.id.et_phone, u.getUserphone());
		clickAndWaitFor(a, R.id.bt_login, "请输入密码");
		type(a, R.id.et_password, "wrong1");
		clickAndWaitFor(a, R.id.bt_login, "手机号或密码错误");
		// A refused login keeps the screen open and saves nothing; "" is what getString returns
		// for a missing key.
		assertFalse(a.isFinishing());
		assertEquals("", pref("uid"));

		// The flag is reset so the later assert shows that this login set it.
		CamreaActivity.userInfoChange = false;
		type(a, R.id.et_password, "secret1");
		clickAndWaitFor(a, R.id.bt_login, "登录成功");
		assertTrue(a.isFinishing());
		assertTrue(CamreaActivity.userInfoChange);
		assertEquals(u.getUid(), pref("uid"));
		assertEquals(u.getUsername(), pref("username"));
		assertEquals(u.getUserphone(), pref("userphone"));
	}

	@Test
	public void registerEnablesOnlyWhenAllFieldsAreRightCountsTheCodeDownAndSavesTheUser() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.bt_title_right).performClick();
		// The click on the title's right button starts the next activity, and nextIntent supplies
		// that intent to build the register screen.
		ActivityController<RegisterActivivty> c = Robolectric.buildActivity(RegisterActivivty.class, nextIntent(login)).setup();
		RegisterActivivty a = c.get();
		Button ok = a.findViewById(R.id.bt_ok);
		String phone = "13900139000";
		int[] fields = { R.id.et_phone, R.id.et_checkcode, R.id.et_username, R.id.et_password };
		String[] values = { phone, "1234", "newbie", "pass12" };
		// Checking before each entry shows the button stays disabled until all four fields are
		// filled.
		for (int i = 0; i < fields.length; i++) {
			assertFalse(ok.isEnabled());
			type(a, fields[i], values[i]);
		}
		assertTrue(ok.isEnabled());
		// Clearing any single field disables the button again, and the value is then restored.
		for (int i = 0; i < fields.length; i++) {
			type(a, fields[i], "");
			assertFalse(ok.isEnabled());
			type(a, fields[i], values[i]);
		}
		// A wrong first digit, 10 digits and 12 digits are all refused.
		for (String bad : new String[] { "23900139000", "1390013900", "139001390001" }) {
			type(a, R.id.et_phone, bad);
			assertFalse(bad, ok.isEnabled());
		}
		// A leading 0 before a valid number is accepted, unlike the 12-digit value above.
		type(a, R.id.et_phone, "0" + phone);
		assertTrue(ok.isEnabled());
		type(a, R.id.et_phone, phone);

		Button code = a.findViewById(R.id.bt_check_code);
		code.performClick();
		// After the click the button shows a countdown and stops taking clicks.
		waitUntil(() -> code.getText().toString().matches("剩余\\d+s"));
		assertFalse(code.isClickable());
		// Strips the non-digits from the label, so 剩余58s gives 58.
		IntSupplier left = () -> Integer.parseInt(code.getText().toString().replaceAll("\\D", ""));
		int first = left.getAsInt();
		// The first reading lies within 5 s of a 60 s start, and the wait below proves the
		// countdown moves.
		assertTrue(first > 55 && first <= 60);
		waitUntil(() -> left.getAsInt() < first);

		String sent = smsCode(phone);
		// Adds 1 modulo 10000 and pads to four digits, so the typed code always differs from the
		// sent one; 9999 becomes 0000.
		type(a, R.id.et_checkcode, String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
		clickAndWaitFor(a, R.id.bt_ok, "验证失败");
		assertFalse(a.isFinishing());
		assertEquals("", pref("uid"));
		CamreaActivity.userInfoChange = false;
		type(a, R.id.et_checkcode, sent);
		// Success here is judged by the activity finishing, not by a toast.
		ok.performClick();
		waitUntil(a::isFinishing);
		String uid = pref("uid");
		// The uid comes from the saved preferences, and stored() looks up that account on the
		// server.
		assertEquals("newbie", stored(uid).username);
		assertEquals("pass12", stored(uid).password);
		assertEquals(phone, pref("userphone"));
		assertEquals("newbie", pref("username"));
		assertTrue(CamreaActivity.userInfoChange);
		c.destroy();
	}

	@Test
	public void forgotPasswordNeedsMatchingEntriesAndAKnownPhone() {
		LoginData u = registered();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tv_forget_psw).performClick();
		ActivityController<RegisterActivivty> c = Robolectric.buildActivity(RegisterActivivty.class, nextIntent(login)).setup();
		RegisterActivivty a = c.get();
		Button ok = a.findViewById(R.id.bt_ok);
		// No account exists for this phone.
		type(a, R.id.et_phone, "13911112222");
		typeSentCode(a, "13911112222");
		type(a, R.id.et_password, "fresh1");
		// A confirm entry that does not match keeps the button disabled.
		type(a, R.id.et_ensure_password, "fresh2");
		assertFalse(ok.isEnabled());
		type(a, R.id.et_ensure_password, "fresh1");
		assertTrue(ok.isEnabled());
		// The server refuses an unknown phone, and the screen stays open.
		clickAndWaitFor(a, R.id.bt_ok, "该手机号未注册");
		assertFalse(a.isFinishing());

		type(a, R.id.et_phone, u.getUserphone());
		// A fresh code is requested for the known phone, while the typed passwords stay in place.
		typeSentCode(a, u.getUserphone());
		clickAndWaitFor(a, R.id.bt_ok, "修改成功");
		assertTrue(a.isFinishing());
		// The new password reaches the user stored on the server.
		assertEquals("fresh1", stored(u.getUid()).password);
		c.destroy();
	}
}
