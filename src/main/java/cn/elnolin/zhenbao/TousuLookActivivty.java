/*
 * Shows one submitted complaint, read-only. On start it requests the complaint's details using the
 * current member id and the complaint id from the intent, and the reply fills the text views. The
 * only interaction is expanding or collapsing the agreement text.
 */
package cn.elnolin.zhenbao;

import android.support.v4.util.ArrayMap;
import android.view.View;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.domain.TousuData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;

public class TousuLookActivivty extends BaseActivity {

	/**
	 * Starts collapsed at four lines, and each tap on view_agreement flips it. The first tap
	 * therefore expands the text to twenty lines with the up icon.
	 */
	private boolean isShowAgree = true;
	private final int REQUEST_GOODS_DATAS = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_tousu_look);
		initTitleBar("投诉详情", Constant.DEFAULT_LEFT_BACK, null);
		findViewById(R.id.view_agreement).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		requestGoodsDatas();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.view_agreement:
			isShowAgree = !isShowAgree;
			if (isShowAgree) {
				findTextView(R.id.tv_xieyi).setMaxLines(4);
				findImageView(R.id.iv_agree).setImageResource(R.drawable.dow);
			} else {
				findTextView(R.id.tv_xieyi).setMaxLines(20);
				findImageView(R.id.iv_agree).setImageResource(R.drawable.up);
			}
			break;
		}
	}

	private void requestGoodsDatas() {
		showProgressBar(null);
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("uid", MyApplication.getInstance().getMemberId());
		map.put("id", getIntentExtra("id"));
		BeanRequest<TousuData, DefaultMamahaoServerError> req = new BeanRequest<TousuData, DefaultMamahaoServerError>(context, map, "User/comDetails", this,
				TousuData.class);
		 // REQUEST_GOODS_DATAS is the only request sent, so onResponseSuccess has a single case.
		 addRequestQueue(req, REQUEST_GOODS_DATAS);
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_GOODS_DATAS:
			// Each field goes to the view of the same name, except the remark view, which shows
			// getComment.
			TousuData d = (TousuData) data;
			setText(R.id.tv_pname, d.getPname());
			setText(R.id.tv_comto,d.getComto());
			setText(R.id.tv_buytime,d.getBuytime());
			setText(R.id.tv_name,d.getName());
			setText(R.id.tv_tel, d.getTel());
			setText(R.id.tv_provinces, d.getProvinces());
			setText(R.id.tv_address, d.getAddress());
			setText(R.id.tv_remark, d.getComment());
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		// Failure handling is left entirely to BaseActivity.
		super.onResponseFailure(tag, error, clientError);
	}

}
