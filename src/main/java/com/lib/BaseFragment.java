/*
 * Base for fragments that inflate a layout id taken from @ContentView on the subclass chain. The
 * fragment injects its annotated views and registers with UIHandler, and only then does the
 * subclass init run. onDestroy dismisses any progress dialog and unregisters. The progress dialog
 * is kept and reused across showProgDialog calls, and the inner broadcast receiver forwards one
 * action to refeshNetworkTime.
 */
package com.lib;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

public abstract class BaseFragment extends Fragment implements UIHandler.ICallback {

	protected abstract void init(View view);
	ProgressDialog pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getContentViewId(), container, false);
		ViewUtils.inject(this, view);
		UIHandler.register(this);
		init(view);
		return view;
	}

	/**
	 * 取子类@ContentView注解的布局id（包括父类）
	 */
	private int getContentViewId() {
		// Walks from the runtime class up to BaseFragment but not including it, so a layout
		// declared on an intermediate subclass is inherited and a subclass annotation wins over
		// its parent's.
		Class<?> clazz = getClass();
		while (clazz != null && clazz != BaseFragment.class) {
			ContentView contentView = clazz.getAnnotation(ContentView.class);
			if (contentView != null) {
				return contentView.value();
			}
			clazz = clazz.getSuperclass();
		}
		// Reaching BaseFragment without finding an annotation is a setup error, raised the first
		// time the view is created.
		throw new IllegalStateException(getClass().getName() + " has no @ContentView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		disProgDialog();
		UIHandler.unregister(this);
	}

	@Override
	public abstract void handler(Message msg);

	public void refeshNetworkTime() {

	}

	public class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.action.renlarex.refeshNetworkTime".equals(intent.getAction())) {
				refeshNetworkTime();
			}
		}
	}

	public void toast(String text) {
		ToastCompat.showToast(getActivity(), text);
	}

	public void showProgDialog(String msg) {
		if (TextUtils.isEmpty(msg)) {
			msg = "请稍等...";
		}
		// The dialog is created once and then reused with a new message. disProgDialog resets it
		// to null, so the next call builds a fresh one.
		if (pDialog == null) {
			pDialog = ProgressDialog.show(getActivity(), null, msg);
		} else {
			pDialog.setMessage(msg);
		}
		if (!pDialog.isShowing()) {
			pDialog.show();
		}
	}

	public void disProgDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		pDialog = null;
	}
}
