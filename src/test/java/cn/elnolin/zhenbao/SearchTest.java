package cn.elnolin.zhenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Model;

/**
 * Checks the search screen and its mixed result list, then the goods detail screen with its four
 * tabs. search types a key, presses search and follows the result screen, whose intent carries the
 * trimmed key. The detail test seeds a record for product 3 and checks each tab's fields after the
 * page is shown. It then opens the record's only photo.
 */
public class SearchTest extends AppTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static SearchResActivity search(SearchActivity s, String key) {
		((TextView) s.findViewById(R.id.et_search)).setText(key);
		s.findViewById(R.id.bt_search).performClick();
		return follow(s);
	}

	@Test
	public void searchListsProductsAndArticlesAndOpensThem() {
		SearchActivity s = Robolectric.setupActivity(SearchActivity.class);
		// An empty key is refused with a toast and starts nothing.
		s.findViewById(R.id.bt_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());

		// The spaces around the key are trimmed before it is passed on.
		SearchResActivity res = search(s, " 奶粉 ");
		assertEquals("奶粉", res.getIntent().getStringExtra("key"));
		AdapterView<?> list = res.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		// One product row at position 0 and one article row at position 1; they are built straight
		// from the adapter, so no layout pass is needed.
		assertEquals(2, list.getAdapter().getCount());
		View product = list.getAdapter().getView(0, null, list);
		assertEquals("婴儿配方奶粉 1段", text(product, R.id.tv_name));
		assertEquals("贝安营养食品有限公司", text(product, R.id.tv_factory));
		assertEquals("警惕网购低价奶粉", text(list.getAdapter().getView(1, null, list), R.id.tv_article_name));

		// The product opens goods detail with id 2, and the article opens its detail with id 101
		// and its title.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(res).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		list.performItemClick(null, 1, 1);
		Intent article = shadowOf(res).getNextStartedActivity();
		assertEquals(XiaoxieDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("101", article.getStringExtra("id"));
		assertEquals("警惕网购低价奶粉", article.getStringExtra("title"));
		// Tapping the search field on the results screen closes that screen.
		res.findViewById(R.id.et_search).performClick();
		assertTrue(res.isFinishing());

		// A key with no matches shows tv_nodata and leaves the list without an adapter.
		SearchResActivity none = search(s, "无此商品");
		waitUntil(() -> none.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
		assertNull(((AdapterView<?>) none.findViewById(R.id.listview)).getAdapter());
	}

	@Test
	public void detailFillsTheFourTabsAndOpensAPhoto() {
		Model.Record r = new Model.Record();
		r.id = "t4-record";
		r.uid = logIn().getUid();
		r.productId = "3";
		r.buytime = "2016-06-01 10:00";
		r.buyaddr = "北京路1号";
		r.remarks = "瓶盖松动";
		r.imgs.add("p3.png");
		synchronized (server.model()) {
			server.model().records().add(r);
		}
		// The reply comes in before the first layout has attached the tabs.
		ActivityController<GoodsDetailActivity> c =
				Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("id", r.id)).create();
		// The wait runs with the activity only created. The view tagged base_progress goes away
		// once the reply has been applied, and only then do start, resume and visible bring up the
		// tabs.
		View content = c.get().findViewById(android.R.id.content);
		waitUntil(() -> content.findViewWithTag("base_progress") == null);
		GoodsDetailActivity a = c.start().resume().visible().get();
		View root = a.getWindow().getDecorView();
		assertEquals("天然矿泉水", text(root, R.id.tv_name));
		assertEquals("6901234560039", text(root, R.id.tv_code));
		assertEquals("550ml×24瓶", text(root, R.id.tv_spec));
		assertEquals("山泉源", text(root, R.id.tv_brand));
		assertEquals("山泉源饮品有限公司", text(root, R.id.tv_factory));
		assertEquals("吉林白山", text(root, R.id.tv_originplace));

		// Page 1 holds the category and barcode text, page 3 the record's purchase fields, and
		// page 2 its photo grid.
		ViewPager pager = a.findViewById(R.id.tag_page_viewpager);
		showPage(pager, 1);
		assertEquals("经检查此商品属于饮料类，", text(root, R.id.tv_cate));
		assertEquals("6901234560039", text(root, R.id.tv_net));
		showPage(pager, 3);
		assertEquals("2016-06-01 10:00", text(root, R.id.tv_buytime));
		assertEquals("北京路1号", text(root, R.id.tv_buyaddr));
		assertEquals("瓶盖松动", text(root, R.id.tv_remarks));
		showPage(pager, 2);
		AdapterView<?> grid = root.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		// The only photo opens ImageDescActivity with the photo's file URL and shows the record's
		// remarks.
		grid.performItemClick(null, 0, 0);
		Activity image = follow(a);
		assertTrue(image instanceof ImageDescActivity);
		assertTrue(image.getIntent().getStringExtra("url").endsWith("/files/p3.png"));
		assertEquals("瓶盖松动", text(image.getWindow().getDecorView(), R.id.tv_remarks));
	}

	/**
	 * Idling after the switch lets the pager build and lay out the page before its views are read.
	 */
	private static void showPage(ViewPager pager, int page) {
		pager.setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
