/*
 * Request that validates the reply with parseSuccess and, on success, passes the whole reply
 * object, code and message included, to onApiOnSuccess; the receiver reads data itself.
 */
package cn.norvemex.purchase.network;

import android.content.Context;

import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;

import com.android.volley.Response;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 成功（code 为 "1"）时把整个回复的 JsonElement 交给回调
 */
public class JsonElementRequest<V extends MamaHaoServerError> extends
		AbstractRequest<String> implements Response.Listener<String> {

	/**
	 * Private, so callers must pick the POST or GET constructor, which build the URL the same way
	 * BeanRequest does.
	 */
	private JsonElementRequest(Context context, int method, String url, ApiCallBack apiCallBack) {
		super(context, method, url, apiCallBack);
		this.mListener = this;
	}

	public JsonElementRequest(Context context, String url, ApiCallBack apiCallBack) {
		this(context, Method.POST, Constant.URL_BASE + url + "/action/android/", apiCallBack);
	}

	public JsonElementRequest(Context context, Map<String, String> postParams, String url, ApiCallBack apiCallBack) {
		this(context, Method.GET, getUrl(url, postParams), apiCallBack);
	}

	@Override
	public void onResponse(String response) {
		synchronized (mApiCallBack) {
			JsonObject obj = parseSuccess(response);
			// A null object means parseSuccess has already reported the failure.
			if (obj != null) {
				mApiCallBack.onApiOnSuccess(getTag(), obj);
			}
		}
	}
}
