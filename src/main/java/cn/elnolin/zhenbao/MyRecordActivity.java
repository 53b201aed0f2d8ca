/*
 * Two-tab records screen: recognition records and upload records, each held in its own fragment
 * inside a ViewPager with a tab indicator. initData builds the title and fragment arrays in
 * matching order, gives both to PageVPAdapter, and then attaches the indicator.
 */
package cn.elnolin.zhenbao;

import android.support.v4.view.ViewPager;
import android.view.View;

import cn.norvemex.purchase.adapter.PageVPAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.BaseFragment;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.widget.pagerindicator.TabPageIndicator;
import cn.elnolin.zhenbao.fragment.RecordFragment;
import cn.elnolin.zhenbao.fragment.UploadFragment;

public class MyRecordActivity extends BaseActivity {
	private ViewPager pager;
	private BaseFragment[] fargments;

	@Override
	protected void initView() {
		setContentView(R.layout.my_order_activity);
		initTitleBar("我的记录", Constant.DEFAULT_LEFT_BACK, null);
	}

	@Override
	protected void initData() {
		String[] titles = new String[] { "识别记录", "上传记录" };
		// Must stay index-aligned with titles: index 0 is RecordFragment under "识别记录", and index 1
		// is UploadFragment under "上传记录".
		fargments = new BaseFragment[] { new RecordFragment(),
				new UploadFragment() };

		TabPageIndicator tpi = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
		pager = (ViewPager) findViewById(R.id.tag_page_viewpager);
		pager.setAdapter(new PageVPAdapter(getSupportFragmentManager(), titles,
				fargments));
		// The indicator is bound only after the pager has its adapter.
		tpi.setViewPager(pager);
	}

	@Override
	protected void processClick(View v) {
		
	}
}
