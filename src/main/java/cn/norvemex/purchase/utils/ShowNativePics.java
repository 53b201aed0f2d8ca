/*
 * Keeps an ordered list of picked image paths for a grid, with one sentinel entry at the end. Each
 * change recomputes lastPostion from the photo count and the limit and then redraws the adapter.
 * Real paths load through the shared image loader as file URIs. The sentinel cell shows the
 * platform add icon.
 */
package cn.norvemex.purchase.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import cn.elnolin.zhenbao.R;

/**
 * 上传页的照片格子: photoPaths 末尾总有一个 "添加" 项; 未满 limit 张时它显示为添加按钮
 * (lastPostion 为它的下标, 点击由调用方的 OnItemClickListener 处理), 满了则不显示 (lastPostion = -1)
 */
public class ShowNativePics {
	private static final String ADD = "add";

	/**
	 * Within this class the last element is always the sentinel, so the photo count is size() - 1.
	 */
	public ArrayList<String> photoPaths = new ArrayList<String>();
	public int lastPostion;

	private final Activity activity;
	private final int limit;
	private final PicsAdapter adapter = new PicsAdapter();

	public ShowNativePics(Activity activity, GridView gridView, int limit) {
		this.activity = activity;
		this.limit = limit;
		photoPaths.add(ADD);
		refresh();
		gridView.setAdapter(adapter);
	}

	/**
	 * The path goes through resetPhotos, so it is dropped when limit is 0.
	 */
	public ShowNativePics(Activity activity, GridView gridView, int limit, String firstPath) {
		this(activity, gridView, limit);
		ArrayList<String> first = new ArrayList<String>();
		first.add(firstPath);
		resetPhotos(first);
	}

	/**
	 * 把选来的照片加在已有照片之后, 最多 limit 张
	 */
	public void resetPhotos(ArrayList<String> paths) {
		// The sentinel is removed first, so new paths go before it and the size check counts
		// photos only.
		photoPaths.remove(photoPaths.size() - 1);
		for (String path : paths) {
			// Example: with limit 3, 2 photos and 4 new paths, only the first new path is added.
			if (photoPaths.size() >= limit) {
				break;
			}
			photoPaths.add(path);
		}
		photoPaths.add(ADD);
		refresh();
	}

	private void refresh() {
		// Example with limit 3: 2 photos give lastPostion 2 (the sentinel's index), and 3 photos
		// give -1.
		lastPostion = photoPaths.size() - 1 < limit ? photoPaths.size() - 1 : -1;
		adapter.notifyDataSetChanged();
	}

	private class PicsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 满了时不显示添加项
			return lastPostion == -1 ? photoPaths.size() - 1 : photoPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return photoPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.item_native_pic, parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_native_pic);
			// A recycled view may still have a load pending for an earlier photo. Cancelling it
			// stops that image from replacing the add icon.
			if (position == lastPostion) {
				ImageLoader.getInstance().cancelDisplayTask(iv);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setImageResource(android.R.drawable.ic_input_add);
			} else {
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage("file://" + photoPaths.get(position), iv, ImageUtils.imgOptionsSmall);
			}
			return convertView;
		}
	}
}
