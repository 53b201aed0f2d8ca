/*
 * Installs the ForceCloseHandler singleton with the application context when the application
 * starts.
 */
package com.example.camerajp.base;

import android.app.Application;

import com.example.camerajp.util.ForceCloseHandler;

public class MyAppcation extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ForceCloseHandler.getInstance().init(getApplicationContext());
	}
}
