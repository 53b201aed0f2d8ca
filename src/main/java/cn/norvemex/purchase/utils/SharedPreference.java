/*
 * Reads and writes one private preferences file, with generic string and boolean access. It also
 * saves, rebuilds and clears the logged-in user under four fixed keys. Every write uses commit,
 * which persists on the calling thread before the method returns.
 */
package cn.norvemex.purchase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.norvemex.purchase.domain.LoginData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class SharedPreference {

	private static final String NAME = "zhenbao";
	/**
	 * These names must match the keys saveUserData writes. getUserData also relies on them
	 * matching LoginData's field names for Gson.
	 */
	private static final String[] USER_KEYS = { "uid", "username", "userphone", "userportrait" };

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveToSP(Context context, String key, String value) {
		// commit writes synchronously and blocks until the write is done, unlike apply.
		sp(context).edit().putString(key, value).commit();
	}

	public static void saveToSP(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	/** 没有保存过时返回 "" */
	public static String getString(Context context, String key) {
		return sp(context).getString(key, "");
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void saveUserData(Context context, LoginData data) {
		// putString with a null value acts as a removal, so a missing LoginData field later reads
		// back as "".
		sp(context).edit()
				.putString("uid", data.getUid())
				.putString("username", data.getUsername())
				.putString("userphone", data.getUserphone())
				.putString("userportrait", data.getUserportrait())
				.commit();
	}

	/** 用保存的字段拼出 LoginData（Gson 按字段名填充） */
	public static LoginData getUserData(Context context) {
		// Example: after clearUserData every key reads "", so the rebuilt LoginData holds four
		// empty strings, not nulls.
		JsonObject json = new JsonObject();
		for (String key : USER_KEYS) {
			json.addProperty(key, getString(context, key));
		}
		return new Gson().fromJson(json, LoginData.class);
	}

	public static void clearUserData(Context context) {
		// One editor removes all four user keys in a single commit. Other keys, such as saved
		// booleans, stay.
		SharedPreferences.Editor editor = sp(context).edit();
		for (String key : USER_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}
}
