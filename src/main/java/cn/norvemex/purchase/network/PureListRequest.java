/*
 * Requests a URL and turns a JSON reply whose code is "1" into a List of clazz instances read from
 * its data array, passing that list to the ApiCallBack. Any other reply is reported to the
 * callback's onApiFailure, either with the server's message or with an error kind. The convenience
 * constructors build either a POST URL or a GET URL that carries JSON parameters encoded in
 * Base64, and all of them delegate to the first constructor. The first constructor registers the
 * request as its own response listener.
 */
package cn.norvemex.purchase.network;

import android.content.Context;

import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Base64;
import cn.norvemex.purchase.utils.Constant;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PureListRequest<T, V extends MamaHaoServerError> extends
		AbstractRequest<String> implements Response.Listener<String> {

	private Class<T> clazz;

	private Class<V> mErrorEntity;
	public PureListRequest(Context context, int method, String url, ApiCallBack apiCallBack, Class<T> clazz) {
		super(context, method, url, apiCallBack);
		this.clazz = clazz;
		// The request registers itself as the listener, so the parsed reply is handled by
		// onResponse below.
		this.mListener = this;
		mErrorEntity = (Class<V>) DefaultMamahaoServerError.class;
	}
	
	public PureListRequest(Context context, String url,
			ApiCallBack apiCallBack, Class<T> clazz) {
		// POST form: no parameters are put in the URL, which ends in a trailing slash.
		this(context, Method.POST, Constant.URL_BASE + url + "/action/android/", apiCallBack,clazz);
	}

	public PureListRequest(Context context, Map<String, String> postParams, String url, ApiCallBack apiCallBack, Class<T> clazz) {
		// GET form: the parameter map is serialized to JSON and Base64-encoded into the code query
		// value, so a null or empty map still yields an encoded value.
		this(context, Method.GET, Constant.URL_BASE +url+ "/action/android?code="+Base64.encode(new Gson().toJson(postParams).toString().getBytes()), apiCallBack, clazz);
	}
   
	@Override
	public void onResponse(String response) {
		// Holding the callback's monitor keeps deliveries serialized with any other code that
		// locks the same callback.
		synchronized (mApiCallBack) {
			List<T> success = null;
			try {
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(response);
				if (element.isJsonObject()) {
					// getAsString also accepts a numeric 1, so both "code":1 and "code":"1" count
					// as success.
					if (element.getAsJsonObject().get("code").getAsString().equals("1")) {
						JsonArray array = element.getAsJsonObject().get("data").getAsJsonArray();
						List<T> objList = new ArrayList<T>();
						// Dates inside items are parsed with this pattern, for example "2020-01-02
						// 03:04:05".
						Gson mGson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						Iterator<JsonElement> itr = array.iterator();
						while (itr.hasNext()) {
							JsonElement jsonElement = itr.next();
							T result = mGson.fromJson(jsonElement, clazz);
							objList.add(result);
						}
						// The result is assigned only after every element converts, so a failure
						// partway through never delivers a partial list.
						success = objList;
					} else {
						// On a non-success code, only the server's message is forwarded, in a
						// plain MamaHaoServerError.
						MamaHaoServerError mServerError = new MamaHaoServerError();
						mServerError.msg = element.getAsJsonObject()
								.get("message").getAsString();
						mApiCallBack.onApiFailure(getTag(), mServerError, null);
					}
				} else {
					// A top-level array or primitive, rather than an object, is treated as a parse
					// error.
					mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
				}
			} catch (JsonSyntaxException e) {
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
			} catch (JsonIOException e) {
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
			} catch (JsonParseException e) {
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
			} catch (RuntimeException e) {
				// Other runtime failures, such as a NullPointerException when code, data or
				// message is absent, are reported as NoConnectionError.
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.NoConnectionError);
			}
			// Called outside the try, so an exception in the callback is not reported as a failure.
			if (success != null) {
				mApiCallBack.onApiOnSuccess(getTag(), success);
			}
		}
	}

	public Class<V> getErrorEntity() {
		return mErrorEntity;
	}

	public void setErrorEntity(Class<V> errorEntity) {
		this.mErrorEntity = errorEntity;
	}

}
