/*
 * Base class for the goods detail tabs that holds the detail record passed in through setDatas,
 * which each tab's refreshDatas then reads.
 */
package cn.elnolin.zhenbao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvemex.purchase.base.BaseFragment;
import cn.norvemex.purchase.domain.GoodsDeatilData;

public class GoodsDetailBaseFragment extends BaseFragment {

    protected GoodsDeatilData data;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void processClick(View v) {

    }

    /**
     * Only stores the record and redraws nothing.
     */
    public void setDatas(GoodsDeatilData data){
        this.data = data;
    }
}
