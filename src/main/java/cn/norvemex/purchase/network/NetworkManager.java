/*
 * Lazily created singleton that takes a fresh snapshot of connectivity on each call, through the
 * application context from MyApplication.
 */
package cn.norvemex.purchase.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.norvemex.purchase.base.MyApplication;

/**
 * 当前网络类型：0 无网络，4 WiFi，1 移动网络
 */
public class NetworkManager {

	private static NetworkManager instance;

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	public NetworkState getNetworkState() {
		// Valid only after MyApplication.onCreate has set the instance; getActiveNetworkInfo needs
		// the network-state permission.
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return new NetworkState(NetworkState.TYPE_NONE);
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return new NetworkState(NetworkState.TYPE_WIFI);
		}
		// Any connected type other than WiFi, such as mobile or Ethernet, is reported as
		// TYPE_MOBILE.
		return new NetworkState(NetworkState.TYPE_MOBILE);
	}

	public static class NetworkState {

		public static final int TYPE_NONE = 0;
		public static final int TYPE_MOBILE = 1;
		public static final int TYPE_WIFI = 4;

		private final int netWorkType;

		NetworkState(int netWorkType) {
			this.netWorkType = netWorkType;
		}

		public int getNetWorkType() {
			return netWorkType;
		}
	}
}
