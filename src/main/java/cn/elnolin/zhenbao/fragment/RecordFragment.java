/*
 * Lists the member's products from User/myProduct, requested with the member id when the tab is
 * first shown. Each row shows picture, name, spec and maker, plus at most one complaint action:
 * view an existing complaint or file a new one. Tapping a row opens the goods detail screen. An
 * empty list and a failed request both show the same blank page. The static isRefresh flag asks
 * for a reload, which runs on the next onResume.
 */
package cn.elnolin.zhenbao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseFragment;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.domain.Product;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.elnolin.zhenbao.GoodsDetailActivity;
import cn.elnolin.zhenbao.R;
import cn.elnolin.zhenbao.TousuActivivty;
import cn.elnolin.zhenbao.TousuLookActivivty;

import java.util.List;

/**
 * 查询记录
 */

public class RecordFragment extends BaseFragment {

    /**
     * Public and static, so any class can set it; onResume reloads once and clears it, and
     * initData also clears it.
     */
    public static boolean isRefresh;

    /**
     * Request id that is matched against tag.getReqId() in onResponseSuccess; this is the only
     * request the fragment sends.
     */
    private final int REQUEST_GOODS_DATAS = 0;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_xiaoxie, container, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Drops any pending reload left in the static flag.
        isRefresh=false;
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();

        requestGoodsDatas();
    }

    public void refreshDatas(){
        requestGoodsDatas();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared after the request is queued, so each setting causes one reload, and
        // only when the fragment resumes.
        if (isRefresh){
            refreshDatas();
            isRefresh=false;
        }
    }

    private void requestGoodsDatas(){
        baseActivity.showProgressBar(this);
        ArrayMap<String, String> map = new ArrayMap<>();
        // The member id comes from the application singleton, and PureListRequest parses the reply
        // as a list of Product.
        map.put("uid", MyApplication.getInstance().getMemberId());

        PureListRequest<Product, DefaultMamahaoServerError> req =
                new PureListRequest<>(context, map, "User/myProduct", this, Product.class);
        // Queued under REQUEST_GOODS_DATAS, and this fragment is passed as the request's listener,
        // so the reply reaches the handlers below with that id.
        baseActivity.addRequestQueue(req, REQUEST_GOODS_DATAS);
    }

    @Override
    protected void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);

        switch (tag.getReqId()){
            case REQUEST_GOODS_DATAS:
                // The reply is cast to List<Product>; a null reply and an empty list both end in
                // the blank page.
                if (data != null && ((List<Product>)data).size() > 0){
                    ListView listview = findView(R.id.listview);
                    listview.setAdapter(new CommonAdapter<Product>(baseActivity, (List<Product>)data, R.layout.item_record_product) {
                        @Override
                        public void convert(BaseViewHolder holder, Product itemData, int position, ViewGroup parent) {
                            holder.setImageByUrl(R.id.iv_img, itemData.getImg(), ImageUtils.imgOptionsMiddle);
                            holder.setText(R.id.tv_name, itemData.getName());
                            holder.setText(R.id.tv_spec, itemData.getSpec());
                            holder.setText(R.id.tv_factory, itemData.getFactory());

                            // Each branch sets the visibility of both views. For example, cid
                            // empty and iscom "2" shows only tv_tousu, cid empty and iscom "1"
                            // hides both, and any non-empty cid shows only tv_look_tousu.
                            TextView tv_look_tousu = holder.getView(R.id.tv_look_tousu);
                            TextView tv_tousu = holder.getView(R.id.tv_tousu);
                            // 有投诉号
                            if (!TextUtils.isEmpty(itemData.getCid())){
                                tv_look_tousu.setVisibility(View.VISIBLE);
                                tv_tousu.setVisibility(View.GONE);
                                // Registers the view with the adapter so that taps reach
                                // processClick below with this row's item.
                                addClickListener(tv_look_tousu, position);
                            }else{
                                tv_look_tousu.setVisibility(View.GONE);
                                if ("2".equals(itemData.getIscom())) {
                                    tv_tousu.setVisibility(View.VISIBLE);
                                    addClickListener(tv_tousu, position);
                                }else{
                                    tv_tousu.setVisibility(View.GONE);
                                }
                            }

                        }

                        @Override
                        public void processClick(int viewId, Product itemData) {
                            super.processClick(viewId, itemData);

                            // Each case rechecks the condition that made its view visible before
                            // starting an activity.
                            switch (viewId){
                                case R.id.tv_look_tousu:
                                    if (!TextUtils.isEmpty(itemData.getCid())) {
                                        // Opens the existing complaint by its cid.
                                        RecordFragment.this.startActivity(new Intent(RecordFragment.this.context, TousuLookActivivty.class)
                                                .putExtra("id", itemData.getCid()));
                                    }
                                    break;
                                case R.id.tv_tousu:
                                    if (TextUtils.isEmpty(itemData.getCid()) && "2".equals(itemData.getIscom())) {
                                        // A new complaint carries the product's id and name.
                                        RecordFragment.this.startActivity(new Intent(RecordFragment.this.context, TousuActivivty.class)
                                                .putExtra("id", itemData.getId())
                                                .putExtra("pname", itemData.getName()));
                                    }
                                    break;
                            }
                        }
                    });

                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Reads the same list the adapter shows, so position maps straight to
                            // a Product; the detail screen receives only its id.
                            startActivity(new Intent(context, GoodsDetailActivity.class).putExtra("id", ((List<Product>)data).get(position).getId()));
                        }
                    });


                }else{
                    baseActivity.showBlankPage(this, R.drawable.img_error_page_orders, "暂无商品~", null, -1);
                }

                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
        super.onResponseFailure(tag, error, clientError);
        // A failure shows the same blank page and text as an empty list.
        baseActivity.showBlankPage(this, R.drawable.img_error_page_orders, "暂无商品~", null, -1);
    }

    @Override
    protected void processClick(View v) {

    }
}
