package cn.elnolin.zhenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Model;

/**
 * Checks the message list and the association's article screens against data served by the stub
 * server. The first test seeds one message for a fresh user, then logs in a second user who has
 * none and expects the empty-page text. The second test walks the association's category tabs and
 * reads each page's list through the pager adapter. It then opens one article's detail from the
 * intent the list starts.
 */
public class MessagesAndAssociationTest extends AppTest {

	@Test
	public void messagesAreListedAndAUserWithoutAnySeesTheEmptyPage() {
		Model.Message m = new Model.Message();
		m.uid = logIn().getUid();
		m.info = "您的投诉已受理";
		m.addtime = "2016-06-20 09:00";
		synchronized (server.model()) {
			server.model().messages().add(m);
		}
		MessageActivity messages = Robolectric.setupActivity(MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.listview);
		// Only one message belongs to this user, so exactly one row. The title and time are found
		// from the screen root, which reaches that row's views.
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals(m.info, messages.findTextView(R.id.tv_title).getText().toString());
		assertEquals(m.addtime, messages.findTextView(R.id.tv_time).getText().toString());

		// A new login replaces the saved user, so the second screen loads for a user with no
		// messages.
		logIn();
		MessageActivity none = Robolectric.setupActivity(MessageActivity.class);
		waitUntil(() -> shows(none.findViewById(android.R.id.content), "暂时没有消息哟~"));
	}

	@Test
	public void associationHasATabPerCategoryWithItsArticlesAndOpensAnArticle() {
		XiaoxieActivity asso = Robolectric.setupActivity(XiaoxieActivity.class);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) asso.findViewById(R.id.tab_page_indicator)).getChildAt(0);
		// The strip's first child holds one view per category, three once the categories have
		// loaded; index 1 is 维权指南.
		waitUntil(() -> tabs.getChildCount() == 3);
		assertEquals("维权指南", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("警惕网购低价奶粉", ((TextView) articles(asso, 0).getChildAt(0)
				.findViewById(R.id.tv_title)).getText().toString());

		tabs.getChildAt(1).performClick();
		ListView list = articles(asso, 1);
		// Item 1 on the second tab starts the detail with id 104 and the article title as extras;
		// the detail screen is then built from that intent.
		shadowOf(list).performItemClick(1);
		Intent intent = nextIntent(asso);
		assertEquals("104", intent.getStringExtra("id"));
		assertEquals("如何提交一次有效投诉", intent.getStringExtra("title"));
		XiaoxieDetailActivity detail = Robolectric.buildActivity(XiaoxieDetailActivity.class, intent).setup().get();
		waitUntil(() -> detail.findTextView(R.id.tv_time).getText().toString().equals("2016-06-18 16:45"));
		assertEquals("如何提交一次有效投诉", detail.findTextView(R.id.tv_title).getText().toString());
		assertTrue(detail.findTextView(R.id.tv_content).getText().toString().startsWith("投诉时请写清商品名称"));
	}

	/**
	 * Relies on getItem returning the fragment already shown for that tab, since its view is used
	 * at once; then waits for the page to show two rows.
	 */
	private static ListView articles(XiaoxieActivity a, int tab) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.tag_page_viewpager);
		ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView()
				.findViewById(R.id.listview);
		waitUntil(() -> list.getChildCount() == 2);
		return list;
	}

	/**
	 * Depth-first search for a TextView with exactly this text. A match counts only if isShown is
	 * true for it, and a hidden match does not stop the search of the remaining views.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.isShown();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
