/*
 * Untitled confirm dialog whose message and two button labels come from a YesOrNoDialogEntity.
 * Either button dismisses it and reports BtnOk or BtnCancel to the listener, which must be
 * non-null.
 */
package cn.norvemex.purchase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.elnolin.zhenbao.R;

/**
 * 确认对话框: 提示语 + 取消/确定
 */
public class YesOrNoDialog extends Dialog implements View.OnClickListener {

	public enum YesOrNoType {
		BtnOk, BtnCancel
	}

	public interface OnYesOrNoDialogClickListener {
		void onYesOrNoDialogClick(YesOrNoType yesOrNoType);
	}

	private final OnYesOrNoDialogClickListener listener;

	public YesOrNoDialog(Context context, YesOrNoDialogEntity entity, OnYesOrNoDialogClickListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The requestWindowFeature call above must run before this, as Android refuses window
		// features once content is set.
		setContentView(R.layout.dialog_yes_or_no);
		((TextView) findViewById(R.id.tv_dialog_msg)).setText(entity.getMsg());
		Button btCancel = (Button) findViewById(R.id.bt_dialog_cancel);
		Button btOk = (Button) findViewById(R.id.bt_dialog_ok);
		btCancel.setText(entity.getCancelText());
		btOk.setText(entity.getOkText());
		btCancel.setOnClickListener(this);
		btOk.setOnClickListener(this);
		// 80% of the screen width, truncated; for example 720 px gives 576 px.
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Only bt_dialog_ok yields BtnOk; any other view yields BtnCancel.
		listener.onYesOrNoDialogClick(v.getId() == R.id.bt_dialog_ok ? YesOrNoType.BtnOk : YesOrNoType.BtnCancel);
	}
}
