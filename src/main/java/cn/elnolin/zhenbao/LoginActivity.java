/*
 * Checks the typed phone and password, posts them to "User/login" and, on success, saves the
 * returned LoginData through SharedPreference, sets CamreaActivity.userInfoChange and closes. The
 * request is tagged with REQUEST_LOGIN so onResponseSuccess can pick out its reply. Failures fall
 * through to BaseActivity's default toast, because no failure handler is overridden here.
 */
package cn.elnolin.zhenbao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.LoginData;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.SharedPreference;

import com.example.camerajp.ui.camera.activity.CamreaActivity;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

	private EditText et_phone;
	private EditText et_password;
	private final int REQUEST_LOGIN = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
		initTitleBar("登录", Constant.DEFAULT_LEFT_BACK, "注册");
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.bt_login).setOnClickListener(this);
		findViewById(R.id.tv_forget_psw).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			requestLogin();
			break;
		case R.id.bt_title_right:
			// Registering logs the user in, so this screen is not needed afterwards.
			jumpToNextActivity(RegisterActivivty.class, true);
			break;
		case R.id.tv_forget_psw:
			// Opens the register screen with isUpdatePsw set to true and keeps this screen open to
			// come back to.
			startActivity(new Intent(context, RegisterActivivty.class).putExtra("isUpdatePsw", true));
			break;
		}
	}

	private void requestLogin() {
		String phone = et_phone.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		// Both checks run before showProgressBar, so empty input only shows a toast and leaves no
		// spinner on screen.
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
			return;
		}
		showProgressBar(null);
		BeanRequest<LoginData, DefaultMamahaoServerError> req = new BeanRequest<LoginData, DefaultMamahaoServerError>(context, "User/login", this, LoginData.class);
		req.setParam("userphone", phone);
		req.setParam("password", password);
		addRequestQueue(req, REQUEST_LOGIN);
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		// BaseActivity.onApiOnSuccess has already hidden the spinner by the time this runs.
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_LOGIN:
			LoginData d = (LoginData) data;
			// The phone typed here is kept when the reply does not carry it (the profile shows it masked).
			if (TextUtils.isEmpty(d.getUserphone())) {
				d.setUserphone(et_phone.getText().toString().trim());
			}
			SharedPreference.saveUserData(context, d);
			CamreaActivity.userInfoChange = true;
			showToast("登录成功");
			finish();
			break;
		}
	}
}
