package cn.norvemex.purchase.network;

import android.content.Context;

import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Base64;
import cn.norvemex.purchase.utils.Constant;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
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
		this(context, Method.POST, Constant.URL_BASE + url + "/action/android/", apiCallBack, clazz);
	}

	public BeanRequest(Context context, Map<String, String> postParams, String url, ApiCallBack apiCallBack, Class<T> clazz) {
		this(context, Method.GET, Constant.URL_BASE + url + "/action/android?code="
				+ Base64.encode(new Gson().toJson(postParams).getBytes(Charset.forName("UTF-8"))), apiCallBack, clazz);
	}

	@Override
	public void onResponse(String response) {
		synchronized (mApiCallBack) {
			JsonObject obj;
			try {
				JsonElement element = new JsonParser().parse(response);
				if (!element.isJsonObject() || element.getAsJsonObject().get("code") == null) {
					mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
					return;
				}
				obj = element.getAsJsonObject();
			} catch (JsonParseException e) {
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
				return;
			}

			if (!"1".equals(obj.get("code").getAsString())) {
				MamaHaoServerError serverError = new MamaHaoServerError();
				JsonElement message = obj.get("message");
				serverError.msg = message == null || message.isJsonNull() ? null : message.getAsString();
				mApiCallBack.onApiFailure(getTag(), serverError, null);
				return;
			}

			JsonElement data = obj.get("data");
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
				result = gson.fromJson(data, clazz);
			} catch (JsonParseException e) {
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
				return;
			}
			mApiCallBack.onApiOnSuccess(getTag(), result);
		}
	}
}
