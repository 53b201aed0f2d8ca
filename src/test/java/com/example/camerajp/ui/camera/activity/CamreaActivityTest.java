/*
 * Robolectric tests that drive CamreaActivity through its buttons, dialogs, touch handling and
 * back presses, logged in or out, and check which screen it starts, which views it shows or hides
 * and which records the server model gains. Each test calls start, which can point the system
 * property camera.image at an image file before the activity is built, so the recorder's camera
 * sees that file. clearCamera removes the property after every test. The helpers see, snap, click
 * and opened change what the camera sees, press a view and read the class of the next started
 * activity. fling and drag feed raw MotionEvents and then run the main looper, so queued work
 * settles before the asserts.
 */
package com.example.camerajp.ui.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.elnolin.zhenbao.AppTest;
import cn.elnolin.zhenbao.LoginActivity;
import cn.elnolin.zhenbao.MessageActivity;
import cn.elnolin.zhenbao.MyRecordActivity;
import cn.elnolin.zhenbao.PersonCenterActivivty;
import cn.elnolin.zhenbao.PickNativePics;
import cn.elnolin.zhenbao.R;
import cn.elnolin.zhenbao.SearchActivity;
import cn.elnolin.zhenbao.SettingActivity;
import cn.elnolin.zhenbao.UploadImgActivity;
import cn.elnolin.zhenbao.UploadVideoActivity;
import cn.elnolin.zhenbao.XiaoxieActivity;
import cn.norvemex.purchase.domain.LoginData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Model;

public class CamreaActivityTest extends AppTest {

	/**
	 * The first test expects a lookup of MILK to be recorded against product id "1", and the other
	 * two codes are decoded from pictures and photos by the later tests.
	 */
	private static final String MILK = "6901234560015", FORMULA = "6901234560022", WATER = "6901234560039";

	private CamreaActivity camera;

	@After
	public void clearCamera() {
		// Runs after every test, so a camera.image set by start or see never reaches the next
		// test's activity.
		System.clearProperty("camera.image");
	}

