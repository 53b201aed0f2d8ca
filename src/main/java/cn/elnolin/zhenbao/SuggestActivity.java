/*
 * Sends the typed feedback, together with the member id, to "User/suggest" when the title bar's
 * right button is pressed, then thanks the user and closes on success. initTitleBar routes that
 * button to processClick under the id bt_title_right. Failures keep the default toast from
 * BaseActivity.
 */
package cn.elnolin.zhenbao;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.utils.Constant;

/**
 * 意见反馈
 */
public class SuggestActivity extends BaseActivity {

	private EditText et_content;
	private final int REQUEST_SUGGEST = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_suggest);
		initTitleBar("意见反馈", Constant.DEFAULT_LEFT_BACK, "提交");
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_right:
			requestSuggest();
			break;
		}
	}

	private void requestSuggest() {
		String content = et_content.getText().toString().trim();
		// Empty input stops here, before the spinner is shown.
		if (TextUtils.isEmpty(content)) {
			showToast("请输入您的意见");
			return;
		}
		showProgressBar(null);
		JsonElementRequest<DefaultMamahaoServerError> req = new JsonElementRequest<DefaultMamahaoServerError>(context, "User/suggest", this);
		req.setParam("uid", MyApplication.getInstance().getMemberId());
		req.setParam("content", content);
		// Unlike the two-argument addRequestQueue, this passes a builder with
		// handleSimpleRes(true) set before the tag is built.
		addRequestQueue(req, REQUEST_SUGGEST, new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_SUGGEST:
			showToast("提交成功，感谢您的反馈");
			finish();
			break;
		}
	}
}
