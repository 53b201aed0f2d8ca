/*
 * Caches the child views of one list row so findViewById runs once per id per row. Each inflated
 * row stores its holder as its tag, and get() reads it back when the list hands in a recycled row,
 * so the holder lives as long as the row view.
 */
package cn.norvemex.purchase.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表行的 View 缓存, 随 convertView 复用
 */
public class BaseViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private BaseViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Inflated against the parent to get layout params but not attached; the adapter returns
		// the row to the list instead.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/**
	 * 复用 convertView 上的 holder, 没有时新建一行
	 */
	public static BaseViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new BaseViewHolder(context, parent, layoutId);
		}
		// The recycled row must have been inflated by this class, because any other tag fails this
		// cast.
		return (BaseViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public BaseViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public BaseViewHolder setImageByUrl(int viewId, String url, DisplayImageOptions options) {
		ImageView iv = getView(viewId);
		ImageLoader.getInstance().displayImage(url, iv, options);
		return this;
	}
}
