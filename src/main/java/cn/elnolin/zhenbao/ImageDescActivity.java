/*
 * Shows one image from the "url" extra, together with the purchase time, purchase place and
 * remarks from the serialized GoodsDeatilData passed as "data". All work happens in initView.
 */
package cn.elnolin.zhenbao;

import android.view.View;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.GoodsDeatilData;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;

public class ImageDescActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_img_desc);
		initTitleBar("图片详情", Constant.DEFAULT_LEFT_BACK, null);
		// The "data" extra must be present, because its getters are read directly.
		GoodsDeatilData data = (GoodsDeatilData)getIntent().getSerializableExtra("data");
		setText(R.id.tv_buytime,data.getBuytime());
		setText(R.id.tv_buyaddr,data.getBuyaddr());
		setText(R.id.tv_remarks,data.getRemarks());
		showImage(getIntentExtra("url"), findImageView(R.id.iv_img), ImageUtils.imgOptionsMiddle);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void processClick(View v) {
		
	}

}
