/*
 * Keeps at most one toast from this class on screen. Each show cancels the stored toast before
 * creating a new one on the application context, and cancel clears the stored reference.
 */
package com.lib;

import android.content.Context;
import android.widget.Toast;

/**
 * 同一时间只显示一个Toast，新的会取消并替换正在显示的
 */
public class ToastCompat {

	private static Toast mToast;

	private ToastCompat() {
	}

	public static void showToast(Context ctx, String text) {
		show(ctx, text, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(Context ctx, String text) {
		show(ctx, text, Toast.LENGTH_LONG);
	}

	private static void show(Context ctx, String text, int duration) {
		cancel();
		mToast = Toast.makeText(ctx.getApplicationContext(), text, duration);
		mToast.show();
	}

	/**
	 * 取消正在显示的Toast
	 */
	public static void cancel() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
