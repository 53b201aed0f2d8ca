/*
 * Shows an identification result in four tabs, each a GoodsDetailBaseFragment that receives the
 * same GoodsDeatilData through setDatas. initData builds the fragments and the pager. If the
 * intent carries a serialized "data" extra, it fills the fragments from that. Otherwise it
 * requests "User/proDetails" with the "id" extra, and onResponseSuccess fills the fragments when
 * the reply arrives.
 */
package cn.elnolin.zhenbao;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.norvemex.purchase.adapter.PageVPAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.GoodsDeatilData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.widget.pagerindicator.TabPageIndicator;
import cn.elnolin.zhenbao.fragment.GoodsDetailAddInfoFragment;
import cn.elnolin.zhenbao.fragment.GoodsDetailBaseFragment;
import cn.elnolin.zhenbao.fragment.GoodsDetailFangweiFragment;
import cn.elnolin.zhenbao.fragment.GoodsDetailImgsFragment;
import cn.elnolin.zhenbao.fragment.GoodsDetailProductFragment;

/**
 * 辨识结果
 */
public class GoodsDetailActivity extends BaseActivity {

	private final int REQUEST_GOODS_DATAS = 0;
	private ViewPager pager;
	private GoodsDetailBaseFragment[] fargments;
	
	@Override
	protected void initView() {
		setContentView(R.layout.my_order_activity);
		initTitleBar("辨识结果", Constant.DEFAULT_LEFT_BACK, null);
	}

	@Override
	protected void initData() {
		// Titles pair with fragments by index, so both arrays must keep the same length and order;
		// for example, "相关照片" labels GoodsDetailImgsFragment.
		String[] title = new String[]{"产品信息","其他辨识","相关照片","补充信息"};
		fargments = new GoodsDetailBaseFragment[]{
				new GoodsDetailProductFragment(),
				new GoodsDetailFangweiFragment(),
				new GoodsDetailImgsFragment(),
				new GoodsDetailAddInfoFragment()
		};
		
		TabPageIndicator pageIndicator = (TabPageIndicator)findViewById(R.id.tab_page_indicator);
		pager = (ViewPager)findViewById(R.id.tag_page_viewpager);
		pager.setAdapter(new PageVPAdapter(getSupportFragmentManager(),title,fargments));
		pageIndicator.setViewPager(pager);
		
		// Data already in the intent skips the network call entirely.
		GoodsDeatilData data = (GoodsDeatilData)getIntent().getSerializableExtra("data");
		if(data != null){
			for (GoodsDetailBaseFragment fragment : fargments) {
				fragment.setDatas(data);
			}
		}else{
			requestGoodsDatas();
		}
	}

	@Override
	protected void processClick(View v) {
	}
	
	private void requestGoodsDatas() {
		showProgressBar(null);

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// The "id" extra is the only request parameter.
		params.put("id", getIntentExtra("id"));

		/*** 商品详情 ***/
		BeanRequest<GoodsDeatilData, DefaultMamahaoServerError> req = new BeanRequest<GoodsDeatilData, DefaultMamahaoServerError>(
				context, params, "User/proDetails", this,GoodsDeatilData.class);
		addRequestQueue(req, REQUEST_GOODS_DATAS);
	}
	
	@Override
	protected void onResponseSuccess(ReqTag tag, Object obj) {
		super.onResponseSuccess(tag, obj);
		switch (tag.getReqId()) {
		case REQUEST_GOODS_DATAS:
			// The fragments exist here because initData builds them before the request is queued.
			for (GoodsDetailBaseFragment fragment : fargments) {
				fragment.setDatas((GoodsDeatilData)obj);
			}
			break;
		}
	}
	
	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError errorCode,
			AbstractRequest.MamaHaoError error) {
		// A failure goes only to the base handling, and the fragments stay without data.
		super.onResponseFailure(tag, errorCode, error);
	}
}
