/*
 * Installs one process-wide handler for uncaught exceptions. The handler logs the thread name and
 * stack trace, then passes the same exception to the default handler that was in place when
 * register ran. getInstance creates the single instance lazily under the class lock.
 */
package com.lib;

import android.content.Context;

/**
 * 全局未捕获异常处理：记录异常后交给原来的处理器
 */
public class AppUncaughExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "AppUncaughException";

	private static AppUncaughExceptionHandler instance;

	// 系统默认的异常处理器
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppUncaughExceptionHandler() {
	}

	public static synchronized AppUncaughExceptionHandler getInstance() {
		if (instance == null) {
			instance = new AppUncaughExceptionHandler();
		}
		return instance;
	}

	/**
	 * 注册为默认的未捕获异常处理器
	 */
	public void register(Context ctx) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 避免重复注册时把自己当作原来的处理器
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		android.util.Log.e(TAG, "uncaught exception in thread " + (thread == null ? "null" : thread.getName()) + "\n"
				+ android.util.Log.getStackTraceString(ex));
		// When no handler was installed before register, this method ends after logging.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
