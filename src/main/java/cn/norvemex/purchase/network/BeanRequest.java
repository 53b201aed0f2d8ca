/*
 * Request whose success path parses the reply's data member into clazz with Gson. It reports that
 * object, or null for tagged simple replies, to the callback; every other outcome goes to
 * onApiFailure.
 */
package cn.norvemex.purchase.network;

import android.content.Context;

import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Map;

/**
 * 回复的 "data" 是一个对象，解析成 clazz
 */
public class BeanRequest<T, V extends MamaHaoServerError> extends
		AbstractRequest<String> implements Response.Listener<String> {

	private Class<T> clazz;

	public BeanRequest(Context context, int method, String url, ApiCallBack apiCallBack, Class<T> clazz) {
		super(context, method, url, apiCallBack);
		this.clazz = clazz;
		this.mListener = this;
	}

	public BeanRequest(Context context, String url, ApiCallBack apiCallBack, Class<T> clazz) {
		// POST form: parameters come from setParam and the URL ends in /action/android/.
		this(context, Method.POST, Constant.URL_BASE + url + "/action/android/", apiCallBack, clazz);
	}

	public BeanRequest(Context context, Map<String, String> postParams, String url, ApiCallBack apiCallBack, Class<T> clazz) {
		// GET form: the given map is encoded into the URL's code query instead of the body.
		this(context, Method.GET, getUrl(url, postParams), apiCallBack, clazz);
	}

	@Override
	public void onResponse(String response) {
		// Locked on the callback object, so replies of requests sharing one callback are handled
		// one at a time.
		synchronized (mApiCallBack) {
			JsonObject obj = parseSuccess(response);
			if (obj == null) {
				return;
			}

			JsonElement data = obj.get("data");
			// For example, {"code":"1"} or {"code":"1","data":null} succeed with null data only
			// when the tag allows simple replies; otherwise they are reported as ParseError.
			if (data == null || data.isJsonNull()) {
				// 没有 data：只有 handleSimpleRes 的请求算成功
				if (getTag().isHandleSimpleRes()) {
					mApiCallBack.onApiOnSuccess(getTag(), null);
				} else {
					mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
				}
				return;
			}

			T result;
			try {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				// A data shape that does not match clazz throws JsonSyntaxException, which is a
				// JsonParseException, and is reported as ParseError; the date pattern only affects
				// Date fields.
				result = gson.fromJson(data, clazz);
			} catch (JsonParseException e) {
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
				return;
			}
			mApiCallBack.onApiOnSuccess(getTag(), result);
		}
	}
}
