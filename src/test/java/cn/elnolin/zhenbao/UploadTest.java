/*
 * Exercises the photo-record and video upload screens end to end against the stub server. The
 * identification tests fake a network location fix and a DCIM gallery picture. They then walk the
 * form through each refusal toast in turn, filling one field at a time, before checking the saved
 * record and its uploaded images on the server. The video tests register a frame for the clip,
 * check the size label and preview, and cover the logged-out, refused and unparseable-reply paths.
 * submit and pickTime keep each step to one click plus its check.
 */
package cn.elnolin.zhenbao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvemex.purchase.utils.SharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import stubserver.Model;

public class UploadTest extends AppTest {

	private static TextView field(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/**
	 * Clicks the button and expects exactly the given toast, so each call checks one validation
	 * message.
	 */
	private static void submit(Activity a, int button, String refusal) {
		a.findViewById(button).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the picker behind the button and accepts its default with the positive button. It then
	 * idles the main looper so the chosen value is written into the field before the next check.
	 */
	private static void pickTime(Activity a, int button) {
		a.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void identificationUploadChecksFieldsInOrderAndSavesTheRecord() throws Exception {
		String uid = logIn().getUid();
		// Sets a last-known network location for the photo address. The expected text formats each
		// coordinate with six decimals, e.g. 31.2304 becomes 31.230400.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// A picture copied into the public DCIM folder gives the picker one item to choose at
		// index 0.
		File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		gallery.mkdirs();
		Files.copy(new File(codeImage("box")).toPath(), new File(gallery, "box.jpg").toPath());

		// The start intent carries a picture path and the code string.
		Intent start = new Intent().putExtra("path", codeImage("6901234560015")).putExtra("code", "6901234560015");
		UploadImgActivity a = Robolectric.buildActivity(UploadImgActivity.class, start).setup().get();
		TextView picaddr = field(a, R.id.tv_picaddr);
		waitUntil(() -> picaddr.length() > 0);
		assertEquals("31.230400,121.473700", picaddr.getText().toString());

		AdapterView<?> grid = a.findViewById(R.id.photos_gridview);
		// Two cells are the intent's photo plus the add cell. Clicking position 1 opens the picker
		// with a limit of 9 − 1 = 8.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent pickIntent = nextIntent(a);
		assertEquals(8, pickIntent.getIntExtra("picsLimit", 0));
		PickNativePics pick = Robolectric.buildActivity(PickNativePics.class, pickIntent).setup().get();
		((AdapterView<?>) pick.findViewById(R.id.gv_pics)).performItemClick(null, 0, 0);
		pick.findViewById(R.id.bt_title_right).performClick();
		// Robolectric does not pass results between activities itself, so the picker's result code
		// and intent are handed to the upload screen manually, and the grid grows to three cells.
		shadowOf(a).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals(3, grid.getAdapter().getCount());

		// With the address cleared and no times chosen, each submit below must stop at the first
		// empty field, in the order photo time, photo place, purchase time, purchase place.
		picaddr.setText("");
		submit(a, R.id.bt_title_right, "请选择拍照时间");
		pickTime(a, R.id.iv_pic_time);
		// The chosen photo time must read as year-month-day hour:minute, e.g. 2016-06-01 10:00.
		assertTrue(field(a, R.id.tv_pictime).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		submit(a, R.id.bt_title_right, "请选择拍照地点");
		picaddr.setText("31.230400,121.473700");
		submit(a, R.id.bt_title_right, "请选择购买时间");
		pickTime(a, R.id.iv_time);
		submit(a, R.id.bt_title_right, "请选择购买地点");
		field(a, R.id.tv_buyaddr).setText("南京路百货");
		field(a, R.id.tv_remarks).setText(" 包装有破损 ");
		a.findViewById(R.id.bt_title_right).performClick();

		Intent detail = nextIntent(a);
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Scans every record and keeps the one whose id came back in the detail intent. If none
		// matches, r stays null and the next assertion fails with a NullPointerException.
		Model.Record r = null;
		for (Model.Record x : server.model().records()) {
			r = detail.getStringExtra("id").equals(x.id) ? x : r;
		}
		assertEquals(uid, r.uid);
		assertEquals("1", r.productId);
		assertEquals(field(a, R.id.tv_pictime).getText().toString(), r.pictime);
		assertEquals(field(a, R.id.tv_buytime).getText().toString(), r.buytime);
		assertEquals("31.230400,121.473700", r.picaddr);
		assertEquals("南京路百货", r.buyaddr);
		assertEquals("包装有破损", r.remarks);
		// Two images: the start photo and the picked gallery picture.
		assertEquals(2, r.imgs.size());
		for (String img : r.imgs) {
			// Each stored image is fetched from the server's /files/ path and must begin with the
			// JPEG start-of-image bytes 0xFF 0xD8.
			byte[] head = new URL(new URL(server.baseUrl()), "/files/" + img).openStream().readNBytes(2);
			assertArrayEquals(img, new byte[] {(byte) 0xff, (byte) 0xd8}, head);
		}
	}

	@Test
	public void identificationUploadWithoutAFixShowsTheServersRefusalAndABrokenReply() throws Exception {
		logIn();
		// With no path extra only the add cell shows. Filling all four fields with the same text
		// passes the local checks, so the server's refusal toast appears and no screen opens.
		UploadImgActivity a = Robolectric.buildActivity(UploadImgActivity.class,
				new Intent().putExtra("code", "0000000000000")).setup().get();
		waitUntil(() -> settled(a));
		assertEquals(1, ((AdapterView<?>) a.findViewById(R.id.photos_gridview)).getAdapter().getCount());
		for (int id : new int[] {R.id.tv_pictime, R.id.tv_picaddr, R.id.tv_buytime, R.id.tv_buyaddr}) {
			field(a, id).setText("2016-06-01 10:00");
		}
		a.findViewById(R.id.bt_title_right).performClick();
		waitUntil(() -> "未找到该商品".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		// With answer given an HTML page as the reply body, the next submit must end in the
		// upload-failure toast and a settled screen.
		answer(a, "<html><body>502 Bad Gateway</body></html>");
		a.findViewById(R.id.bt_title_right).performClick();
		waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()) && settled(a));
	}

	private static File videoFile() throws Exception {
		// A 2048-byte file of zeros: its size is expected as "2.00KB" (2048 / 1024 = 2, with two
		// decimals).
		File file = File.createTempFile("clip", ".mp4");
		Files.write(file.toPath(), new byte[2048]);
		return file;
	}

	private static UploadVideoActivity upload(File video) {
		return Robolectric.buildActivity(UploadVideoActivity.class, new Intent().putExtra("path", video.getPath()))
				.setup().get();
	}

	@Test
	public void videoUploadNeedsTitleAndDescriptionThenSavesAndOpensRecords() throws Exception {
		String uid = logIn().getUid();
		File file = videoFile();
		Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xff336699);
		// Registers the frame at time 1 for this path. The preview check on iv_img then compares
		// it pixel by pixel with sameAs.
		ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, frame);
		UploadVideoActivity a = upload(file);
		assertEquals("2.00KB", field(a, R.id.tv_size).getText().toString());
		assertTrue(frame.sameAs(((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_img)).getDrawable()).getBitmap()));

		submit(a, R.id.bt_ok, "请为视频取一个名字");
		field(a, R.id.tv_title).setText("开箱视频");
		submit(a, R.id.bt_ok, "请描述一下这个视频");
		field(a, R.id.tv_desc).setText("奶粉罐底的条码");
		a.findViewById(R.id.bt_ok).performClick();
		// On success the screen opens the record list, toasts and finishes, and the newest video
		// in the model must carry the user and both texts.
		assertEquals(MyRecordActivity.class.getName(), nextIntent(a).getComponent().getClassName());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		List<Model.Video> videos = server.model().videos();
		Model.Video v = videos.get(videos.size() - 1);
		assertEquals(uid, v.uid);
		assertEquals("开箱视频", v.title);
		assertEquals("奶粉罐底的条码", v.desc);
	}

	@Test
	public void videoUploadSendsALoggedOutUserToLoginAndReportsARefusalOrABrokenReply() throws Exception {
		// No user is logged in, so the first click must send the user to login before any field
		// check.
		UploadVideoActivity a = upload(videoFile());
		int held = server.model().videos().size();
		a.findViewById(R.id.bt_ok).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent(a).getComponent().getClassName());

		// Stores a uid for which the server refuses the upload. The failure toast must appear, no
		// screen may open, and the server's video count stays unchanged.
		SharedPreference.saveToSP(a, "uid", "nobody");
		field(a, R.id.tv_title).setText("开箱视频");
		field(a, R.id.tv_desc).setText("条码");
		a.findViewById(R.id.bt_ok).performClick();
		waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(held, server.model().videos().size());

		// A null body and an HTML page must both end in the same failure toast. Resetting toasts
		// first stops the previous identical toast from ending the wait early.
		for (String body : new String[] { null, "<html><body>502 Bad Gateway</body></html>" }) {
			answer(a, body);
			ShadowToast.reset();
			a.findViewById(R.id.bt_ok).performClick();
			waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()) && settled(a));
		}
	}
}
