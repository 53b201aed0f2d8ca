/*
 * Shows a goods item's pictures in a grid and opens a single picture when one is tapped. On the
 * first showing, refreshDatas reads the shared detail data. A non-empty picture list feeds a grid
 * adapter, and a null or empty list shows a blank page instead.
 */
package cn.elnolin.zhenbao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.domain.ImageData;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.elnolin.zhenbao.ImageDescActivity;
import cn.elnolin.zhenbao.R;

/**
 * 商品图片
 */

public class GoodsDetailImgsFragment extends GoodsDetailBaseFragment {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_goodsdetail_imgs, container, false);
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

    public void refreshDatas() {
        if (data != null) {
            // A null list and an empty list both fall through to the blank page, so the grid is
            // set up only when there is at least one picture.
            if (data.getImgs() != null && data.getImgs().size() > 0) {
                GridView gridview = findView(R.id.gridview);
                gridview.setAdapter(new CommonAdapter<ImageData>(context, data.getImgs(), R.layout.item_img) {
                    @Override
                    public void convert(BaseViewHolder holder, ImageData itemData, int position, ViewGroup parent) {
                        // Each cell loads its picture's upload URL with the medium image options.
                        holder.setImageByUrl(R.id.iv_img, itemData.getUpload(), ImageUtils.imgOptionsMiddle);
                    }
                });

                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the data field when the tap happens and passes both the whole
                        // record and the tapped picture's URL; position indexes the same list the
                        // adapter shows.
                        startActivity(new Intent(context, ImageDescActivity.class).putExtra("data", data).putExtra("url", data.getImgs().get(position).getUpload()));
                    }
                });

            } else {
                baseActivity.showBlankPage(this, R.drawable.img_error_page_orders, "暂无商品图片~", null, -1);
            }

        }
    }
}
