/*
 * Application subclass that exposes itself through a static getInstance(). On start-up it sets log
 * levels and registers the app-wide uncaught-exception handler. It also reports version info and
 * implements a press-back-twice exit that activities call from their key handling.
 */
package com.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import org.apache.cordova.LOG;

public class BaseApplication extends Application {

	protected static BaseApplication instance;
	protected AppCache cache;

	public BaseApplication() {
		// Set in the constructor as well as in onCreate, so code such as AppCache can reach the
		// instance before onCreate runs.
		instance = this;
	}

	protected Context mContext = this;
	
	public void onCreate() {
		super.onCreate();
		instance = this;
		this.mContext = this;
		
		Log.setLogLevel(Log.LEVEL_RELEASE);
		LOG.setLogLevel(LOG.LOGLEVEL);
		
		AppUncaughExceptionHandler handler = AppUncaughExceptionHandler.getInstance();
		handler.register(this);
	}
	
	public static synchronized BaseApplication getInstance() {
		return instance;
	}

	/**
	 * 获取运行环境上下文
	 */
	public Context getContext() {
		if (mContext == null) {
			mContext = this.getApplicationContext();
		}

		return mContext;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// 清理运行环境上下文
		mContext = this.getApplicationContext();
	}

	@Override
	@SuppressLint("NewApi")
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	public String[] getAppInfor() {
		String[] appinfo = new String[2];
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String versionName = packInfo.versionName;
			int versionCode = packInfo.versionCode;
			appinfo[0] = versionName;
			appinfo[1] = String.valueOf(versionCode);
		} catch (Exception e) {
			// On failure both entries stay null. On success, index 0 is versionName and index 1 is
			// versionCode as text.
			Log.e(e.getMessage());
		}
		return appinfo;
	}
	
	long time=0;
	
	public boolean exitApp(Activity mAct,int keyCode) {
		
		// 监控/拦截/屏蔽返回键：即捕获
		boolean handled=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// time starts at 0, so the first press always shows the toast. A press at 10,000 ms is
			// recorded. A press at 11,500 ms is within 3,000 ms and exits. A press at 14,000 ms
			// instead shows the toast again.
			if ((System.currentTimeMillis() - time) > 3 * 1000) {
				ToastCompat.showToastLong(mContext, "再按一次退出应用");
				time = System.currentTimeMillis();
			} else {
				mAct.finish();
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
				System.exit(-1);
			}
			// Any back key is reported as handled, so callers should return this value from
			// onKeyDown. Other keys return false.
			handled =true;
		}
		return handled;
	}

}
