/*
 * Binds a list to rows built from one layout: getView gets a recycled or new BaseViewHolder and
 * passes it, with the item, to the subclass's convert. addClickListener forwards clicks on a child
 * view to processClick with that view's id and the item.
 */
package cn.norvemex.purchase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表 Adapter: 子类在 convert 里填充一行; addClickListener 让行内的 View 点击回调 processClick
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private final Context context;
	private final List<T> datas;
	private final int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder = BaseViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, getItem(position), position, parent);
		return holder.getConvertView();
	}

	public abstract void convert(BaseViewHolder holder, T itemData, int position, ViewGroup parent);

	/**
	 * 行内 View 的点击, viewId 为被点的 View 的 id
	 */
	public void processClick(int viewId, T itemData) {
	}

	/**
	 * The position is captured when the listener is set, so convert should call this on every
	 * bind; otherwise a recycled row keeps reporting its old item.
	 */
	public void addClickListener(View view, final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processClick(v.getId(), getItem(position));
			}
		});
	}
}
