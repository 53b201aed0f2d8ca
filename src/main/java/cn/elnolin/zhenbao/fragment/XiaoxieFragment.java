/*
 * Lists titled entries fetched from User/assoList for an id given through setId, loaded when the
 * tab is first shown or again through refreshDatas. Each row shows a title and opens
 * XiaoxieDetailActivity with that entry's id and title. A null or empty list, or a failed request,
 * shows a blank page.
 */
package cn.elnolin.zhenbao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseFragment;
import cn.norvemex.purchase.domain.IdTitle;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.elnolin.zhenbao.R;
import cn.elnolin.zhenbao.XiaoxieDetailActivity;

import java.util.List;

/**
 * 消协信息
 */

public class XiaoxieFragment extends BaseFragment {

    /**
     * Sent as the request's id parameter; it stays null until setId runs.
     */
    private String id;

    private final int REQUEST_GOODS_DATAS = 0;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_xiaoxie, container, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();

        requestGoodsDatas();
    }

    /**
     * Public so that code outside this class can reload the list with the current id.
     */
    public void refreshDatas(){
        requestGoodsDatas();
    }

    /**
     * Only stores the id. It must be set before the first showing, because the request reads it
     * then; a later change takes effect only after refreshDatas.
     */
    public void setId(String id){
        this.id=id;
    }

    private void requestGoodsDatas(){
        baseActivity.showProgressBar(this);
        ArrayMap<String, String> map = new ArrayMap<>();
        // The id is read when the request is built, so the latest setId value is the one sent.
        map.put("id", id);

        PureListRequest<IdTitle, DefaultMamahaoServerError> req =
                new PureListRequest<>(context, map, "User/assoList", this, IdTitle.class);
        baseActivity.addRequestQueue(req, REQUEST_GOODS_DATAS);
    }

    @Override
    protected void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);

        switch (tag.getReqId()){
            case REQUEST_GOODS_DATAS:
                // The reply is cast to List<IdTitle>; a null reply and an empty list both lead to
                // the blank page.
                if (data != null && ((List<IdTitle>)data).size() > 0){
                    ListView listview = findView(R.id.listview);
                    listview.setAdapter(new CommonAdapter<IdTitle>(baseActivity, (List<IdTitle>)data, R.layout.item_xiaoxie) {
                        @Override
                        public void convert(BaseViewHolder holder, IdTitle itemData, int position, ViewGroup parent) {
                            holder.setText(R.id.tv_title, itemData.getTitle());
                        }
                    });

                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Inside this method, id is the click's long parameter and not the
                            // field; the entry's own id and title come from the same list the
                            // adapter shows, indexed by position.
                            startActivity(new Intent(context, XiaoxieDetailActivity.class)
                                    .putExtra("id", ((List<IdTitle>)data).get(position).getId())
                                    .putExtra("title", ((List<IdTitle>)data).get(position).getTitle()));
                        }
                    });

                }else{
                    baseActivity.showBlankPage(this, R.drawable.img_error_page_orders, "暂无内容~", null, -1);
                }

                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
        super.onResponseFailure(tag, error, clientError);
        // A failure shows the same blank page and text as an empty list.
        baseActivity.showBlankPage(this, R.drawable.img_error_page_orders, "暂无内容~", null, -1);
    }

    @Override
    protected void processClick(View v) {

    }
}
