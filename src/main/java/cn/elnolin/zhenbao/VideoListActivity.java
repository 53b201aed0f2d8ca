/*
 * Lists the videos in the UploadDatas passed as the "data" extra. Each getMp4 item becomes a row
 * with its title and a small image, and tapping a row opens VideoDescActivity with that item. The
 * screen reuses the activity_message layout for its list view.
 */
package cn.elnolin.zhenbao;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.UploadDatas;
import cn.norvemex.purchase.domain.UploadVideoData;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;

import java.util.List;

public class VideoListActivity extends BaseActivity {

    /**
     * The same list backs the adapter and the click handler, so a row position indexes both.
     */
    private List<UploadVideoData> mp4;
    @Override
    protected void initView() {

        setContentView(R.layout.activity_message);

        initTitleBar("视频列表", Constant.DEFAULT_LEFT_BACK, null);

    }

    @Override
    protected void initData() {

        mp4=((UploadDatas)getIntent().getSerializableExtra("data")).getMp4();
        ListView listView=(ListView)findViewById(R.id.listview);
        listView.setAdapter(new CommonAdapter<UploadVideoData>(
                context, mp4, R.layout.item_video) {

            @Override
            public void convert(BaseViewHolder holder, UploadVideoData itemData, int pos, ViewGroup parent) {
                holder.setText(R.id.tv_name, itemData.getTitle());
                holder.setImageByUrl(R.id.iv_img, itemData.getUrl(), ImageUtils.imgOptionsSmall);
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // No header views are added, so pos maps directly to mp4's index; the item travels
                // as a Serializable extra.
                startActivity(new Intent(context,VideoDescActivity.class).putExtra("data",mp4.get(pos)));
            }
        });
    }

    @Override
    protected void processClick(View v) {

    }

}
