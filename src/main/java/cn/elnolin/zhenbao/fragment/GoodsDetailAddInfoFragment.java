/*
 * Shows a goods item's purchase time, purchase place and remarks from the shared detail data,
 * filling three text views when the tab is first shown.
 */
package cn.elnolin.zhenbao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.elnolin.zhenbao.R;

/**
 * 商品详情补充信息
 */

public class GoodsDetailAddInfoFragment extends GoodsDetailBaseFragment {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_goodsdetail_addinfo, container, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();

        refreshDatas();
    }

    /**
     * Does nothing while data is null, so setDatas must run before the first showing; a later
     * setDatas call does not refill this tab by itself.
     */
    public void refreshDatas(){
        if (data != null) {
            baseActivity.setText(R.id.tv_buytime, data.getBuytime());
            baseActivity.setText(R.id.tv_buyaddr, data.getBuyaddr());
            baseActivity.setText(R.id.tv_remarks, data.getRemarks());
        }
    }

}
