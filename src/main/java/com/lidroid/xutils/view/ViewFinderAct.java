/*
 * Looks up views by id in an Activity and hands out that Activity as the Context.
 */
package com.lidroid.xutils.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 基于Activity的View查找
 * 
 */
public class ViewFinderAct extends ViewFinder {

	private final Activity act;

	public ViewFinderAct(Activity act) {
		this.act = act;
	}

	@Override
	public View findViewById(int id) {
		return this.act.findViewById(id);
	}

	@Override
	public Context getContext() {
		return act;
	}
}
