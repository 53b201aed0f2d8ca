/*
 * Shows what the member has uploaded as at most two rows, one for pictures and one for videos,
 * fetched from User/getUploadRes with the member id when the tab is first shown. The reply is a
 * single UploadDatas object, and each non-empty list in it yields one row built from that list's
 * first entry. Tapping a row opens the picture screen or the video screen with the whole reply. If
 * neither list has entries, or the request fails, a blank page appears.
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
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.domain.UploadData;
import cn.norvemex.purchase.domain.UploadDatas;
import cn.norvemex.purchase.domain.UploadImgData;
import cn.norvemex.purchase.domain.UploadVideoData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.elnolin.zhenbao.GoodsImgDetailActivity;
import cn.elnolin.zhenbao.R;
import cn.elnolin.zhenbao.VideoListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传的内容
 */

public class UploadFragment extends BaseFragment {

    private final int REQUEST_GOODS_DATAS = 0;

    /**
     * Kept from the last reply so that the row click can pass it on.
     */
    private UploadDatas uploadData;

    /**
     * Rows of the list view; the click listener looks up each row's type here by position.
     */
    private List<UploadData> datas;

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

    public void refreshDatas(){
        requestGoodsDatas();
    }

    private void requestGoodsDatas(){
        baseActivity.showProgressBar(this);
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("uid", MyApplication.getInstance().getMemberId());

        BeanRequest<UploadDatas, DefaultMamahaoServerError> req =
                new BeanRequest<UploadDatas, DefaultMamahaoServerError>(context, map, "User/getUploadRes", this, UploadDatas.class);
        baseActivity.addRequestQueue(req, REQUEST_GOODS_DATAS);
    }

    @Override
    protected void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);

        switch (tag.getReqId()){
            case REQUEST_GOODS_DATAS:
                // BeanRequest parses the reply as one UploadDatas object rather than as a list.
                uploadData = (UploadDatas)data;
                // A null list counts as empty, so pro with three pictures and mp4 null gives
                // hasImg true and hasVideo false, which yields a single picture row.
                boolean hasImg = uploadData.getPro() != null && uploadData.getPro().size() > 0;
                boolean hasVideo = uploadData.getMp4() != null && uploadData.getMp4().size() > 0;

                if (hasImg || hasVideo){
                    datas = new ArrayList<>();
                    // Rows are added pictures first, so with both present the picture row is
                    // position 0 and the video row is position 1. The type is 0 for pictures and 1
                    // for videos.
                    if (hasImg) {
                        // Only the first entry of each list feeds its row.
                        datas.add(new UploadData("图片",  0 , uploadData.getPro().get(0).getImg()));
                    }

                    if (hasVideo) {
                        datas.add(new UploadData("视频",  1 , uploadData.getMp4().get(0).getUrl()));
                    }

                    ListView listview = findView(R.id.listview);
                    listview.setAdapter(new CommonAdapter<UploadData>(baseActivity, datas, R.layout.item_upload) {
                        @Override
                        public void convert(BaseViewHolder holder, UploadData itemData, int position, ViewGroup parent) {
                            holder.setImageByUrl(R.id.iv_img, itemData.getImg(), ImageUtils.imgOptionsMiddle);
                            holder.setText(R.id.tv_name, itemData.getTitle());

                        }
                    });

                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Any type other than 0 goes to the video screen, and both screens
                            // receive the whole reply, not just the tapped row.
                            if (datas.get(position).getType() == 0) {
                                startActivity(new Intent(context, GoodsImgDetailActivity.class).putExtra("data", uploadData));
                            }else{
                                startActivity(new Intent(context, VideoListActivity.class).putExtra("data", uploadData));
                            }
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
        // A failure shows the same blank page and text as an empty reply.
        baseActivity.showBlankPage(this, R.drawable.img_error_page_orders, "暂无内容~", null, -1);
    }

    @Override
    protected void processClick(View v) {

    }
}
