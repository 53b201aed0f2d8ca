/*
 * Settings screen that shows the cache size with a clear-cache action, two toggles stored under
 * receive_msg and net_all, links to the suggestion and about screens, and a logout button. The
 * toggles save on every change, with no server call. Clearing the cache goes through a
 * confirmation dialog that is created once and reused. Logout posts the member id to
 * User/loginOut, and only after the server succeeds does it clear the stored user data, flag the
 * camera screen that user info changed, and close.
 */
package cn.elnolin.zhenbao;

import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.ChoiseBabySex;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.FileCacheUtils;
import cn.norvemex.purchase.utils.SharedPreference;

import com.example.camerajp.ui.camera.activity.CamreaActivity;

public class SettingActivity extends BaseActivity {

    private ChoiseBabySex mDialogSex;
    private final int REQUEST_LOGIN_OUT = 0;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);
        initTitleBar(getString(R.string.set), Constant.DEFAULT_LEFT_BACK, null);
        findViewById(R.id.rela_cache).setOnClickListener(this);
        findViewById(R.id.rela_suggest).setOnClickListener(this);
        findViewById(R.id.rela_about_us).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            // Any exception while measuring the cache shows 0kb instead of failing the screen.
            findTextView(R.id.tv_cache).setText(FileCacheUtils.getCacheSize(context));
        } catch (Exception e1) {
            findTextView(R.id.tv_cache).setText("0kb");
        }
        CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox_send);
        // Both toggles default to checked when nothing is stored yet, and each change is written
        // back immediately.
        checkbox.setChecked(SharedPreference.getBoolean(context, "receive_msg", true));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreference.saveToSP(context, "receive_msg", isChecked);
            }
        });
        checkbox = (CheckBox) findViewById(R.id.checkbox_net);
        checkbox.setChecked(SharedPreference.getBoolean(context, "net_all", true));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreference.saveToSP(context, "net_all", isChecked);
            }
        });
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                requestLoginOut();
                break;
            case R.id.rela_cache:
                // The dialog and its callback are built on the first tap only; later taps reuse
                // the same instance.
                if (mDialogSex == null) {
                    mDialogSex = new ChoiseBabySex(this, R.style.dialog_sex);
                    mDialogSex.setOnForResultCallBack(new ChoiseBabySex.OnForResultCallBack() {
                        @Override
                        public void onCallBack(int gender) {
                            // Only a callback value of 1 clears the external cache; any other
                            // value leaves it untouched.
                            if (gender == 1) {
                                FileCacheUtils.cleanExternalCache(context);
                                showProgressBar(null);
                                // The background thread only waits 1200 ms so the progress bar
                                // stays visible. It then hides the bar on the UI thread and shows
                                // 0kb, rather than measuring the cache again.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1200);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideProgressBar(null);
                                                    findTextView(R.id.tv_cache).setText("0kb");
                                                }
                                            });

                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
                }
                mDialogSex.show();
                break;
            case R.id.rela_suggest:
                jumpToNextActivity(SuggestActivity.class, false);
                break;
            case R.id.rela_about_us:
                jumpToNextActivity(AboutUsActivity.class, false);
                break;
        }
    }

    private void requestLoginOut() {
        showProgressBar(null);
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        // The member id from the application instance names the session the server should end.
        map.put("uid", MyApplication.getInstance().getMemberId());
        JsonElementRequest<DefaultMamahaoServerError> req = new JsonElementRequest<DefaultMamahaoServerError>(context, map, "User/loginOut", this);
        addRequestQueue(req, REQUEST_LOGIN_OUT,new ReqTag.Builder().handleSimpleRes(true));
    }
    @Override
    protected void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        switch (tag.getReqId()) {
            case REQUEST_LOGIN_OUT:
                // Local user data is cleared only after the server confirms. On failure only the
                // base class handler runs, so the stored user data stays in place.
                SharedPreference.clearUserData(context);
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