	/**
	 * A null seen leaves the property unset, so the camera sees nothing; idling the main looper
	 * after setup runs whatever the activity queued while it was created and resumed.
	 */
	private CamreaActivity start(String seen) {
		if (seen != null) {
			System.setProperty("camera.image", seen);
		}
		camera = Robolectric.buildActivity(CamreaActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return camera;
	}

	private void click(int id) {
		camera.findViewById(id).performClick();
	}

	private String opened() {
		return nextIntent(camera).getComponent().getClassName();
	}

	private void see(String image) {
		// Changes what the camera sees without restarting the activity; the next picture reads the
		// file again.
		System.setProperty("camera.image", image);
	}

	private Intent snap() {
		click(R.id.record_controller);
		Intent next = nextIntent(camera);
		assertEquals(UploadImgActivity.class.getName(), next.getComponent().getClassName());
		// The upload screen must get a picture file that really exists on disk; callers check the
		// code extra themselves.
		assertTrue(new File(next.getStringExtra("path")).isFile());
		return next;
	}

	private void waitToast(final String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String blankImage() throws Exception {
		// A 200 by 200 all-white JPEG holds no code, so decoding it finds nothing.
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		File file = File.createTempFile("blank", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	@Test
	public void pictureOfAProductCodeOpensItsUploadAndRecordsTheLookup() {
		LoginData user = logIn();
		start(codeImage(MILK));
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ZBrCamera");
		// Renaming the camera folder away means snap's file check passes only if the capture
		// creates the folder again.
		assertTrue(folder.renameTo(new File(folder.getParent(), "gone")));
		Intent next = snap();
		assertEquals(MILK, next.getStringExtra("code"));
		// Holds the model's lock while reading, and the newest record is the lookup this snap
		// caused.
		synchronized (server.model()) {
			Model.Record r = server.model().records().get(server.model().records().size() - 1);
			assertEquals(user.getUid(), r.uid);
			assertEquals("1", r.productId);
		}
	}

	@Test
	public void codeInThePictureWinsAndTheLiveScanFillsInWhenThePictureHasNone() throws Exception {
		logIn();
		start(codeImage(MILK));
		// Waits until the live scan has decoded MILK into the activity's scanCode field before the
		// image changes.
		waitUntil(() -> ReflectionHelpers.getField(camera, "scanCode") != null);
		see(codeImage(FORMULA));
		// The picture now shows FORMULA, and a code in the picture wins over the stored scan.
		assertEquals(FORMULA, snap().getStringExtra("code"));
		String blank = blankImage();
		see(blank);
		// A picture with no code falls back to the earlier live scan result, MILK.
		assertEquals(MILK, snap().getStringExtra("code"));
	}

	@Test
	public void unreadOrUnknownCodeShowsTheFailureAndTheCameraIsReadyAgain() throws Exception {
		logIn();
		start(blankImage());
		int records = server.model().records().size();
		View progress = camera.findViewById(R.id.progressBar);
		click(R.id.record_controller);
		// The progress bar shows while the picture is processed and is hidden again by the time
		// the failure toast appears.
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitToast("未识别到有效信息");
		assertEquals(View.GONE, progress.getVisibility());
		// A code outside the three products gives the second failure toast, not the unread one.
		see(codeImage("6900000000000"));
		click(R.id.record_controller);
		waitToast("未识别出有效信息");
		assertNull(shadowOf(camera).getNextStartedActivity());
		// A failure starts no screen and adds no record.
		assertEquals(records, server.model().records().size());
		click(R.id.record_controller);
		// A third press shows the progress again, so the shutter still takes input after both
		// failures.
		assertEquals(View.VISIBLE, progress.getVisibility());
	}

	@Test
	public void indexDialogPicksAPhotoToRecogniseOrOpensTheRecords() {
		logIn();
		start(null);
		click(R.id.tv_stop);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_index_photos).performClick();
		assertEquals(PickNativePics.class.getName(), opened());
		ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(1, pick.intent.getIntExtra("picsLimit", 0));
		// The picker is asked for at most one photo under request code 100, and its result must
		// carry that code back.
		assertEquals(100, pick.requestCode);
		String photo = codeImage(WATER);
		// The picker's result is played back with one photo; the activity decodes WATER from that
		// file and passes the photo's own path to the upload.
		shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("photos", new ArrayList<>(Arrays.asList(photo))));
		Intent next = nextIntent(camera);
		assertEquals(UploadImgActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(photo, next.getStringExtra("path"));
		assertEquals(WATER, next.getStringExtra("code"));
		click(R.id.tv_stop);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_index_record).performClick();
		assertEquals(MyRecordActivity.class.getName(), opened());
	}

	@Test
	public void videoModeRecordsWithTheRunningTimeAndOpensTheUploadOfTheVideo() {
		logIn();
		start(null);
		final CameraActivityHolder holder = camera.getActivityHolder();
		// Switching to video mode shows the top bar that holds the timer.
		click(R.id.iv_vedio);
		assertEquals(View.VISIBLE, holder.lilTop.getVisibility());
		click(R.id.record_controller);
		// The timer counts real seconds, so these two waits take about two seconds.
		waitUntil(() -> "00:00:01".equals(holder.tvTime.getText().toString()));
		waitUntil(() -> "00:00:02".equals(holder.tvTime.getText().toString()));
		click(R.id.record_controller);
		assertEquals("00:00:00", holder.tvTime.getText().toString());
		Intent next = nextIntent(camera);
		assertEquals(UploadVideoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(next.getStringExtra("path")).length() > 0);
		// 3725 s is 1 h 2 min 5 s, and setTime prints each part as two digits.
		holder.setTime(3725);
		assertEquals("01:02:05", holder.tvTime.getText().toString());
	}

	@Test
	public void modeStripChoosesTheModeWhereItStops() {
		logIn();
		start(null);
		View strip = camera.findViewById(R.id.hs_view);
		View top = camera.findViewById(R.id.lil_top);
		int item = camera.findViewById(R.id.view_one).getWidth();
		// edge is one item's width plus 35 dp. One pixel past it lands on the mode that shows the
		// top bar, and stopping exactly on it does not.
		int edge = item + CameraActivityHolder.dip2px(camera, 35);
		fling(strip, edge + 1);
		assertEquals(View.VISIBLE, top.getVisibility());
		fling(strip, edge);
		assertEquals(View.GONE, top.getVisibility());
	}

	private void fling(View strip, int x) {
		// Press and lift happen at the same point, so only the scroll position set between them
		// decides; the 200 ms of looper time runs work the strip scheduled for that window.
		strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		strip.scrollTo(x, 0);
		strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void loggedOutUserIsSentToLoginFromTheButtonsAndThePanel() {
		start(null);
		click(R.id.record_controller);
		assertEquals(LoginActivity.class.getName(), opened());
		// The progress bar stays hidden: without a user the shutter goes to login and starts no
		// capture.
		assertEquals(View.GONE, camera.findViewById(R.id.progressBar).getVisibility());
		click(R.id.iv_user);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.view_user).getVisibility());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.bt_login).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.tv_name).getVisibility());
		// Every entry of the panel redirects to login when nobody is logged in.
		for (int id : new int[] { R.id.bt_login, R.id.rela_ziliao, R.id.rela_record, R.id.rela_message, R.id.rela_setting }) {
			click(id);
			assertEquals(LoginActivity.class.getName(), opened());
		}
	}

	@Test
	public void userPanelShowsTheUserAndOpensTheirScreensAndBackLeavesInTwoPresses() throws Exception {
		LoginData user = logIn();
		start(null);
		click(R.id.iv_user);
		View panel = camera.findViewById(R.id.view_user);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(user.getUsername(), ((TextView) camera.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.GONE, camera.findViewById(R.id.bt_login).getVisibility());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_icon).getVisibility());
		click(R.id.tv_search);
		// While the panel is open, search opens nothing; after back closes the panel it opens
		// SearchActivity.
		assertNull(shadowOf(camera).getNextStartedActivity());
		Object[][] entries = { { R.id.rela_ziliao, PersonCenterActivivty.class }, { R.id.rela_record, MyRecordActivity.class },
				{ R.id.rela_message, MessageActivity.class }, { R.id.rela_setting, SettingActivity.class } };
		for (Object[] e : entries) {
			click((Integer) e[0]);
			assertEquals(((Class<?>) e[1]).getName(), opened());
		}
		camera.onBackPressed();
		// 400 ms of looper time lets the panel finish closing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(camera.isFinishing());
		click(R.id.tv_search);
		assertEquals(SearchActivity.class.getName(), opened());
		click(R.id.iv_message);
		assertEquals(XiaoxieActivity.class.getName(), opened());
		camera.onBackPressed();
		assertEquals(camera.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(camera.isFinishing());
		// Waiting 2.3 s lets the first press expire, so the next press only shows the toast again
		// and a second quick press is needed to finish.
		Thread.sleep(2300);
		camera.onBackPressed();
		assertFalse(camera.isFinishing());
		camera.onBackPressed();
		assertTrue(camera.isFinishing());
	}

	@Test
	public void tapEditsTheFrameWhoseEdgesAndBodyDragAndItFlashes() throws Exception {
		logIn();
		start(null);
		View left = camera.findViewById(R.id.viewleft), right = camera.findViewById(R.id.viewright);
		View top = camera.findViewById(R.id.viewtop), bottom = camera.findViewById(R.id.viewbottom);
		View kuang = camera.findViewById(R.id.view_kuang), line = camera.findViewById(R.id.viewdevide_left);
		// Record the margins and the divider's width before editing, to compare against later.
		int thin = line.getLayoutParams().width, l = left.getWidth(), r = right.getWidth();
		int t = top.getHeight(), b = bottom.getHeight();
		// The first drag does not move the frame, because it is not yet being edited.
		drag(kuang, 0, 60);
		assertEquals(t, top.getHeight());
		// A tap without a move starts editing: the divider gets wider and the frame is under 100
		// dp high.
		drag(kuang, 0, 0);
		assertTrue(line.getLayoutParams().width > thin);
		assertTrue(kuang.getHeight() < CameraActivityHolder.dip2px(camera, 100));
		// Dragging the bottom band up by 60 leaves the bottom margin as it was, and the same drag
		// on the top band shrinks the top margin by 60.
		drag(camera.findViewById(R.id.fra_bottom), 0, -60);
		assertEquals(b, bottom.getHeight());
		drag(camera.findViewById(R.id.fra_top), 0, -60);
		assertEquals(t - 60, top.getHeight());
		// Dragging the body by (20, 70) moves the whole frame. Left grows and right shrinks by 20,
		// bottom shrinks by 70, and top becomes t - 60 + 70 = t + 10.
		drag(kuang, 20, 70);
		assertEquals(l + 20, left.getWidth());
		assertEquals(r - 20, right.getWidth());
		assertEquals(t + 10, top.getHeight());
		assertEquals(b - 70, bottom.getHeight());
		// Dragging the left band 1 px further than its current width of l + 20 stops the margin at
		// 0 rather than going negative.
		drag(camera.findViewById(R.id.fra_left), -(l + 21), 0);
		assertEquals(0, left.getWidth());
		// A second tap ends editing and the divider returns to its first width.
		drag(kuang, 0, 0);
		assertEquals(thin, line.getLayoutParams().width);

		camera.getActivityHolder().startAnim(Color.GREEN);
		// startAnim first blanks the dividers to color 0, then leaves them in the given color.
		waitUntil(() -> color(line) == 0);
		long end = System.currentTimeMillis() + 800;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(Color.GREEN, color(line));
		assertEquals(Color.GREEN, color(camera.findViewById(R.id.viewdevide_bottom)));
		camera.getActivityHolder().startAnim(Color.BLUE);
		Thread.sleep(700);
		long stop = System.currentTimeMillis() + 600;
		// Seven hundred ms into the blue flash, the line must stay blue for the next 600 ms; if it
		// blanked, the wait would end early and the assert would fail.
		waitUntil(() -> color(line) == 0 || System.currentTimeMillis() > stop);
		assertEquals(Color.BLUE, color(line));
	}

	private static int color(View v) {
		// Only works while the view's background is a ColorDrawable.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	/** Touches at (100, 30): inside the frame, off its edge bands. */
	private static void drag(View v, int dx, int dy) {
		// The touch lands at (100, 30), inside the frame and off its edge bands, so a drag on the
		// frame moves its body.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 30, 0));
		if (dx != 0 || dy != 0) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 30 + dy, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 30 + dy, 0));
		// Runs the work the touch handlers queued, so the new sizes are in place before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
