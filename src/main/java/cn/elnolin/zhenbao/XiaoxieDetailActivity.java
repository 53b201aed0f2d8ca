/*
 * Shows one article. The "title" extra names the screen, and the "id" extra is sent to
 * "User/assoDetail". The reply is parsed into XiaoxieData and written into the title, time and
 * content views, with the time text produced by CommonUtils.stampToDate.
 */
package cn.elnolin.zhenbao;

import android.support.v4.util.ArrayMap;
import android.view.View;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.Constant;

public class XiaoxieDetailActivity extends BaseActivity {

    /**
     * Request id checked in onResponseSuccess; this screen sends only this one request.
     */
    private final int REQUEST_GOODS_DATAS = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wenzhang_detail);

        // The title bar uses the passed title right away, before the detail reply arrives.
        initTitleBar(getIntentExtra("title"), Constant.DEFAULT_LEFT_BACK, null);

    }

    @Override
    protected void initData() {

        requestGoodsDatas();
    }

    private void requestGoodsDatas() {
        showProgressBar(null);

        ArrayMap<String, String> param = new ArrayMap<String, String>();
        // The article id from the intent is the only request parameter.
        param.put("id",getIntentExtra("id"));
        // BeanRequest is given XiaoxieData.class as the type its reply is turned into.
        BeanRequest<XiaoxieData, DefaultMamahaoServerError> req=new BeanRequest<>(context, param, "User/assoDetail", this,XiaoxieData.class);

        addRequestQueue(req, REQUEST_GOODS_DATAS);

    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    protected void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        switch (tag.getReqId()) {
            case REQUEST_GOODS_DATAS:

                // The cast relies on this request id always carrying a XiaoxieData reply.
                setText(R.id.tv_title,((XiaoxieData)data).getTitle());
                // inputtime is kept as a string; its display format is decided by stampToDate.
                setText(R.id.tv_time, CommonUtils.stampToDate(((XiaoxieData)data).getInputtime()));
                setText(R.id.tv_content,((XiaoxieData)data).getContent());

                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError errorEntity, AbstractRequest.MamaHaoError error) {
        super.onResponseFailure(tag, errorEntity, error);
    }


    /**
     * Holds the detail reply's title, content and input time, exposed only through plain getters
     * and setters.
     */
    public class XiaoxieData{

        private String title;
        private String content;
        private String inputtime;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getInputtime() {
            return inputtime;
        }

        public void setInputtime(String inputtime) {
            this.inputtime = inputtime;
        }
    }
}
