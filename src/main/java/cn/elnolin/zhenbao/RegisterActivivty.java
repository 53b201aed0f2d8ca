/*
 * Runs both phone-number registration and password reset from one screen, with the mode chosen by
 * the isUpdatePsw intent extra. Text watchers on each field recompute whether the submit button is
 * enabled, and the phone watcher also gates the send-code button. Sending and checking the SMS
 * code go through the SMS SDK, whose handler either starts the 60-second resend countdown or calls
 * requestRegister. requestRegister posts to the register or forgotPwd endpoint, and
 * onResponseSuccess then stores the login data or just closes the screen.
 */
package cn.elnolin.zhenbao;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.LoginData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.SharedPreference;

import com.example.camerajp.ui.camera.activity.CamreaActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivivty extends BaseActivity {

	private Button bt_ok;
	private EditText et_username;
	private EditText et_phone;
	private EditText et_password;
	private EditText et_ensure_password;
	private EditText et_checkcode;
	private Button bt_check_code;
	/**
	 * Ticks the resend countdown once per second. It is set back to null when the countdown ends
	 * or the screen is destroyed, because a cancelled Timer cannot take new tasks.
	 */
	private Timer sendCodeThread;
	/**
	 * Seconds left before another code may be requested. The value 60 means no countdown is
	 * running, which the phone watcher checks before it enables the send-code button.
	 */
	private int countDown = 60;
	/**
	 * True when the intent asks for password reset. It picks the layout, whether the confirm field
	 * or the username field is used, and the endpoint in requestRegister.
	 */
	private boolean isUpdatePsw;
	private final int REQUEST_REGISTER = 0;
	private final int REQUEST_CODE = 1;
	private final int REQUEST_UPSET = 2;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_register);
		// A missing intent counts as registration mode.
		isUpdatePsw = getIntent() != null && getIntentExtra("isUpdatePsw", false);
		if (isUpdatePsw) {
			setContentView(R.layout.activity_find_psw);
		} else {
			setContentView(R.layout.activity_register);
		}
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		et_checkcode = (EditText) findViewById(R.id.et_checkcode);
		bt_ok = (Button) findViewById(R.id.bt_ok);

		// Reset mode watches the confirm field and never looks up et_username, so et_username
		// stays null there. Registration mode is the reverse, and checkButtonIsOk reads only the
		// field for the current mode.
		if (isUpdatePsw) {
			initTitleBar("忘记密码", Constant.DEFAULT_LEFT_BACK, null);
			et_password.setHint("请输入你的新密码");
			et_ensure_password = (EditText) findViewById(R.id.et_ensure_password);
			et_ensure_password.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					setButtonState(checkButtonIsOk());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else {
			initTitleBar(getString(R.string.fast_register), Constant.DEFAULT_LEFT_BACK, null);
			et_username = (EditText) findViewById(R.id.et_username);
			et_username.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					setButtonState(checkButtonIsOk());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		bt_check_code = (Button) findViewById(R.id.bt_check_code);
		bt_ok.setOnClickListener(this);
		bt_check_code.setOnClickListener(this);
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Both buttons are re-evaluated on each phone change. The send-code button is
				// enabled only for a number that passes isPhone while no countdown runs, so typing
				// during a countdown cannot re-enable it.
				setButtonState(checkButtonIsOk());
				String phone = et_phone.getText().toString().trim();
				if (!TextUtils.isEmpty(phone) && isPhone(phone) && countDown == 60) {
					bt_check_code.setClickable(true);
					bt_check_code.setBackgroundResource(R.drawable.bt_bottom_yellow);
				} else {
					bt_check_code.setClickable(false);
					bt_check_code.setBackgroundResource(R.drawable.bt_bottom_gray_normal);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		et_checkcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setButtonState(checkButtonIsOk());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setButtonState(checkButtonIsOk());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result, final Object data) {
				// The SDK result is handed to the UI thread because it updates views and shows
				// toasts. The progress bar is hidden first for either outcome.
				runOnUiThread(new Runnable() {
					public void run() {
						hideProgressBar(null);
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
								// A verified code is the only path to requestRegister. The fields
								// are read again here, so edits made while verification was
								// pending are what get sent.
								requestRegister(et_phone.getText().toString().trim(), et_password.getText().toString().trim());
							} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								// A sent code starts the countdown that blocks resending.
								handleCheckcode();
							}
						} else {
							if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
								showToast("验证失败");
							} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								showToast("发送失败");
							}
						}
					}
				});
			}

		};
		// 注册监听器
		SMSSDK.registerEventHandler(eh);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
			case R.id.bt_title_right:
				jumpToNextActivity(LoginActivity.class, true);
				break;
			case R.id.checkbox:
				setButtonState(checkButtonIsOk());
				break;
			case R.id.bt_ok:
				// Submits the typed code for the phone with country code 86. The outcome arrives
				// in the SDK event handler, not here.
				showProgressBar(null);
				SMSSDK.submitVerificationCode("86", et_phone.getText().toString().trim(), et_checkcode.getText().toString().trim());
				break;
			case R.id.bt_check_code:
				// Requesting a code is skipped silently when the phone fails isPhone.
				if (isPhone(et_phone.getText().toString().trim())) {
					showProgressBar(null);
					SMSSDK.getVerificationCode("86", et_phone.getText().toString().trim());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The enabled state and the background are switched together, so the button never looks active
	 * while it is disabled.
	 */
	private void setButtonState(boolean isEnabled) {

		if (isEnabled) {
			bt_ok.setEnabled(true);
			bt_ok.setBackgroundResource(R.drawable.bt_bottom_yellow);
		} else {
			bt_ok.setEnabled(false);
			bt_ok.setBackgroundResource(R.drawable.bt_bottom_gray);
		}
	}

	/**
	 * Returns true only when the phone, code and password are non-empty, the mode-specific field
	 * is filled (confirm equal to password in reset mode, username otherwise) and the phone
	 * matches isPhone. Any failed check returns false straight away.
	 */
	private boolean checkButtonIsOk() {

		boolean flag = false;
		String phone = et_phone.getText().toString().trim();
		if (!TextUtils.isEmpty(phone)) {
			String checkcode = et_checkcode.getText().toString().trim();
			if (!TextUtils.isEmpty(checkcode)) {
				String psw = et_password.getText().toString().trim();
				if (!TextUtils.isEmpty(psw)) {
					if (isUpdatePsw) {
						String ensure_psw = et_ensure_password.getText().toString().trim();
						if (!TextUtils.isEmpty(ensure_psw) && psw.equals(ensure_psw)) {
						} else {
							return flag;
						}
					} else {
						String username = et_username.getText().toString().trim();
						if (!TextUtils.isEmpty(username)) {
						} else {
							return flag;
						}
					}
					if (isPhone(phone)) {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Accepts a 1 followed by ten digits, optionally preceded by one 0. So 11 digits starting with
	 * 1 pass, and 12 digits starting with 01 pass, while a number starting with 2, or one with
	 * only 10 digits, fails.
	 */
	private boolean isPhone(String phone) {
		// 验证11位手机号，可带前导0
		String regex = "^0?1[0-9]{10}$";

		Pattern p = Pattern.compile(regex);

		Matcher m = p.matcher(phone);

		return m.matches();
	}

	/**
	 * Disables the send-code button and schedules a task every 1000 ms, starting at once. Each
	 * tick shows the remaining seconds and then decrements, so the button reads 60s down to 1s. On
	 * the tick where countDown is 0, 60 seconds after start, the timer is cancelled, countDown is
	 * reset to 60 and the button is clickable again for a resend.
	 */
	private void handleCheckcode() {
		hideProgressBar(null);
		bt_check_code.setClickable(false);
		bt_check_code.setBackgroundResource(R.drawable.bt_bottom_gray_normal);
		if (sendCodeThread == null) {
			sendCodeThread = new Timer();
		}
		sendCodeThread.schedule(new TimerTask() {
			@Override
			public void run() {

				// Timer tasks run on the Timer's own thread, so the view updates and the countDown
				// changes are moved to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (countDown == 0) {
							sendCodeThread.cancel();
							sendCodeThread = null;
							countDown = 60;
							bt_check_code.setText(context.getString(R.string.send_again));
							bt_check_code.setClickable(true);
							bt_check_code.setBackgroundResource(R.drawable.bt_bottom_yellow);
						} else {
							bt_check_code.setText(new StringBuilder(context.getString(R.string.rest)).append(countDown).append("s").toString());
							countDown--;
						}

					}
				});

			}

		}, 0, 1000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the SDK handlers and the timer stops callbacks and ticks from touching this
		// screen's views after it is gone.
		SMSSDK.unregisterAllEventHandler(); // 注销短信注册
		if (sendCodeThread != null) {
			sendCodeThread.cancel();
			sendCodeThread = null;
		}
	}

	/**
	 * Reset mode posts the new password as both password and surepwd to User/forgotPwd.
	 * Registration posts the phone, the password, the username field and useros 1 to
	 * User/register, and expects LoginData back. The request ids let onResponseSuccess tell the
	 * two apart.
	 */
	private void requestRegister(String mobile, String loginPass) {
		showProgressBar(null);
		if (isUpdatePsw) {
			JsonElementRequest<DefaultMamahaoServerError> req = new JsonElementRequest<DefaultMamahaoServerError>(context, "User/forgotPwd", this);
			req.setParam("userphone", mobile);
			req.setParam("password", loginPass);
			req.setParam("surepwd", loginPass);
			addRequestQueue(req, REQUEST_UPSET, new ReqTag.Builder().handleSimpleRes(true));
		} else {
			BeanRequest<LoginData, DefaultMamahaoServerError> req = new BeanRequest<LoginData, DefaultMamahaoServerError>(context, "User/register", this, LoginData.class);
			req.setParam("userphone", mobile);
			req.setParam("password", loginPass);
			req.setParam("username", et_username.getText().toString().trim());
			req.setParam("useros", "1");
			addRequestQueue(req, REQUEST_REGISTER, new ReqTag.Builder().handleSimpleRes(true));
		}
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {

		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
			case REQUEST_UPSET:
				showToast("修改成功");
				finish();
				break;
			case REQUEST_REGISTER:
				// The phone from the input field is set on the returned LoginData before it is
				// saved, and the camera screen's static flag tells it the user info changed.
				LoginData d = (LoginData) data;
				d.setUserphone(et_phone.getText().toString().trim());
				SharedPreference.saveUserData(context, d);
				CamreaActivity.userInfoChange = true;
				finish();
				break;
			case REQUEST_CODE:
				handleCheckcode();
				break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {

		super.onResponseFailure(tag, error, clientError);
	}

}
