/*
 * Bottom menu dialog whose three buttons each dismiss it and report an IndexType to the listener
 * given at construction.
 */
package cn.norvemex.purchase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.elnolin.zhenbao.R;

/**
 * 相机页的底部菜单: 我的记录 / 从相册选择 / 取消
 */
public class IndexDialog extends Dialog implements View.OnClickListener {

	public enum IndexType {
		BtnRecord, BtnPhotos, BtnCancel
	}

	public interface OnIndexDialogClickListener {
		void onIndexDialogClick(IndexType indexType);
	}

	private final OnIndexDialogClickListener listener;

	public IndexDialog(Context context, OnIndexDialogClickListener listener) {
		super(context);
		this.listener = listener;
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_index);
		findViewById(R.id.bt_index_record).setOnClickListener(this);
		findViewById(R.id.bt_index_photos).setOnClickListener(this);
		findViewById(R.id.bt_dialog_cancel).setOnClickListener(this);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		IndexType type;
		if (v.getId() == R.id.bt_index_record) {
			type = IndexType.BtnRecord;
		} else if (v.getId() == R.id.bt_index_photos) {
			type = IndexType.BtnPhotos;
		} else {
			type = IndexType.BtnCancel;
		}
		// Called without a null check, so the constructor's listener must be non-null. Any id
		// other than the two menu buttons is reported as BtnCancel.
		listener.onIndexDialogClick(type);
	}
}
