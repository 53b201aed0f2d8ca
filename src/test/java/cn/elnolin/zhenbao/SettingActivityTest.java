/*
 * Drives the settings screen and the screens it opens through Robolectric, checking results
 * against local files, shared preferences and the stub server's model. Each test builds fresh
 * activities with settings(), clicks views by id, and reads outcomes from views, toasts, started
 * intents or stored data, with waitUntil covering steps that finish after the click returns. The
 * about-screen test first sets package signatures through aboutUpdating, so it can check that only
 * an archive whose signature matches the installed app's is handed to the installer.
 */
package cn.elnolin.zhenbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.WeiboDialog;
import cn.norvemex.purchase.utils.SharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.Model;

public class SettingActivityTest extends AppTest {

	/**
	 * Each call creates, starts and resumes a new SettingActivity, so a second call sees only what
	 * was persisted, not the first instance's views.
	 */
	private static SettingActivity settings() {
		return Robolectric.setupActivity(SettingActivity.class);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void cacheIsShownAndClearedAndSwitchesAreKept() throws Exception {
		// Writes 3072 bytes of zeros into the cache directory to give the screen a known size:
		// 3072 is 3 × 1024, which is expected to show as "3kb".
		File cached = new File(MyApplication.getInstance().getCacheDir(), "c.bin");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[3072]);
		out.close();
		SettingActivity s = settings();
		assertEquals("3kb", text(s, R.id.tv_cache));
		s.findViewById(R.id.rela_cache).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The second button dismisses without deleting, so the file must still exist. The same
		// confirm object is clicked again after the row is reopened, so the test relies on the
		// screen reusing one dialog instance.
		confirm.findViewById(R.id.bt_choise_second).performClick();
		assertTrue(cached.exists());
		s.findViewById(R.id.rela_cache).performClick();
		confirm.findViewById(R.id.bt_choise_first).performClick();
		// Waits on the label instead of asserting at once, because the label may update after the
		// click returns.
		waitUntil(() -> text(s, R.id.tv_cache).equals("0kb"));
		assertFalse(cached.exists());

		// One click each must untick both switches, and the new activity must restore both
		// unticked states from preferences.
		s.findViewById(R.id.checkbox_send).performClick();
		s.findViewById(R.id.checkbox_net).performClick();
		SettingActivity again = settings();
		assertFalse(((CheckBox) again.findViewById(R.id.checkbox_send)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.checkbox_net)).isChecked());
		// Re-ticking only the network switch sets net_all to true, while receive_msg keeps the
		// false written earlier. Each getBoolean default is the opposite of the expected value, so
		// a missing key fails the check.
		again.findViewById(R.id.checkbox_net).performClick();
		assertTrue(SharedPreference.getBoolean(again, "net_all", false));
		assertFalse(SharedPreference.getBoolean(again, "receive_msg", true));
	}

	@Test
	public void logoutClearsTheUser() {
		// Logging out must finish the screen and leave the application with no logged-in user.
		logIn();
		SettingActivity s = settings();
		s.findViewById(R.id.bt_ok).performClick();
		waitUntil(s::isFinishing);
		assertFalse(MyApplication.getInstance().isUserLogin());
	}

	@Test
	public void suggestionNeedsTextAndIsStoredWithTheUser() {
		String uid = logIn().getUid();
		SettingActivity s = settings();
		s.findViewById(R.id.rela_suggest).performClick();
		SuggestActivity suggest = follow(s);
		List<Model.Suggestion> all = server.model().suggestions();
		int before = all.size();
		suggest.findViewById(R.id.bt_title_right).performClick();
		// An empty field is refused with a toast. The text set next has surrounding spaces, and
		// the stored content must come back trimmed.
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		((EditText) suggest.findViewById(R.id.et_content)).setText(" 识别很快 ");
		suggest.findViewById(R.id.bt_title_right).performClick();
		waitUntil(suggest::isFinishing);
		assertEquals(before + 1, all.size());
		assertEquals(uid, all.get(before).uid);
		assertEquals("识别很快", all.get(before).content);
	}

	/** About, reached from settings, its update accepted; the download parses as signed by sig. */
	private AboutUsActivity aboutUpdating(String sig) {
		SettingActivity s = settings();
		s.findViewById(R.id.rela_about_us).performClick();
		AboutUsActivity about = follow(s);
		waitUntil(() -> text(about, R.id.tv_check_version).equals("V1.1"));
		assertEquals("V1.0", text(about, R.id.tv_version));
		ShadowPackageManager pm = shadowOf(about.getPackageManager());
		// Gives the installed package the signature "0a0b", so aboutUpdating("0a0b") produces a
		// matching archive and "0c0d" a mismatching one.
		pm.getInternalMutablePackageInfo(about.getPackageName()).signatures = new Signature[] { new Signature("0a0b") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = about.getPackageName();
		archive.signatures = new Signature[] { new Signature(sig) };
		// Registers the archive info for update.apk in the app's downloads folder, the file the
		// update is expected to land in, so reading its signature yields sig.
		pm.setPackageArchiveInfo(new File(about.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk").getPath(), archive);
		about.findViewById(R.id.rela_check_version).performClick();
		// Accepting the update dialog starts the download, and callers wait for its outcome.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		return about;
	}

	@Test
	public void aboutOffersTheNewVersionAndInstallsOnlyAMatchingApk() {
		// A matching signature yields a view intent with the package-archive MIME type, and its
		// file is compared by length with target/resources.ap_.
		Intent install = nextIntent(aboutUpdating("0a0b"));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File("target/resources.ap_").length(), new File(install.getData().getPath()).length());

		// With a signature that differs from the installed one, the download is reported as failed
		// and no installer is started.
		AboutUsActivity other = aboutUpdating("0c0d");
		waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(other).getNextStartedActivity());

		// The remaining rows need no update state: the phone row opens the dialer with a fixed
		// number, and each share row shows a WeiboDialog.
		other.findViewById(R.id.rela_phone).performClick();
		Intent dial = shadowOf(other).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01000000000", dial.getDataString());
		for (int id : new int[] { R.id.rela_weibo, R.id.rela_weixin }) {
			other.findViewById(id).performClick();
			assertTrue(ShadowDialog.getLatestDialog() instanceof WeiboDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
