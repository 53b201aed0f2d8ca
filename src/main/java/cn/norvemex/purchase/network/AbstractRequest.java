/*
 * Volley request base for this app's API. Parameters collected with setParam are sent either as
 * one Base64-encoded JSON field named code or as plain form fields, and getUrl builds GET URLs
 * with the same encoding. The raw body is decoded to a String and handed to mListener, which
 * subclasses set to themselves and validate with parseSuccess. Transport errors skip that path and
 * go straight to mApiCallBack as NoConnectionError.
 */
package cn.norvemex.purchase.network;

import android.content.Context;

import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Base64;
import cn.norvemex.purchase.utils.Constant;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有接口请求的基类：回复以字符串交给 mListener，网络错误交给 mApiCallBack。
 * POST 参数默认转成 JSON 再 Base64，作为表单字段 "code" 发送；setIsCode(false) 后按普通表单字段发送。
 */
public abstract class AbstractRequest<T> extends Request<T> {

	public enum MamaHaoError {
		ParseError, NoConnectionError
	}

	protected Response.Listener<T> mListener;
	protected ApiCallBack mApiCallBack;

	private final Map<String, String> mParams = new HashMap<String, String>();
	private boolean isCode = true;

	public AbstractRequest(Context context, int method, String url, ApiCallBack apiCallBack) {
		super(method, url, null);
		this.mApiCallBack = apiCallBack;
		// Responses are never stored in Volley's cache, so each request goes to the network.
		setShouldCache(false);
	}

	public void setParam(String key, String value) {
		mParams.put(key, value);
	}

	public void setIsCode(boolean isCode) {
		this.isCode = isCode;
	}

	@Override
	protected Map<String, String> getParams() {
		// For example, params {uid=7} become a single field named code holding the Base64 of
		// {"uid":"7"}; with isCode off they are sent as the field uid=7.
		if (!isCode) {
			return mParams;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", encode(mParams));
		return params;
	}

	/** 参数转成 JSON 再 Base64：POST 的表单字段 code、GET 的查询串 code 都用它 */
	private static String encode(Map<String, String> params) {
		return Base64.encode(new Gson().toJson(params).getBytes(Charset.forName("UTF-8")));
	}

	/** GET 地址：参数编码后作为查询串 code */
	protected static String getUrl(String url, Map<String, String> params) {
		return Constant.URL_BASE + url + "/action/android?code=" + encode(params);
	}

	/**
	 * 回复 code 为 "1" 时返回整个 JSON 对象；否则回调失败并返回 null：
	 * 不是带 code 的 JSON 对象为 ParseError，其他 code 带上服务器的提示 message
	 */
	protected JsonObject parseSuccess(String response) {
		JsonElement element;
		try {
			element = new JsonParser().parse(response);
		} catch (JsonParseException e) {
			element = null;
		}
		// A JSON array, or an object such as {"msg":"x"}, ends here as ParseError.
		if (element == null || !element.isJsonObject() || element.getAsJsonObject().get("code") == null) {
			mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
			return null;
		}
		JsonObject obj = element.getAsJsonObject();
		// getAsString turns a numeric 1 into "1", so both {"code":1} and {"code":"1"} succeed,
		// while {"code":0,"message":"x"} fails with msg set to x.
		if (!"1".equals(obj.get("code").getAsString())) {
			MamaHaoServerError serverError = new MamaHaoServerError();
			JsonElement message = obj.get("message");
			// A missing or JSON-null message leaves msg null.
			serverError.msg = message == null || message.isJsonNull() ? null : message.getAsString();
			mApiCallBack.onApiFailure(getTag(), serverError, null);
			return null;
		}
		return obj;
	}

	@Override
	public ReqTag getTag() {
		// The tag must be a ReqTag set before queuing, or this cast throws; an unset tag comes
		// back null.
		return (ReqTag) super.getTag();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The charset comes from the Content-Type header, or UTF-8 if none is given; an
			// unknown charset name falls back to the platform default.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		// The unchecked cast holds because the subclasses use T = String.
		return Response.success((T) parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	/** 无网络、超时、服务器错误等都按 NoConnectionError 回调 */
	@Override
	public void deliverError(VolleyError error) {
		// Every VolleyError, including timeouts and HTTP error statuses, is reported the same way,
		// with no server error object.
		mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.NoConnectionError);
	}
}
