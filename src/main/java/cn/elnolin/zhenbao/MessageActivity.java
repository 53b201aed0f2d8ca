/*
 * Shows the signed-in member's messages in a list fetched from the "User/myMessage" endpoint.
 * initData calls requestMessages, which shows a progress bar and queues a list request with this
 * activity as its listener. The answer comes back through onResponseSuccess or onResponseFailure.
 * A non-empty list is bound to the ListView, and any other outcome shows the same empty-state
 * page.
 */
package cn.elnolin.zhenbao;

import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.domain.MessageData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;

import java.util.List;

public class MessageActivity extends BaseActivity {
	/**
	 * Request id given to addRequestQueue; neither callback checks it, since this screen issues
	 * only this one request.
	 */
	private final int REQUEST_MESSAGES=0;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_message);
		initTitleBar("我的消息", Constant.DEFAULT_LEFT_BACK, null);
		
	}

	@Override
	protected void initData() {
		requestMessages();
	}

	@Override
	protected void processClick(View v) {
		
	}

	
	private void requestMessages() {
		showProgressBar(null);
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("uid", MyApplication.getInstance().getMemberId());
		// The member id goes in as "uid", and MessageData.class is passed as the element type of
		// the returned list.
		PureListRequest<MessageData,DefaultMamahaoServerError> req=new PureListRequest<MessageData,DefaultMamahaoServerError>(context, map, "User/myMessage", this, MessageData.class);
		addRequestQueue(req,REQUEST_MESSAGES);

	}
	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		// A null or empty result falls to the same blank page that a failed request shows, so "no
		// messages" and "request failed" look identical.
		if(data!=null&&((List<MessageData>)data).size()>0){
			ListView listview=(ListView) findViewById(R.id.listview);
			// Each row puts the message info in tv_title and its addtime in tv_time.
			listview.setAdapter(new CommonAdapter<MessageData>(context, (List<MessageData>)data, R.layout.item_message) {
				@Override
				public void convert(BaseViewHolder holder, MessageData itemData, int position,ViewGroup parent) {
					holder.setText(R.id.tv_title, itemData.getInfo());
					holder.setText(R.id.tv_time, itemData.getAddtime());
				}
			});
		}else{
			showBlankPage(null, R.drawable.img_error_page_orders, "暂时没有消息哟~", null, -1);
		}
	}
	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error,AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		showBlankPage(null, R.drawable.img_error_page_orders, "暂时没有消息哟~", null, -1);
	}
}
