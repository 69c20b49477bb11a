/*
 * Looks up views by id within one View's subtree and takes the Context from that View.
 */
package com.lidroid.xutils.view;

import android.content.Context;
import android.view.View;

/**
 * 基于View的View查找
 * 
 */
public class ViewFinderView extends ViewFinder {

	private final View view;

	public ViewFinderView(View view) {
		this.view = view;
	}

	@Override
	public View findViewById(int id) {
		return this.view.findViewById(id);
	}

	@Override
	public Context getContext() {
		return view.getContext();
	}
}
