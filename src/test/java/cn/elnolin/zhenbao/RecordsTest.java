package cn.elnolin.zhenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.Model;

/**
 * Checks the records screen's two tabs: purchase records with their complaint actions, and uploads
 * of pictures and videos. Records are seeded into the server model under its lock. rows, also used
 * by ComplaintTest, waits until a tab's list shows exactly the expected number of rows. network
 * replaces the active connection, so the video screen's prompt before playing on mobile data can
 * be checked.
 */
public class RecordsTest extends AppTest {

	@Test
	public void recordsTabListsRecordsAndOpensDetailComplaintAndComplaintView() {
		String uid = logIn().getUid();
		Model.Complaint c = new Model.Complaint();
		c.id = "t5c1";
		c.uid = uid;
		synchronized (server.model()) {
			server.model().complaints().add(c);
			// Of the two records, the one with a complaint id, t5r2, is expected first in the
			// list.
			record(uid, "t5r1", "1", null);
			record(uid, "t5r2", "2", c.id);
		}
		MyRecordActivity records = Robolectric.setupActivity(MyRecordActivity.class);
		ListView list = rows(records, 0, 2);
		View complained = list.getChildAt(0), open = list.getChildAt(1);
		// The row without a complaint shows product 1's name and offers the complaint action
		// instead of the view link.
		assertEquals("有机纯牛奶", ((TextView) open.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, open.findViewById(R.id.tv_tousu).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.tv_look_tousu).getVisibility());
		assertEquals(View.GONE, complained.findViewById(R.id.tv_tousu).getVisibility());
		assertEquals(View.VISIBLE, complained.findViewById(R.id.tv_look_tousu).getVisibility());

		// Item 1 is t5r1, which opens goods detail with its id. The view link on the complained
		// row opens the complaint view with t5c1.
		shadowOf(list).performItemClick(1);
		Intent detail = nextIntent(records);
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("t5r1", detail.getStringExtra("id"));
		complained.findViewById(R.id.tv_look_tousu).performClick();
		Intent look = nextIntent(records);
		assertEquals(TousuLookActivivty.class.getName(), look.getComponent().getClassName());
		assertEquals("t5c1", look.getStringExtra("id"));
	}

	@Test
	public void uploadsTabOpensThePicturesAndTheVideosPlayingOnMobileAfterAsking() {
		String uid = logIn().getUid();
		Model.Video v = new Model.Video();
		v.id = "t5v1";
		v.uid = uid;
		v.file = "p4.png";
		v.title = "开箱";
		v.desc = "外包装";
		synchronized (server.model()) {
			// The uploads tab is expected to show a pictures row and a videos row. The gallery
			// spans the three images of both records. Page 1 shows t5r4's remarks, and page 3,
			// which has no remarks, shows the placeholder text.
			record(uid, "t5r3", "1", null).imgs.add("p1.png");
			Model.Record r = record(uid, "t5r4", "2", null);
			r.imgs.addAll(Arrays.asList("p2.png", "p3.png"));
			r.remarks = "瓶盖松动";
			server.model().videos().add(v);
		}
		// Clicking the second view in the tab strip switches to the uploads page.
		MyRecordActivity records = Robolectric.setupActivity(MyRecordActivity.class);
		((ViewGroup) ((ViewGroup) records.findViewById(R.id.tab_page_indicator)).getChildAt(0)).getChildAt(1)
				.performClick();
		ListView list = rows(records, 1, 2);
		assertEquals("图片", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

		shadowOf(list).performItemClick(0);
		GoodsImgDetailActivity pics = follow(records);
		assertEquals("1/3", pics.findTextView(R.id.bt_title_left).getText().toString());
		assertEquals("瓶盖松动", pics.findTextView(R.id.tv_desc).getText().toString());
		((ViewPager) pics.findViewById(R.id.view_pager)).setCurrentItem(2);
		assertEquals("3/3", pics.findTextView(R.id.bt_title_left).getText().toString());
		assertEquals("暂无描述~", pics.findTextView(R.id.tv_desc).getText().toString());

		shadowOf(list).performItemClick(1);
		VideoListActivity videos = follow(records);
		ListView vl = (ListView) videos.findViewById(R.id.listview);
		waitUntil(() -> vl.getChildCount() == 1);
		shadowOf(vl).performItemClick(0);
		VideoDescActivity desc = follow(videos);
		assertEquals("外包装", desc.findTextView(R.id.tv_desc).getText().toString());
		// On mobile data, play asks first. Cancel starts nothing; ok starts the player with the
		// video's title and the path of its file under /files/.
		network(ConnectivityManager.TYPE_MOBILE);
		View play = desc.findViewById(R.id.iv_play);
		play.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel).performClick();
		assertNull(shadowOf(desc).getNextStartedActivity());
		play.performClick();
		Dialog asked = ShadowDialog.getLatestDialog();
		asked.findViewById(R.id.bt_dialog_ok).performClick();
		Intent intent = nextIntent(desc);
		assertEquals(VideoViewDemo.class.getName(), intent.getComponent().getClassName());
		assertEquals("开箱", intent.getStringExtra("title"));
		assertTrue(intent.getStringExtra("path").endsWith("/files/p4.png"));
		// On Wi-Fi no new dialog appears, since the latest is still the earlier one, and the
		// player starts with the same path.
		network(ConnectivityManager.TYPE_WIFI);
		play.performClick();
		assertSame(asked, ShadowDialog.getLatestDialog());
		assertEquals(intent.getStringExtra("path"), nextIntent(desc).getStringExtra("path"));
	}

	/**
	 * Adds to the model without locking; each caller here already holds the model's lock.
	 */
	private static Model.Record record(String uid, String id, String product, String cid) {
		Model.Record r = new Model.Record();
		r.id = id;
		r.uid = uid;
		r.productId = product;
		r.cid = cid;
		server.model().records().add(r);
		return r;
	}

	/** The list of the records screen's page, once it shows that many rows. */
	static ListView rows(FragmentActivity a, int page, int count) {
		// The page's fragment comes from the pager adapter and must already have its view. count
		// is an exact match, not a minimum.
		ViewPager pager = (ViewPager) a.findViewById(R.id.tag_page_viewpager);
		ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page)
				.getView().findViewById(R.id.listview);
		waitUntil(() -> list.getChildCount() == count);
		return list;
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Installs a connected network of the given type as the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}
}
