/*
 * Singleton stack of live activities; finishAllActivity finishes each one not already finishing
 * and then empties the stack.
 */
package cn.norvemex.purchase.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 打开中的界面栈，BaseActivity 创建时加入、销毁时移除
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void finishAllActivity() {
		// Iterates over a copy, so removeActivity calls made while finishing cannot disturb the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
