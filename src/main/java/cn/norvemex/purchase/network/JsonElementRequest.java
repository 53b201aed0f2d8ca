package cn.norvemex.purchase.network;

import android.content.Context;

import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Base64;
import cn.norvemex.purchase.utils.Constant;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 成功（code 为 "1"）时把整个回复的 JsonElement 交给回调
 */
public class JsonElementRequest<V extends MamaHaoServerError> extends
		AbstractRequest<String> implements Response.Listener<String> {

	private JsonElementRequest(Context context, int method, String url, ApiCallBack apiCallBack) {
		super(context, method, url, apiCallBack);
		this.mListener = this;
	}

	public JsonElementRequest(Context context, String url, ApiCallBack apiCallBack) {
		this(context, Method.POST, Constant.URL_BASE + url + "/action/android/", apiCallBack);
	}

	public JsonElementRequest(Context context, Map<String, String> postParams, String url, ApiCallBack apiCallBack) {
		this(context, Method.GET, Constant.URL_BASE + url + "/action/android?code="
				+ Base64.encode(new Gson().toJson(postParams).getBytes(Charset.forName("UTF-8"))), apiCallBack);
	}

	@Override
	public void onResponse(String response) {
		synchronized (mApiCallBack) {
			JsonElement element;
			try {
				element = new JsonParser().parse(response);
			} catch (JsonParseException e) {
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
				return;
			}
			if (!element.isJsonObject() || element.getAsJsonObject().get("code") == null) {
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
				return;
			}
			JsonObject obj = element.getAsJsonObject();
			if ("1".equals(obj.get("code").getAsString())) {
				mApiCallBack.onApiOnSuccess(getTag(), element);
			} else {
				MamaHaoServerError serverError = new MamaHaoServerError();
				JsonElement message = obj.get("message");
				serverError.msg = message == null || message.isJsonNull() ? null : message.getAsString();
				mApiCallBack.onApiFailure(getTag(), serverError, null);
			}
		}
	}
}
