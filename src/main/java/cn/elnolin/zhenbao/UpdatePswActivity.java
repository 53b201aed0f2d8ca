/*
 * Lets the user change their password using three fields: old, new, and new again. Watchers on all
 * three enable the bottom button only while each field is non-empty after trimming. A click
 * compares the two new entries and, when they match, sends uid, the old password as "opwd" and the
 * new one as "password" to the profile endpoint. The repeat entry is only checked locally and is
 * never sent. A successful reply shows a toast and closes the screen; initView must run before
 * initData, because the watchers use the fields it looks up.
 */
package cn.elnolin.zhenbao;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;

public class UpdatePswActivity extends BaseActivity {

    /**
     * Request id passed to addRequestQueue and matched in onResponseSuccess to recognise the
     * password reply.
     */
    private final int REQUEST_INFO = 1;

    private EditText et_old_psw;
    private EditText et_new_psw;
    private EditText et_new_psw_again;
    /**
     * Registered with this activity as click listener in initView, so its clicks arrive in
     * processClick.
     */
    private Button bt_ok;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_update_psw);
        initTitleBar("修改密码", Constant.DEFAULT_LEFT_BACK,null);
        et_old_psw = (EditText) findViewById(R.id.et_phone);
        et_new_psw = (EditText) findViewById(R.id.et_checkcode);
        et_new_psw_again = (EditText) findViewById(R.id.et_password);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Each of the three watchers re-runs the same full check, so editing any one field can
        // enable or disable the button.
        et_old_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setButtonState(checkButtonIsOk());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        et_new_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setButtonState(checkButtonIsOk());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        et_new_psw_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setButtonState(checkButtonIsOk());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private boolean checkButtonIsOk() {
        // True only when none of the three trimmed texts is empty; the contents are not compared
        // here, so mismatched new passwords still enable the button and are caught on click.
        return !(TextUtils.isEmpty(et_old_psw.getText().toString().trim())
                ||TextUtils.isEmpty(et_new_psw.getText().toString().trim())
                ||TextUtils.isEmpty(et_new_psw_again.getText().toString().trim()));
    }

    private void setButtonState(boolean buttonIsOk) {
        if(buttonIsOk){
            bt_ok.setEnabled(true);
            // The background drawable shows the state alongside the enabled flag: yellow when
            // usable, gray otherwise.
            bt_ok.setBackgroundResource(R.drawable.bt_bottom_yellow);
        }else{
            bt_ok.setEnabled(false);
            bt_ok.setBackgroundResource(R.drawable.bt_bottom_gray);
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()){
            case R.id.bt_ok:
                String new_psw = et_new_psw.getText().toString().trim();
                String new_psw_again = et_new_psw_again.getText().toString().trim();
                // Compared after trimming, so "abc " and "abc" count as equal and "abc" is what
                // gets sent; a mismatch shows a toast and sends nothing.
                if(new_psw.equals(new_psw_again)){
                    requestUpdatePsw();
                }else{
                    showToast("两次输入密码不一致");
                }
                break;
        }
    }

    private void requestUpdatePsw(){
        showProgressBar(null);
        JsonElementRequest<DefaultMamahaoServerError> req = new JsonElementRequest<DefaultMamahaoServerError>(context, "User/modifyUserProfile", this);
        req.setParam("uid", MyApplication.getInstance().getMemberId());
        // Both passwords are trimmed before sending, matching the comparison made on click.
        req.setParam("opwd",et_old_psw.getText().toString().trim());
        req.setParam("password", et_new_psw.getText().toString().trim());
        addRequestQueue(req, REQUEST_INFO, new ReqTag.Builder().handleSimpleRes(true));
    }

    @Override
    protected void onResponseSuccess(ReqTag tag, Object result) {
        super.onResponseSuccess(tag, result);
        switch (tag.getReqId()){
            case REQUEST_INFO:
                showToast("修改密码成功！");
                // No result or extra is set before closing, unlike the phone screen.
                finish();
                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError err, AbstractRequest.MamaHaoError clientError) {
        super.onResponseFailure(tag, err, clientError);
    }
}
