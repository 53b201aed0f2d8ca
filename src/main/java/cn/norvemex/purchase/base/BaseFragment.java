/*
 * Base for pages hosted in a ViewPager, whose host activity must be a BaseActivity. onCreateView
 * builds one FrameLayout around the subclass view and reuses it on later calls. onViewCreated runs
 * initData once. Both onViewCreated and setUserVisibleHint go through checkFirstUserVisible, so
 * onFirstUserVisible fires once, after whichever of the two events comes last. Request results
 * arrive through ApiCallBack, hide the host's progress bar, then reach the overridable onResponse
 * hooks.
 */
package cn.norvemex.purchase.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.ApiCallBack;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;

/**
 * ViewPager 页面的基类。initView 返回的页面包在一个 FrameLayout 里（加载框、空白页盖在上面），
 * 这个根布局只建一次，页面被 ViewPager 移出再加回时内容不丢。
 * onFirstUserVisible() 只调用一次：页面第一次对用户可见且布局已建好时。
 */
public abstract class BaseFragment extends Fragment implements ApiCallBack {

	protected BaseActivity baseActivity;
	protected Context context;

	/** 页面根布局（包名内可见：BaseActivity 在上面放加载框、空白页） */
	FrameLayout rootView;
	/**
	 * Set on the first onViewCreated and never reset, so initData runs once per fragment instance
	 * even when the view is recreated.
	 */
	private boolean viewReady;
	private boolean firstVisibleDone;

	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		// Throws ClassCastException if the host activity is not a BaseActivity; context refers to
		// the same object.
		baseActivity = (BaseActivity) getActivity();
		context = baseActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On a later call the cached root may still be attached to its old container, so it is
		// detached first: a view that already has a parent cannot be added again.
		if (rootView == null) {
			rootView = new FrameLayout(getActivity());
			View view = initView(inflater, container);
			if (view != null) {
				rootView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!viewReady) {
			viewReady = true;
			initData(savedInstanceState);
		}
		checkFirstUserVisible();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			checkFirstUserVisible();
		}
	}

	private void checkFirstUserVisible() {
		// Needs both a built view and a visible hint. For example, a visible hint that arrives
		// before the view exists does nothing here, and the later onViewCreated call fires it
		// instead.
		if (viewReady && !firstVisibleDone && getUserVisibleHint()) {
			firstVisibleDone = true;
			onFirstUserVisible();
		}
	}

	protected abstract View initView(LayoutInflater inflater, ViewGroup container);

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void processClick(View v);

	protected void onFirstUserVisible() {
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		// Valid only after onCreateView has built rootView; the cast is unchecked, so asking for
		// the wrong T fails at the caller.
		return (T) rootView.findViewById(id);
	}

	@Override
	public void onApiOnSuccess(ReqTag tag, Object data) {
		baseActivity.hideProgressBar(this);
		onResponseSuccess(tag, data);
	}

	@Override
	public void onApiFailure(ReqTag tag, MamaHaoServerError serverError, AbstractRequest.MamaHaoError clientError) {
		baseActivity.hideProgressBar(this);
		onResponseFailure(tag, serverError, clientError);
	}

	protected void onResponseSuccess(ReqTag tag, Object data) {
	}

	protected void onResponseFailure(ReqTag tag, MamaHaoServerError serverError, AbstractRequest.MamaHaoError clientError) {
		baseActivity.showFailureToast(serverError);
	}
}
