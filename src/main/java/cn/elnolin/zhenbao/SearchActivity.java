/*
 * Takes a search keyword, rejects it when it is empty after trimming, and opens SearchResActivity
 * with it as the "key" extra.
 */
package cn.elnolin.zhenbao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.utils.Constant;

/**
 * 搜索：输入关键字，结果页返回时回到这里可以修改关键字。
 */
public class SearchActivity extends BaseActivity {

	private EditText et_search;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);
		initTitleBar("搜索", Constant.DEFAULT_LEFT_BACK, null);
		et_search = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.bt_search).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_search:
			// Whitespace-only input trims to an empty string and is rejected before any screen
			// opens.
			String key = et_search.getText().toString().trim();
			if (TextUtils.isEmpty(key)) {
				showToast("请输入搜索关键字");
				return;
			}
			// This screen stays open: the results screen's search field and button finish back to it.
			startActivity(new Intent(context, SearchResActivity.class).putExtra("key", key));
			break;
		}
	}
}
