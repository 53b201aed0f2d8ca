/*
 * Drives the complaint flow end to end against the stub server. A record seeded in the server
 * model is opened from the records screen. The complaint form is then submitted again and again,
 * so that each required field is refused by toast in the order the form checks them. The filed
 * complaint, the record's link to it and the user's message are then read back from the model. The
 * other tests cover a load the server refuses and the read-only complaint view. Seeding happens
 * under the model's lock, since the server's threads use the same model while the app runs.
 */
package cn.elnolin.zhenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.norvemex.purchase.domain.LoginData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Model;

public class ComplaintTest extends AppTest {

	/**
	 * Each submit call clicks the title button and expects exactly the next refusal. The agreement
	 * starts accepted, so the first click on tv_agree turns it off to bring up its refusal, and
	 * the second turns it back on.
	 */
	@Test
	public void complaintRefusesEachMissingFieldInOrderThenIsFiled() {
		LoginData user = logIn();
		Model.Record r = new Model.Record();
		r.id = "t5r9";
		r.uid = user.getUid();
		r.productId = "3";
		synchronized (server.model()) {
			server.model().records().add(r);
		}
		ActivityController<MyRecordActivity> records = Robolectric.buildActivity(MyRecordActivity.class).setup();
		// rows waits for the single seeded record to appear, then the complaint action in that row
		// is clicked.
		RecordsTest.rows(records.get(), 0, 1).getChildAt(0).findViewById(R.id.tv_tousu).performClick();
		TousuActivivty t = follow(records.get());
		// Pausing here lets the resume at the end run the screen's resume handling again, after
		// which the row is expected to show the view-complaint link.
		records.pause();
		ListView targets = (ListView) t.findViewById(R.id.listview);
		// The target list gets its adapter only once the form's load has come back, and the
		// product name is checked after that.
		waitUntil(() -> targets.getAdapter() != null);
		assertEquals("天然矿泉水", text(t, R.id.tv_pname));

		t.findViewById(R.id.tv_agree).performClick();
		submit(t, "请您先阅读并同意投诉协议");
		t.findViewById(R.id.tv_agree).performClick();
		submit(t, "请选择投诉至");
		t.findViewById(R.id.tv_comto).performClick();
		// Item 1 of the target list shows as 销售商家, and the filed complaint stores it as 202.
		shadowOf(targets).performItemClick(1);
		assertEquals("销售商家", text(t, R.id.tv_comto));
		submit(t, "请选择投诉分类");
		t.findViewById(R.id.tv_tousufenlei).performClick();
		shadowOf((ListView) t.findViewById(R.id.listview_tousufenlei)).performItemClick(3);
		assertEquals("虚假宣传", text(t, R.id.tv_tousufenlei));
		submit(t, "请选择购买时间");
		// Confirming the date dialog with its positive button takes the default date and time.
		// Idling the looper lets the text update run before the field is read as yyyy-MM-dd HH:mm.
		t.findViewById(R.id.iv_time).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String time = text(t, R.id.tv_buytime);
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The name field is emptied so that the name check is what refuses this submit.
		t.findTextView(R.id.tv_name).setText("");
		submit(t, "请输入您的姓名");
		t.findTextView(R.id.tv_name).setText("张三");
		submit(t, "请选择省市区");
		t.findViewById(R.id.tv_provinces).performClick();
		// Confirming the region dialog without moving it takes its first entries, joined with >
		// into 北京市>北京市>东城区.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
		assertEquals("北京市>北京市>东城区", text(t, R.id.tv_provinces));
		submit(t, "请输入你的详细街道名称");
		// The record still has no complaint id, so none of the refused submits filed anything.
		assertNull(r.cid);

		t.findTextView(R.id.tv_address).setText("人民路1号");
		t.findViewById(R.id.bt_title_right).performClick();
		// A successful filing finishes the screen, and the view_ok panel is expected to be visible
		// by then.
		waitUntil(t::isFinishing);
		assertEquals(View.VISIBLE, t.findViewById(R.id.view_ok).getVisibility());
		Model.Complaint c = null;
		// Keeps the last complaint in the model whose pid is the record id; the record's cid must
		// point at that one.
		for (Model.Complaint x : server.model().complaints()) {
			c = r.id.equals(x.pid) ? x : c;
		}
		assertEquals(c.id, r.cid);
		// The stored fields in form order. tel was never typed, so it must come from the logged-in
		// user's phone.
		assertEquals("202|虚假宣传|" + time + "|张三|" + user.getUserphone() + "|北京市>北京市>东城区|人民路1号|天然矿泉水",
				String.join("|", c.comto, c.tousufenlei, c.buytime, c.name, c.tel, c.provinces, c.address, c.pname));
		boolean told = false;
		for (Model.Message m : server.model().messages()) {
			// Some message to this user must name the new complaint's id.
			told |= m.uid.equals(user.getUid()) && m.info.contains(c.id);
		}
		assertTrue(told);

		records.resume();
		ListView list = RecordsTest.rows(records.get(), 0, 1);
		waitUntil(() -> list.getChildAt(0).findViewById(R.id.tv_look_tousu).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aFailedLoadShowsTheServersMessageAndKeepsTheForm() throws Exception {
		// The id none is unknown to the server, so the load fails with the server's text as a
		// toast. After a further 1.5 s and an idle, the screen must still be open and view_ok
		// still hidden.
		logIn();
		TousuActivivty t = Robolectric.buildActivity(TousuActivivty.class, new Intent().putExtra("id", "none")).setup().get();
		waitUntil(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(t.isFinishing());
		assertEquals(View.GONE, t.findViewById(R.id.view_ok).getVisibility());
	}

	@Test
	public void complaintViewShowsTheComplaint() {
		// Seeds a finished complaint and opens the view with its id. comto 203 is expected to show
		// as 消费者协会.
		Model.Complaint c = new Model.Complaint();
		c.id = "t5c9";
		c.uid = logIn().getUid();
		c.pname = "天然矿泉水";
		c.comto = "203";
		c.buytime = "2016-06-01 10:00";
		c.name = "李四";
		c.tel = "13900000000";
		c.provinces = "上海市>上海市>黄浦区";
		c.address = "南京路2号";
		c.remark = "瓶内有杂质";
		synchronized (server.model()) {
			server.model().complaints().add(c);
		}
		TousuLookActivivty look = Robolectric.buildActivity(TousuLookActivivty.class,
				new Intent(RuntimeEnvironment.getApplication(), TousuLookActivivty.class).putExtra("id", "t5c9"))
				.setup().get();
		// The remark is the sign that the load has been applied; the other fields are then
		// compared in pairs by index.
		waitUntil(() -> text(look, R.id.tv_remark).equals("瓶内有杂质"));
		int[] ids = { R.id.tv_pname, R.id.tv_comto, R.id.tv_buytime, R.id.tv_name, R.id.tv_tel, R.id.tv_provinces,
				R.id.tv_address };
		String[] shown = { c.pname, "消费者协会", c.buytime, c.name, c.tel, c.provinces, c.address };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(look, ids[i]));
		}
	}

	/**
	 * A toast left over from an earlier submit with the same text would also pass this check.
	 */
	private static void submit(TousuActivivty t, String refusal) {
		t.findViewById(R.id.bt_title_right).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	private static String text(cn.norvemex.purchase.base.BaseActivity a, int id) {
		return a.findTextView(id).getText().toString();
	}
}
