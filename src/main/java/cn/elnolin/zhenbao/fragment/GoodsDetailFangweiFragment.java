/*
 * Shows a goods item's category sentence and its code in two text views, filled from the shared
 * detail data when the tab is first shown.
 */
package cn.elnolin.zhenbao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.elnolin.zhenbao.R;

/**
 * 商品详情防伪信息
 */

public class GoodsDetailFangweiFragment extends GoodsDetailBaseFragment {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_goodsdetail_fangwei, container, false);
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

    public void refreshDatas(){
        if (data != null) {
            // The category is wrapped in a fixed sentence, so a category of A reads 经检查此商品属于A类，;
            // tv_net then gets the item code.
            baseActivity.setText(R.id.tv_cate, "经检查此商品属于" + data.getCate() + "类，");
            baseActivity.setText(R.id.tv_net, data.getCode());
        }
    }
}
