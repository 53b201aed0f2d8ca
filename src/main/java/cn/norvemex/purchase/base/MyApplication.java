/*
 * Application subclass holding a static self reference, a single Volley RequestQueue and the image
 * loader setup. It also reads and writes the logged-in member's uid and username through
 * SharedPreference.
 */
package cn.norvemex.purchase.base;

import android.text.TextUtils;

import cn.norvemex.purchase.utils.SharedPreference;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.camerajp.base.MyAppcation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends MyAppcation {

	private static MyApplication instance;

	private RequestQueue requestQueue;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Assigned before super.onCreate(), so getInstance() already returns this object while the
		// parent's onCreate runs.
		instance = this;
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Created once here; getRequestQueue returns null until onCreate has run.
		requestQueue = Volley.newRequestQueue(this);
	}

	/** 全局唯一的 Volley 请求队列 */
	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/** 保存过 uid 即为已登录 */
	public boolean isUserLogin() {
		// A null or empty stored uid counts as logged out.
		return !TextUtils.isEmpty(getMemberId());
	}

	public String getMemberId() {
		return SharedPreference.getString(this, "uid");
	}

	public String getMemberName() {
		return SharedPreference.getString(this, "username");
	}

	public void setMemberName(String name) {
		SharedPreference.saveToSP(this, "username", name);
	}
}
