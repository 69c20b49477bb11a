package com.lidroid.xutils.view;

import android.content.Context;
import android.view.View;

/**
 * 基于View的View查找
 * 
 */
public class ViewFinderView extends ViewFinder {

	private final View act;

	public ViewFinderView(View act) {
		this.act = act;
	}

	@Override
	public View findViewById(int id) {
		// Searches only this view and its descendants.
		return this.act.findViewById(id);
	}

	@Override
	public Context getContext() {
		return act.getContext();
	}
}
