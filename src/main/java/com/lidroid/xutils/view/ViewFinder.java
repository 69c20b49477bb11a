/*
 * Lets injection look up views by id from an Activity or a View root alike.
 */
package com.lidroid.xutils.view;

import android.content.Context;
import android.view.View;

/**
 * View查找的抽象，注入时通过它查找控件
 * 
 */
public abstract class ViewFinder {

	public abstract View findViewById(int id);

	public abstract Context getContext();
}
