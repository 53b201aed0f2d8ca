/*
 * Lets the user change their display name. The field is filled from the intent, Save is enabled
 * only while the field holds text, and Save sends the trimmed name to the server. On success the
 * name is stored in the application object and in preferences, returned to the caller as the name
 * extra, and CamreaActivity is flagged before the screen closes.
 */
package cn.elnolin.zhenbao;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.SharedPreference;

import com.example.camerajp.ui.camera.activity.CamreaActivity;

/**
 * 修改用户名
 */
public class UpdateNameActivity extends BaseActivity {

	private EditText et_name;
	private final int REQUEST_INFO = 1;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_update_name);
		initTitleBar("用户名", "取消", "保存");
		et_name = (EditText)findViewById(R.id.et_name);
		et_name.setText(getIntentExtra("name"));
		// This first check uses the extra untrimmed. From the first edit on, the watcher judges
		// the trimmed text, so a name made only of spaces disables Save.
		setButtonState(TextUtils.isEmpty(getIntentExtra("name")) ? false : true);
	}

	@Override
	protected void initData() {

		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setButtonState(TextUtils.isEmpty(et_name.getText().toString().trim()) ? false : true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

	}

	/**
	 * Enabled shows dark #333333 text and disabled shows grey #999999. A disabled button delivers
	 * no clicks, so processClick cannot send an empty name.
	 */
	private void setButtonState(boolean isEnabled) {
		if (isEnabled) {
			bt_title_right.setEnabled(true);
			bt_title_right.setTextColor(Color.parseColor("#333333"));
		} else {
			bt_title_right.setEnabled(false);
			bt_title_right.setTextColor(Color.parseColor("#999999"));
		}
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_right:
			requestUpdateName();
			break;
		}
	}

	private void requestUpdateName() {
		showProgressBar(null);
		JsonElementRequest<DefaultMamahaoServerError> req = new JsonElementRequest<DefaultMamahaoServerError>(context, "User/modifyUserProfile", this);
		req.setParam("uid", MyApplication.getInstance().getMemberId());
		req.setParam("username", et_name.getText().toString().trim());
		addRequestQueue(req, REQUEST_INFO, new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_INFO:
			showToast("修改昵称成功！");
			String name = et_name.getText().toString().trim();
			MyApplication.getInstance().setMemberName(name);
			// Saving under username keeps the name that the complaint form pre-fills in step with
			// the new one.
			SharedPreference.saveToSP(context, "username", name);
			// The caller receives RESULT_OK, with the new name in the name extra of the intent
			// that started this screen.
			setResult(RESULT_OK, getIntent().putExtra("name", name));
			CamreaActivity.userInfoChange = true;
			finish();
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
	}

}
