/*
 * Shows one uploaded video's title, description and image from the UploadVideoData in the "data"
 * extra. Tapping play opens VideoViewDemo with the title and the upload path. Before playing, it
 * checks that the path is non-empty and that the device is connected. On any network type other
 * than WiFi it first asks through a two-button dialog and plays only when the OK button is chosen.
 */
package cn.elnolin.zhenbao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.dialog.YesOrNoDialog;
import cn.norvemex.purchase.dialog.YesOrNoDialogEntity;
import cn.norvemex.purchase.domain.UploadVideoData;
import cn.norvemex.purchase.network.NetworkManager;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;

public class VideoDescActivity extends BaseActivity {

    /**
     * Item passed in by the list screen; initView reads it with no null check, so the extra must
     * be present.
     */
    private UploadVideoData data;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_video_desc);

        initTitleBar("查看视频", Constant.DEFAULT_LEFT_BACK, null);

        data = (UploadVideoData) getIntent().getSerializableExtra("data");

        setText(R.id.tv_title,data.getTitle());
        setText(R.id.tv_desc,data.getDesc());

        // The picture comes from getUrl, while playback uses getUpload.
        showImage(data.getUrl(), findImageView(R.id.iv_img), ImageUtils.imgOptionsBig);

        findViewById(R.id.iv_play).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                if(TextUtils.isEmpty(data.getUpload())){
                    showToast("无效的视频路径");
                    return;
                }
                // Connectivity is checked twice: first by CommonUtils, then by the NetworkManager
                // state's type.
                if(!CommonUtils.isNetWorkConnected(context)){
                    showToast("无网络连接");
                    return;
                }

                NetworkManager.NetworkState networkState=NetworkManager.getInstance().getNetworkState();
                // When getNetworkState returns null, neither branch runs and nothing is played.
                if(networkState!=null){
                    if(networkState.getNetWorkType()== NetworkManager.NetworkState.TYPE_NONE){
                        showToast("无网络连接");
                        return;
                    }
                    if(networkState.getNetWorkType()!= NetworkManager.NetworkState.TYPE_WIFI){
                        new YesOrNoDialog(
                                context,
                                new YesOrNoDialogEntity("您正在使用非WiFi网络，播放将产生流量费用", "取消", "继续播放"),

                                new YesOrNoDialog.OnYesOrNoDialogClickListener() {

                                    @Override
                                    public void onYesOrNoDialogClick(YesOrNoDialog.YesOrNoType yesOrNoType) {
                                        switch (yesOrNoType) {
                                            // Only BtnOk starts playback; any other choice does
                                            // nothing here.
                                            case BtnOk:
                                                startActivity(new Intent(context, VideoViewDemo.class).putExtra("title", data.getTitle()).putExtra("path", data.getUpload()));
                                                break;
                                        }
                                    }
                                }).show();
                    }else{
                        startActivity(new Intent(context, VideoViewDemo.class).putExtra("title", data.getTitle()).putExtra("path", data.getUpload()));
                    }
                }
                break;
        }
    }
}
