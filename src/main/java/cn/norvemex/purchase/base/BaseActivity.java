/*
 * Sets up every screen: onCreate registers it with AppManager and calls initView and then
 * initData, and each click given to this listener goes to processClick. Loading spinners and blank
 * pages are added as tagged children of a host, which is either the screen's content frame or a
 * fragment's root view, and are later found and removed by tag. Requests are queued with a ReqTag
 * that carries the caller's id. Their callbacks hide the screen's spinner and then pass to
 * onResponseSuccess or onResponseFailure, where subclasses switch on that id.
 */
package cn.norvemex.purchase.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnolin.zhenbao.R;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.ApiCallBack;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.AppManager;
import cn.norvemex.purchase.utils.Constant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 所有界面的基类：onCreate 里依次调用 initView()、initData()；点击交给 processClick；
 * 接口回调先隐藏加载框，再交给 onResponseSuccess / onResponseFailure。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, ApiCallBack {

	/**
	 * Tags that mark the spinner and the blank page among a host's children, so they can be found
	 * again without keeping fields for them.
	 */
	private static final String TAG_PROGRESS = "base_progress";
	private static final String TAG_BLANK = "base_blank";

	protected Context context;
	protected Button bt_title_left;
	protected Button bt_title_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initView so subclasses can use context there and in initData.
		context = this;
		AppManager.getInstance().addActivity(this);
		// initView runs first because subclasses fill, in initData, the views that initView looks
		// up.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void processClick(View v);

	@Override
	public void onClick(View v) {
		processClick(v);
	}

	/**
	 * 标题栏（布局 layout_title_bar）。left: null 隐藏，Constant.DEFAULT_LEFT_BACK 显示返回箭头，
	 * 其他文字显示该文字，点击都关闭界面；right: null 隐藏，否则显示文字，点击交给 processClick。
	 */
	protected void initTitleBar(String title, String left, String right) {
		// The content view set before this call must contain these three ids; both buttons stay
		// null until this runs.
		bt_title_left = (Button) findViewById(R.id.bt_title_left);
		bt_title_right = (Button) findViewById(R.id.bt_title_right);
		((TextView) findViewById(R.id.tv_bar_title)).setText(title);

		if (left == null) {
			bt_title_left.setVisibility(View.GONE);
		} else {
			bt_title_left.setVisibility(View.VISIBLE);
			bt_title_left.setText(Constant.DEFAULT_LEFT_BACK.equals(left) ? "< 返回" : left);
			bt_title_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		if (right == null) {
			bt_title_right.setVisibility(View.GONE);
		} else {
			bt_title_right.setVisibility(View.VISIBLE);
			bt_title_right.setText(right);
			// The right button shares this listener, so subclasses receive its clicks in
			// processClick as R.id.bt_title_right.
			bt_title_right.setOnClickListener(this);
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public TextView findTextView(int id) {
		return (TextView) findViewById(id);
	}

	public ImageView findImageView(int id) {
		return (ImageView) findViewById(id);
	}

	public void setText(int id, CharSequence text) {
		findTextView(id).setText(text);
	}

	/** text 为空时显示 textWhenEmpty */
	public void setText(int id, CharSequence text, CharSequence textWhenEmpty) {
		findTextView(id).setText(TextUtils.isEmpty(text) ? textWhenEmpty : text);
	}

	public void showImage(String url, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public String getIntentExtra(String key) {
		return getIntent().getStringExtra(key);
	}

	public int getIntentExtra(String key, int defaultValue) {
		return getIntent().getIntExtra(key, defaultValue);
	}

	public boolean getIntentExtra(String key, boolean defaultValue) {
		return getIntent().getBooleanExtra(key, defaultValue);
	}

	public void jumpToNextActivity(Class<?> clazz, boolean finishThis) {
		startActivity(new Intent(this, clazz));
		if (finishThis) {
			finish();
		}
	}

	/** 加载框、空白页放在哪里：fragment 的根布局，或界面的内容区 */
	private ViewGroup getHost(BaseFragment fragment) {
		if (fragment == null) {
			return (ViewGroup) findViewById(android.R.id.content);
		}
		// This may be null before the fragment has a view, and every caller returns when the host
		// is null.
		return fragment.rootView;
	}

	/**
	 * Looks only at direct children; tag.equals copes with children whose tag is null.
	 */
	private View findChild(ViewGroup host, String tag) {
		for (int i = 0; i < host.getChildCount(); i++) {
			if (tag.equals(host.getChildAt(i).getTag())) {
				return host.getChildAt(i);
			}
		}
		return null;
	}

	private void removeChild(ViewGroup host, String tag) {
		View child = findChild(host, tag);
		if (child != null) {
			host.removeView(child);
		}
	}

	/** 居中显示加载框（同时去掉之前的空白页） */
	public void showProgressBar(BaseFragment fragment) {
		ViewGroup host = getHost(fragment);
		if (host == null) {
			return;
		}
		// The blank page is removed first so it can't cover the spinner, and the check keeps at
		// most one spinner per host even when requests overlap.
		removeChild(host, TAG_BLANK);
		if (findChild(host, TAG_PROGRESS) == null) {
			ProgressBar progressBar = new ProgressBar(this);
			progressBar.setTag(TAG_PROGRESS);
			host.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	public void hideProgressBar(BaseFragment fragment) {
		ViewGroup host = getHost(fragment);
		if (host != null) {
			removeChild(host, TAG_PROGRESS);
		}
	}

	/**
	 * 空白页：图片、文字，buttonText 不为空时再加一个按钮（id 为 buttonId，点击交给 processClick）。
	 * 盖住 fragment 的页面，或界面标题栏以下的内容。
	 */
	public void showBlankPage(final BaseFragment fragment, int imageRes, String text, String buttonText, int buttonId) {
		ViewGroup host = getHost(fragment);
		if (host == null) {
			return;
		}
		// Removing any earlier blank page keeps at most one per host.
		removeChild(host, TAG_BLANK);

		LinearLayout page = new LinearLayout(this);
		page.setTag(TAG_BLANK);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setBackgroundColor(Color.WHITE);
		// Clickable so taps stop here and don't reach the views it covers.
		page.setClickable(true);

		ImageView imageView = new ImageView(this);
		imageView.setImageResource(imageRes);
		page.addView(imageView);

		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextColor(Color.parseColor("#999999"));
		textView.setPadding(0, 20, 0, 0);
		page.addView(textView);

		if (buttonText != null) {
			Button button = new Button(this);
			button.setText(buttonText);
			// With -1 the button keeps View.NO_ID, so a processClick switch on ids doesn't match
			// it.
			if (buttonId != -1) {
				button.setId(buttonId);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks go to the fragment's processClick when the page covers a fragment,
					// otherwise to this screen's.
					if (fragment == null) {
						processClick(v);
					} else {
						fragment.processClick(v);
					}
				}
			});
			page.addView(button);
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		View title = findViewById(R.id.tv_bar_title);
		if (fragment == null && title != null) {
			// 标题栏在界面顶部，空白页从它下面开始
			lp.topMargin = ((View) title.getParent()).getLayoutParams().height;
		}
		host.addView(page, lp);
	}

	/** 给请求设上标识并加入请求队列 */
	public void addRequestQueue(AbstractRequest<?> request, int reqId) {
		addRequestQueue(request, reqId, new ReqTag.Builder());
	}

	public void addRequestQueue(AbstractRequest<?> request, int reqId, ReqTag.Builder builder) {
		// The id travels inside the tag and comes back in the callbacks as tag.getReqId().
		request.setTag(builder.build(reqId));
		MyApplication.getInstance().getRequestQueue().add(request);
	}

	@Override
	public void onApiOnSuccess(ReqTag tag, Object data) {
		// Always hides the screen-level spinner; a spinner shown on a fragment host is not removed
		// here.
		hideProgressBar(null);
		onResponseSuccess(tag, data);
	}

	@Override
	public void onApiFailure(ReqTag tag, MamaHaoServerError serverError, AbstractRequest.MamaHaoError clientError) {
		hideProgressBar(null);
		onResponseFailure(tag, serverError, clientError);
	}

	protected void onResponseSuccess(ReqTag tag, Object data) {
	}

	/** 有服务器的提示就显示它，否则显示通用提示 */
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError serverError, AbstractRequest.MamaHaoError clientError) {
		// Subclasses that call super keep this toast before doing their own handling.
		showFailureToast(serverError);
	}

	void showFailureToast(MamaHaoServerError serverError) {
		if (serverError != null && !TextUtils.isEmpty(serverError.msg)) {
			showToast(serverError.msg);
		} else {
			showToast("请求失败，请检查网络后重试");
		}
	}
}
