/*
 * Checks how the upload screen's photo grid grows. The last cell is an add cell that opens the
 * picker with a limit of nine minus the photos shown, and picked paths are appended. Once nine
 * photos fill the grid the add cell is gone. Results are fed back with receiveResult, because
 * Robolectric does not deliver them itself.
 */
package cn.norvemex.purchase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import cn.elnolin.zhenbao.AppTest;
import cn.elnolin.zhenbao.PickNativePics;
import cn.elnolin.zhenbao.R;
import cn.elnolin.zhenbao.UploadImgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

public class ShowNativePicsTest extends AppTest {

	private static UploadImgActivity screen(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadImgActivity.class)
				.putExtra("path", path).putExtra("code", "6901234567892");
		return Robolectric.buildActivity(UploadImgActivity.class, intent).setup().get();
	}

	/**
	 * Clicks the last cell with a view built by the adapter. It returns the started-for-result
	 * intent, or null when the click started nothing.
	 */
	private static IntentForResult tapLast(UploadImgActivity screen) {
		GridView grid = screen.findViewById(R.id.photos_gridview);
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	private static List<Object> photos(UploadImgActivity screen, int count) {
		GridView grid = screen.findViewById(R.id.photos_gridview);
		assertEquals(count, grid.getAdapter().getCount());
		List<Object> shown = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			shown.add(grid.getAdapter().getItem(i));
		}
		return shown;
	}

	/**
	 * Builds n paths under /sdcard/DCIM, e.g. prefix a and n 2 give /sdcard/DCIM/a1.jpg and
	 * /sdcard/DCIM/a2.jpg.
	 */
	private static ArrayList<String> paths(String prefix, int n) {
		ArrayList<String> list = new ArrayList<>();
		for (int i = 1; i <= n; i++) {
			list.add("/sdcard/DCIM/" + prefix + i + ".jpg");
		}
		return list;
	}

	@Test
	public void addCellFollowsThePhotosUntilNineAndPickedPhotosFillUpToTheLimit() {
		IntentForResult pick = tapLast(screen(null));
		assertEquals(PickNativePics.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(9, pick.intent.getIntExtra("picsLimit", 0));

		UploadImgActivity screen = screen("/sdcard/DCIM/first.jpg");
		assertEquals("/sdcard/DCIM/first.jpg", photos(screen, 2).get(0));
		pick = tapLast(screen);
		assertEquals(8, pick.intent.getIntExtra("picsLimit", 0));
		// A cancelled pick leaves the grid as it was.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		photos(screen, 2);

		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photos", paths("a", 3)));
		List<Object> expected = new ArrayList<>(List.of("/sdcard/DCIM/first.jpg"));
		expected.addAll(paths("a", 3));
		// One photo plus three picked gives four photos and the add cell, 5 cells in all, so the
		// next limit is 9 − 4 = 5.
		assertEquals(expected, photos(screen, 5).subList(0, 4));
		pick = tapLast(screen);
		assertEquals(5, pick.intent.getIntExtra("picsLimit", 0));

		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photos", paths("b", 7)));
		// Seven are offered but only five fit, since 4 + 5 = 9. b6 and b7 are dropped, nine photos
		// fill the grid with no add cell, and tapping the last photo starts no picker.
		expected.addAll(paths("b", 5));
		assertEquals(expected, photos(screen, 9));
		assertNull(tapLast(screen));
	}
}
