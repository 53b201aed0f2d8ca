/*
 * Lets a subclass build and wire an activity's views by forwarding setContentView and findViewById
 * to the BaseActivity held since construction.
 */
package com.example.camerajp.base;

import android.view.View;

public abstract class BaseActivityHolder {

	private BaseActivity baseActivity;

	public BaseActivityHolder(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
		// initView runs inside the superclass constructor, before subclass field initializers run.
		initView(baseActivity);
	}

	public abstract void initView(BaseActivity baseActivity);

	public void setContentView(int layoutResID) {
		baseActivity.setContentView(layoutResID);
	}

	public View findViewById(int id) {
		return baseActivity.findViewById(id);
	}
	
	public BaseActivity getActivity(){
		return baseActivity;
	}
}
