/*
 * Builds one guide page for each TEXTS entry, coloured by the COLORS entry at the same index, and
 * shows the pages in a ViewPager. The start button on the last page opens the camera screen and
 * closes the guide, so back does not return to it.
 */
package cn.elnolin.zhenbao;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.norvemex.purchase.adapter.ViewPagerAdapter;
import cn.norvemex.purchase.base.BaseActivity;

import com.example.camerajp.ui.camera.activity.CamreaActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页，最后一页的按钮进入相机界面。
 */
public class UserGuide extends BaseActivity {

	private static final String[] TEXTS = { "拍照识别，辨别商品真伪", "扫描商品码，一键查询商品信息", "上传图片和视频，记录您的每一次辨识" };
	/**
	 * Read with the same index as TEXTS, so it needs at least as many entries.
	 */
	private static final int[] COLORS = { 0xFF2E9BD6, 0xFF3CB371, 0xFFF5A623 };

	private ViewPager vp_guide;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_user_guide);
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
	}

	@Override
	protected void initData() {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < TEXTS.length; i++) {
			// Inflated with the pager as parent to get its layout params but not attached, because
			// ViewPagerAdapter adds each page to the pager itself.
			View page = getLayoutInflater().inflate(R.layout.item_user_guide, vp_guide, false);
			page.setBackgroundColor(COLORS[i]);
			((TextView) page.findViewById(R.id.tv_guide_text)).setText(TEXTS[i]);
			// Only the last page carries the start button.
			if (i == TEXTS.length - 1) {
				View start = page.findViewById(R.id.bt_guide_start);
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(this);
			}
			views.add(page);
		}
		vp_guide.setAdapter(new ViewPagerAdapter(views));
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_guide_start:
			startActivity(new Intent(this, CamreaActivity.class));
			finish();
			break;
		}
	}
}
