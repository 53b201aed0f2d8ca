/*
 * Shows a goods item's name, code, spec, brand, maker and place of origin, copied from the shared
 * detail data into six text views.
 */
package cn.elnolin.zhenbao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvemex.purchase.domain.GoodsDeatilData;
import cn.elnolin.zhenbao.R;

/**
 * 商品信息
 */

public class GoodsDetailProductFragment extends GoodsDetailBaseFragment {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_goodsdetail_product, container, false);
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
     * Like the other detail tabs, this one fills on its first showing; data set once its view
     * exists fills it at once.
     */
    @Override
    public void setDatas(GoodsDeatilData data) {
        // The record is stored first so that the refresh below reads the new value rather than the
        // old one.
        super.setDatas(data);

        // getView is null until initView has built the layout; in that case the refresh waits for
        // the first showing, which reads the stored record.
        if (getView() != null) {
            refreshDatas();
        }
    }

    public void refreshDatas() {
        // A null record leaves whatever texts are already shown in place.
        if (data != null) {
            baseActivity.setText(R.id.tv_name, data.getName());
            baseActivity.setText(R.id.tv_code, data.getCode());
            baseActivity.setText(R.id.tv_spec, data.getSpec());
            baseActivity.setText(R.id.tv_brand, data.getBrand());
            baseActivity.setText(R.id.tv_factory, data.getFactory());
            baseActivity.setText(R.id.tv_originplace, data.getOriginplace());
        }
    }
}
