package cn.elnolin.zhenbao;

import static cn.elnolin.zhenbao.AccountTest.clickAndWaitFor;
import static cn.elnolin.zhenbao.AccountTest.pref;
import static cn.elnolin.zhenbao.AccountTest.stored;
import static cn.elnolin.zhenbao.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvemex.purchase.domain.LoginData;
import cn.norvemex.purchase.utils.SharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Checks the profile screen and the screens it opens for the name, phone, password and portrait.
 * open logs in and builds the profile screen on first use, clicks a row and follows the screen it
 * starts. back hands that screen's result to the profile as the system would, so the profile's own
 * display can be checked after each change. The helpers imported from AccountTest type into
 * fields, click and wait for a toast, and read the server's stored user and the saved preferences.
 */
public class ProfileTest extends AppTest {

	private LoginData user;
	private PersonCenterActivivty profile;

	/**
	 * JUnit makes a new instance per test, so profile starts null and the first open logs in a
	 * fresh user.
	 */
	private <T extends Activity> T open(int row) {
		if (profile == null) {
			user = logIn();
			profile = Robolectric.setupActivity(PersonCenterActivivty.class);
		}
		profile.findViewById(row).performClick();
		return follow(profile);
	}

	private void back(Activity from) {
		// Robolectric matches the child's own intent to the request that started it, so the
		// profile gets the right request code with the result.
		shadowOf(profile).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private String shown(int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsPortraitNameAndMaskedPhone() {
		user = logIn();
		// The portrait preference points at files/p1.png on the stub server, made by swapping the
		// API path in the base URL.
		SharedPreference.saveToSP(RuntimeEnvironment.getApplication(), "userportrait", server.baseUrl().replace("admin.php/App/", "files/p1.png"));
		profile = Robolectric.setupActivity(PersonCenterActivivty.class);
		assertEquals(user.getUsername(), shown(R.id.tv_name));
		// The mask keeps the first three digits and the digits from index 7 on. For example,
		// 13800000001 shows as 138****0001.
		assertEquals("138****" + user.getUserphone().substring(7), shown(R.id.tv_phone));
		ImageView icon = profile.findViewById(R.id.iv_icon);
		// the 64 px picture replaces the 96 px default
		waitUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);
	}

	@Test
	public void changeNameNeedsTextAndUpdatesServerAndScreen() {
		UpdateNameActivity a = open(R.id.rela_name);
		assertEquals(user.getUsername(), ((TextView) a.findViewById(R.id.et_name)).getText().toString());
		// Blank text keeps the save button disabled. The surrounding spaces of " Nick " are
		// trimmed before saving.
		type(a, R.id.et_name, "   ");
		assertFalse(a.findViewById(R.id.bt_title_right).isEnabled());
		type(a, R.id.et_name, " Nick ");
		clickAndWaitFor(a, R.id.bt_title_right, "修改昵称成功！");
		assertTrue(a.isFinishing());
		assertEquals("Nick", stored(user.getUid()).username);
		assertEquals("Nick", pref("username"));
		back(a);
		assertEquals("Nick", shown(R.id.tv_name));
	}

	@Test
	public void changePhoneTakesOnlyAMobileNumber() {
		UpdatePhoneActivity a = open(R.id.rela_phone);
		// Ten digits, a leading 2, twelve digits and a trailing letter each leave the button
		// disabled; only 11 digits starting with 1 pass here.
		for (String bad : new String[] { "1390013900", "23900139000", "139001390001", "1390013900a" }) {
			type(a, R.id.et_name, bad);
			assertFalse(bad, a.findViewById(R.id.bt_title_right).isEnabled());
		}
		type(a, R.id.et_name, "13712345678");
		clickAndWaitFor(a, R.id.bt_title_right, "修改手机号成功！");
		assertTrue(a.isFinishing());
		assertEquals("13712345678", stored(user.getUid()).userphone);
		assertEquals("13712345678", pref("userphone"));
		back(a);
		// The new number is masked the same way on the profile: 13712345678 becomes 137****5678.
		assertEquals("137****5678", shown(R.id.tv_phone));
	}

	@Test
	public void changePasswordNeedsAllFieldsMatchingEntriesAndTheOldPassword() {
		UpdatePswActivity a = open(R.id.rela_psw);
		// The button stays disabled until all three fields are filled. et_phone holds the old
		// password here, and the other two fields hold the new one twice: next23 against next22 is
		// a mismatch, and next22 as the old password is wrong.
		int[] fields = { R.id.et_phone, R.id.et_checkcode, R.id.et_password };
		for (int id : fields) {
			assertFalse(a.findViewById(R.id.bt_ok).isEnabled());
			type(a, id, "next22");
		}
		type(a, R.id.et_password, "next23");
		clickAndWaitFor(a, R.id.bt_ok, "两次输入密码不一致");
		type(a, R.id.et_password, "next22");
		clickAndWaitFor(a, R.id.bt_ok, "原密码错误");
		assertFalse(a.isFinishing());
		type(a, R.id.et_phone, "secret1");
		clickAndWaitFor(a, R.id.bt_ok, "修改密码成功！");
		assertTrue(a.isFinishing());
		assertEquals("next22", stored(user.getUid()).password);
	}

	@Test
	public void portraitIsPickedClippedToASquareAndUploadedAndABrokenReplyIsReported() throws Exception {
		// Two JPEGs in DCIM differ in width and modification time; b.jpg is the newer one and 300
		// px wide.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		picture(new File(dcim, "a.jpg"), 50, 1000);
		File newest = picture(new File(dcim, "b.jpg"), 300, 2000);

		PickNativePics pick = open(R.id.rela_icon);
		// Confirming with nothing selected is refused.
		clickAndWaitFor(pick, R.id.bt_title_right, "请选择图片");
		GridView grid = pick.findViewById(R.id.gv_pics);
		// Grid position 0 is expected to be the newest picture. A second pick is refused because
		// only one picture may be chosen, so the result holds just b.jpg.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
		pick.findViewById(R.id.bt_title_right).performClick();
		assertEquals(newest.getAbsolutePath(), shadowOf(pick).getResultIntent().getStringArrayListExtra("photos").get(0));
		back(pick);

		ClipingActivity clip = follow(profile);
		assertEquals(newest.getAbsolutePath(), clip.getIntent().getStringExtra("path"));
		clip.findViewById(R.id.bt_ok).performClick();
		// The clipping screen answers with result code 123, which makes the profile upload the
		// clipped picture.
		assertEquals(123, shadowOf(clip).getResultCode());
		back(clip);
		waitUntil(() -> !pref("userportrait").isEmpty());
		// The saved URL ends with the file name the server stored. Fetching it gives the 200×200
		// square clipped from the 300×200 picture.
		assertTrue(pref("userportrait").endsWith("/" + stored(user.getUid()).userportrait));
		Bitmap up = BitmapFactory.decodeStream(new URL(pref("userportrait")).openStream());
		assertEquals(200, up.getWidth());
		assertEquals(200, up.getHeight());

		// The clip result is delivered again for each bad reply, so the upload repeats. A JSON
		// body cut off part-way (null) and an HTML error page must both end in 上传失败 with no
		// progress bar left.
		for (String body : new String[] { null, "<html><body>502 Bad Gateway</body></html>" }) {
			answer(profile, body);
			ShadowToast.reset();
			back(clip);
			waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()) && settled(profile));
		}
	}

	/**
	 * Writes a JPEG of the given width, 200 px high, then sets its modification time so the two
	 * files differ in age.
	 */
	private static File picture(File file, int width, long time) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		file.setLastModified(time);
		return file;
	}
}
