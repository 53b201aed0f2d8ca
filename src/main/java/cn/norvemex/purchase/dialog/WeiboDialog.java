/*
 * Untitled dialog showing a title and a search hint that embeds the app name, plus a close button
 * that only dismisses it.
 */
package cn.norvemex.purchase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.elnolin.zhenbao.R;

/**
 * 关注我们: type 0 微博, 1 微信公众号
 */
public class WeiboDialog extends Dialog {

	public WeiboDialog(Context context, int type) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_weibo);
		String name = context.getString(R.string.app_name);
		TextView tvTitle = (TextView) findViewById(R.id.tv_weibo_title);
		TextView tvAccount = (TextView) findViewById(R.id.tv_weibo_account);
		// Only 0 selects the first pair of texts; every other value gets the second pair.
		if (type == 0) {
			tvTitle.setText("关注我们的新浪微博");
			tvAccount.setText("在微博中搜索“" + name + "”并关注");
		} else {
			tvTitle.setText("关注我们的微信公众号");
			tvAccount.setText("在微信中搜索公众号“" + name + "”并关注");
		}
		findViewById(R.id.bt_weibo_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Width is 80% of the screen width, truncated, so 1080 px gives 864 px; height wraps the
		// content.
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
