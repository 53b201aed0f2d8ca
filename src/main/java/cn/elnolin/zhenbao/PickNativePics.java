/*
 * Lets the user pick up to picsLimit pictures from the DCIM and Pictures folders and returns their
 * absolute paths as the "photos" extra. initData walks both trees with findPics into pics, sorts
 * the list newest first and binds it to the grid. Grid positions index straight into pics, so the
 * list must be sorted before the adapter is set. The selected list of absolute paths is the state
 * that cell binding and the tap handler share: taps change it, and notifyDataSetChanged redraws
 * the check marks from it.
 */
package cn.elnolin.zhenbao;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 从手机相册（DCIM、Pictures）选择图片，最多 "picsLimit" 张，确定后以 "photos" 返回所选路径。
 */
public class PickNativePics extends BaseActivity {

	private GridView gv_pics;
	private int picsLimit;
	private List<File> pics = new ArrayList<File>();
	private ArrayList<String> selected = new ArrayList<String>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_pick_pics);
		initTitleBar("选择图片", Constant.DEFAULT_LEFT_BACK, "确定");
		gv_pics = (GridView) findViewById(R.id.gv_pics);
	}

	@Override
	protected void initData() {
		// Defaults to a single picture when the caller passes no limit.
		picsLimit = getIntentExtra("picsLimit", 1);
		findPics(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findPics(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		// 最新的在前
		Collections.sort(pics, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				long l = lhs.lastModified();
				long r = rhs.lastModified();
				// Compares the values instead of subtracting them, since a long difference cast to
				// int could flip sign; with l = 2000 and r = 1000 it returns -1, which puts the
				// newer lhs first.
				return l > r ? -1 : (l < r ? 1 : 0);
			}
		});
		if (pics.isEmpty()) {
			showToast("没有找到图片");
		}

		gv_pics.setAdapter(new CommonAdapter<File>(context, pics, R.layout.item_pick_pic) {
			@Override
			public void convert(BaseViewHolder holder, File itemData, int position, ViewGroup parent) {
				ImageView iv_pic = holder.getView(R.id.iv_pic);
				ImageView iv_check = holder.getView(R.id.iv_check);
				ImageLoader.getInstance().displayImage("file://" + itemData.getAbsolutePath(), iv_pic, ImageUtils.imgOptionsSmall);
				iv_check.setImageResource(selected.contains(itemData.getAbsolutePath()) ? R.drawable.checkbox_on : R.drawable.checkbox_off);
			}
		});
		gv_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pics.get(position).getAbsolutePath();
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= picsLimit) {
					showToast("最多只能选择" + picsLimit + "张图片");
					return;
				} else {
					selected.add(path);
				}
				((BaseAdapter) gv_pics.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * Collects .jpg/.jpeg/.png files under dir, subfolders included. Folder names starting with "."
	 * (thumbnail caches) are skipped.
	 */
	private void findPics(File dir) {
		// listFiles returns null for a folder that is missing or can't be read, which ends this
		// branch of the walk.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				if (!f.getName().startsWith(".")) {
					findPics(f);
				}
			} else {
				// Lower-casing the name lets names such as IMG_1.JPG match too.
				String name = f.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					pics.add(f);
				}
			}
		}
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_right:
			// The callers read the first entry without checking, so an empty pick is not returned.
			if (selected.isEmpty()) {
				showToast("请选择图片");
				return;
			}
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("photos", selected));
			finish();
			break;
		}
	}
}
