/*
 * Lets the user change their phone number. initView sets up one text field with phone input type,
 * and initData attaches a watcher that enables the title bar's right button only while the trimmed
 * text matches the phone pattern. A click on that button sends uid and the number to the profile
 * endpoint. On success the number is saved to shared preferences under "userphone", returned to
 * the caller as the "phone" extra with RESULT_OK, and the screen closes. initData relies on
 * et_name already having been set by initView.
 */
package cn.elnolin.zhenbao;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdatePhoneActivity extends BaseActivity {

    /**
     * Request id handed to addRequestQueue and matched in onResponseSuccess to recognise the reply
     * to requestUpdatePhone.
     */
    private final int REQUEST_INFO = 1;
    private EditText et_name;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_update_name);
        initTitleBar("手机号","取消","保存");
        et_name = (EditText) findViewById(R.id.et_name);
        et_name.setHint("请输入手机号");
        et_name.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected void initData() {
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-checks on every edit, so the save button follows the current text keystroke
                // by keystroke.
                setButtonState(checkButtonIsOk());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private boolean checkButtonIsOk() {
        String phone = et_name.getText().toString().trim();
        // The text is trimmed first, so surrounding spaces don't make an otherwise valid number
        // fail the pattern.
        return !TextUtils.isEmpty(phone)&&isPhone(phone);
    }

    private boolean isPhone(String phone) {
        // Accepts an optional leading 0, then 1, then exactly ten digits: "12345678901" (11
        // characters) and "012345678901" pass, while "1234567890" (only ten) and "22345678901"
        // fail.
        String regex = "^0?1[0-9]{10}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    private void setButtonState(boolean buttonIsOk) {
        if(buttonIsOk){
            // Dark text marks the button as usable; the disabled branch greys it out.
            bt_title_right.setEnabled(true);
            bt_title_right.setTextColor(Color.parseColor("#333333"));
        }else{
            bt_title_right.setEnabled(false);
            bt_title_right.setTextColor(Color.parseColor("#999999"));
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()){
            case R.id.bt_title_right:
                requestUpdatePhone();
                break;
        }
    }

    private void requestUpdatePhone(){
        showProgressBar(null);
        JsonElementRequest<DefaultMamahaoServerError> req = new JsonElementRequest<DefaultMamahaoServerError>(context, "User/modifyUserProfile", this);
        req.setParam("uid", MyApplication.getInstance().getMemberId());
        req.setParam("userphone", et_name.getText().toString().trim());
        addRequestQueue(req, REQUEST_INFO, new ReqTag.Builder().handleSimpleRes(true));
    }

    @Override
    protected void onResponseSuccess(ReqTag tag, Object result) {
        super.onResponseSuccess(tag, result);
        switch (tag.getReqId()){
            case REQUEST_INFO:
                showToast("修改手机号成功！");
                // The field is read again at response time rather than keeping the value that was
                // sent, so the saved and returned number is whatever the field holds when the
                // reply arrives.
                String phone = et_name.getText().toString().trim();
                SharedPreference.saveToSP(context,"userphone",phone);
                setResult(RESULT_OK,getIntent().putExtra("phone",phone));
                finish();
                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError err, AbstractRequest.MamaHaoError clientError) {
        super.onResponseFailure(tag, err, clientError);
    }
}
