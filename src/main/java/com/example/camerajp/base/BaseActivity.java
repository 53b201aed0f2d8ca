package com.example.camerajp.base;

import android.os.Bundle;

import com.google.gson.Gson;
import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机界面的基类：界面由 createActivityHolder() 返回的 holder 建立。
 */
public abstract class BaseActivity<T extends BaseActivityHolder> extends cn.norvemex.purchase.base.BaseActivity {

	private T activityHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The holder calls setContentView, so subclasses can find their views once super.onCreate returns.
		activityHolder = createActivityHolder();
	}

	public abstract T createActivityHolder();

	public T getActivityHolder() {
		return activityHolder;
	}

	/**
	 * Writes the media object as JSON into its output folder, named after the folder (the key):
	 * <folder>/<key>.obj
	 */
	public void saveMediaObject(MediaObject mediaObject) {
		File dir = new File(mediaObject.getOutputDirectory());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, dir.getName() + ".obj");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(new Gson().toJson(mediaObject).getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
