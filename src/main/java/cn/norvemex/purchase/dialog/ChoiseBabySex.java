/*
 * Bottom dialog with two buttons. A click on either one dismisses it and passes 1 for the first
 * button, or 2 for anything else, to an optional callback.
 */
package cn.norvemex.purchase.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cn.elnolin.zhenbao.R;

/**
 * 底部二选一对话框: 第一个按钮回调 1, 第二个回调 2 (设置页用它确认清除缓存)
 */
public class ChoiseBabySex extends Dialog implements View.OnClickListener {

	public interface OnForResultCallBack {
		void onCallBack(int gender);
	}

	private OnForResultCallBack callBack;

	public ChoiseBabySex(Activity activity, int theme) {
		super(activity, theme);
		setContentView(R.layout.dialog_choise_baby_sex);
		findViewById(R.id.bt_choise_first).setOnClickListener(this);
		findViewById(R.id.bt_choise_second).setOnClickListener(this);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setOnForResultCallBack(OnForResultCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (callBack != null) {
			// Any clicked view other than bt_choise_first maps to 2; with no callback set, the
			// click only dismisses the dialog.
			callBack.onCallBack(v.getId() == R.id.bt_choise_first ? 1 : 2);
		}
	}
}
