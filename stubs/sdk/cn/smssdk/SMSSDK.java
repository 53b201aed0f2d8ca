/*
 * Stand-in for the outside SMS verification SDK, which no registry serves. It replaces the SDK's
 * request to its SMS service: nothing is sent. getVerificationCode checks the request (SDK set up,
 * phone number all digits), makes a random four-digit code for the number, logs the text it would
 * send (tag "SMSSDK"), and reports "get code" with RESULT_COMPLETE (or RESULT_ERROR with the
 * reason) to the registered EventHandlers on a background thread, as the SDK does.
 * submitVerificationCode reports "submit code", complete only when the code is the last one made
 * for that number.
 */
package cn.smssdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final String TAG = "SMSSDK";
	private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<EventHandler>();
	private static final Map<String, String> sCodes = new ConcurrentHashMap<String, String>();
	private static final Random sRandom = new Random();
	private static volatile boolean sInited;

	public static void initSDK(Context context, String appKey, String appSecret) {
		sInited = true;
	}

	public static void registerEventHandler(EventHandler handler) {
		sHandlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		sHandlers.clear();
	}

	public static void getVerificationCode(final String country, final String phone) {
		new Thread("smssdk") {
			@Override
			public void run() {
				if (!sInited) {
					afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalStateException("initSDK not called"));
				} else if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
					afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("bad phone number: " + phone));
				} else {
					String code = String.format(Locale.US, "%04d", sRandom.nextInt(10000));
					sCodes.put(country + phone, code);
					Log.i(TAG, "SMS to +" + country + " " + phone + ": verification code " + code);
					afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
				}
			}
		}.start();
	}

	public static void submitVerificationCode(final String country, final String phone, final String code) {
		new Thread("smssdk") {
			@Override
			public void run() {
				if (code != null && code.equals(sCodes.get(country + phone))) {
					afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
				} else {
					afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("wrong code for " + phone));
				}
			}
		}.start();
	}

	private static void afterEvent(int event, int result, Object data) {
		for (EventHandler handler : sHandlers) {
			handler.afterEvent(event, result, data);
		}
	}
}
