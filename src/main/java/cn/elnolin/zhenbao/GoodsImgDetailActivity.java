/*
 * Pages through the images of a serialized UploadDatas passed as "data". A counter such as "2/5"
 * shows in the title's left button, and the current image's remark shows below the pager. All
 * setup happens in initView; initData and processClick are empty.
 */
package cn.elnolin.zhenbao;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.norvemex.purchase.adapter.ViewPagerAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.UploadDatas;
import cn.norvemex.purchase.domain.UploadImgData;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;

import java.util.ArrayList;

public class GoodsImgDetailActivity extends BaseActivity {
	private ViewPager view_pager;
	private UploadDatas data;
	private int size;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_goodsdetail_img);
		initTitleBar("图片", Constant.DEFAULT_LEFT_BACK, null);
		data = (UploadDatas)getIntent().getSerializableExtra("data");
		// The list must hold at least one image, since the first item's remark is read before
		// paging starts.
		size = data.getPro().size();
		bt_title_left.setText("1/"+size);
		bt_title_left.setTextSize(13);
		bt_title_left.setTextColor(Color.parseColor("#999999"));
		setText(R.id.tv_desc,data.getPro().get(0).getRemarks(),"暂无描述~");
		
		view_pager = (ViewPager)findViewById(R.id.view_pager);
		ArrayList<View> views = new ArrayList<View>();
		ImageView iv;
		for (UploadImgData img : data.getPro()) {
			iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			showImage(img.getImg(), iv, ImageUtils.imgOptionsBig);
			views.add(iv);
		}
		
		view_pager.setAdapter(new ViewPagerAdapter(views));
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position is zero-based, so the third page of five shows "3/5".
				bt_title_left.setText((position+1)+"/"+size);
				setText(R.id.tv_desc,data.getPro().get(position).getRemarks(),"暂无描述~");
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Set after the listener is attached, so a non-zero "pos" updates the counter and remark.
		// With pos 0 no page change fires, and the initial "1/size" text stays.
		view_pager.setCurrentItem(getIntentExtra("pos",0));
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void processClick(View v) {
		
	}

}
