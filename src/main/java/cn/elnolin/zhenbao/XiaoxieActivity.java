/*
 * Fetches a list of id/title pairs with a GET request and builds one tab per entry. Each tab pairs
 * a XiaoxieFragment given that entry's id with the title as its label. The tabs are shown in a
 * ViewPager linked to a TabPageIndicator. Nothing is built until the reply arrives, and a null or
 * empty list leaves the screen without pages.
 */
package cn.elnolin.zhenbao;

import android.support.v4.view.ViewPager;
import android.view.View;

import cn.norvemex.purchase.adapter.PageVPAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.IdTitle;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.widget.pagerindicator.TabPageIndicator;
import cn.elnolin.zhenbao.fragment.XiaoxieFragment;

import com.android.volley.Request;

import java.util.List;

public class XiaoxieActivity extends BaseActivity {

    private ViewPager pager;
    /**
     * One fragment per returned entry, kept in the same order as the titles array.
     */
    private XiaoxieFragment[] fargments;
    private final int REQUEST_GOODS_DATAS = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.my_order_activity);

        initTitleBar("消费者协会", Constant.DEFAULT_LEFT_BACK, null);

    }

    @Override
    protected void initData() {

        requestGoodsDatas();
    }

    private void requestGoodsDatas() {
        showProgressBar(null);

        // Unlike the relative paths used by the other requests, this one passes the full URL with
        // Request.Method.GET and parses each list element as IdTitle.
        PureListRequest<IdTitle, DefaultMamahaoServerError> req=new PureListRequest(context, Request.Method.GET, Constant.URL_BASE + "User/association/action/android/", this,IdTitle.class);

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
                // A null or empty list returns before the pager is touched, so no adapter is set.
                if(data==null||((List<IdTitle>)data).size()<=0){
                    return;
                }

                int len=((List<IdTitle>)data).size();
                String[] titles=new String[len];
                fargments=new XiaoxieFragment[len];

                // Index i pairs entry i's id with fragment i and entry i's title with tab i; for
                // example, three entries give fragments 0 to 2 and titles 0 to 2.
                for (int i = 0; i <len; i++) {
                    fargments[i]=new XiaoxieFragment();
                    fargments[i].setId(((List<IdTitle>)data).get(i).getId());
                    titles[i]= ((List<IdTitle>)data).get(i).getTitle();
                }

                TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
                pager = (ViewPager) findViewById(R.id.tag_page_viewpager);
                pager.setAdapter(new PageVPAdapter(getSupportFragmentManager(), titles, fargments));
                tabPageIndicator.setViewPager(pager);
                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError errorEntity, AbstractRequest.MamaHaoError error) {
        super.onResponseFailure(tag, errorEntity, error);
    }

}
