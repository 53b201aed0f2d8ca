/*
 * Static screen that only sets the activity_shibie_fail layout and a title bar with a back button;
 * it loads no data and handles no clicks.
 */
package cn.elnolin.zhenbao;

import android.view.View;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.utils.Constant;

public class ShibieFailActivity extends BaseActivity{
	 @Override
		protected void initView() {
			setContentView(R.layout.activity_shibie_fail);
			initTitleBar("商品信息", Constant.DEFAULT_LEFT_BACK, null);
		}
	@Override
	protected void initData() {
	}

	@Override
	protected void processClick(View v) {
	}
}
