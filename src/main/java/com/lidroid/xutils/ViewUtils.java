/*
 * Reflection-based view injection driven by the four annotations. inject(Activity) first sets the
 * content view from the nearest @ContentView. Both inject overloads then walk the handler's class
 * chain, assigning @ViewInject fields and wiring @OnClick or @OnItemClick methods to views found
 * through a ViewFinder. Each annotated method gets one EventListener, shared by all of its view
 * ids, which calls the method reflectively with the callback's arguments.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lib.Log;
import com.lidroid.xutils.view.ViewFinder;
import com.lidroid.xutils.view.ViewFinderAct;
import com.lidroid.xutils.view.ViewFinderView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注解注入：@ContentView布局，@ViewInject控件，@OnClick/@OnItemClick事件
 * 
 */
public class ViewUtils {

	private static final String TAG = "ViewUtils";

	private ViewUtils() {
	}

	/**
	 * 设置Activity的布局并注入
	 */
	public static void inject(Activity act) {
		// Only the nearest annotated class applies. The walk stops at the first class whose name
		// starts with java., javax. or android.
		for (Class<?> clazz = act.getClass(); clazz != null && !isSystemClass(clazz); clazz = clazz.getSuperclass()) {
			ContentView contentView = clazz.getAnnotation(ContentView.class);
			if (contentView != null) {
				act.setContentView(contentView.value());
				break;
			}
		}
		injectObject(act, new ViewFinderAct(act));
	}

	/**
	 * 在view中查找控件，注入到handler（Fragment、Holder等）
	 */
	public static void inject(Object handler, View view) {
		injectObject(handler, new ViewFinderView(view));
	}

	private static boolean isSystemClass(Class<?> clazz) {
		String name = clazz.getName();
		// This is a prefix check only, so support-library classes such as
		// android.support.v4.app.Fragment also count as system classes and end the walk.
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
	}

	private static void injectObject(Object handler, ViewFinder finder) {
		// 子类到父类逐个处理，遇到系统类停止
		for (Class<?> clazz = handler.getClass(); clazz != null && !isSystemClass(clazz); clazz = clazz.getSuperclass()) {
			// Members are read per declared class, so annotated private fields and methods of
			// every non-system ancestor are handled too.
			injectFields(handler, clazz, finder);
			injectMethods(handler, clazz, finder);
		}
	}

	private static void injectFields(Object handler, Class<?> clazz, ViewFinder finder) {
		for (Field field : clazz.getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			View view = finder.findViewById(viewInject.value());
			// An id with no matching view leaves the field at its previous value instead of
			// failing.
			if (view == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(handler, view);
			} catch (Exception e) {
				Log.e(TAG, "inject field " + clazz.getName() + "." + field.getName() + " error:" + e.getMessage(), e);
			}
		}
	}

	private static void injectMethods(Object handler, Class<?> clazz, ViewFinder finder) {
		for (Method method : clazz.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
			if (onClick == null && onItemClick == null) {
				continue;
			}
			method.setAccessible(true);
			EventListener listener = new EventListener(handler, method);
			// When a method carries both annotations, only the @OnClick ids are used and only
			// click listeners are set.
			for (int id : onClick != null ? onClick.value() : onItemClick.value()) {
				View view = finder.findViewById(id);
				if (view == null) {
					continue;
				}
				if (onClick != null) {
					view.setOnClickListener(listener);
				} else {
					((AdapterView<?>) view).setOnItemClickListener(listener);
				}
			}
		}
	}

	/**
	 * 反射调用事件方法，方法内抛出的异常包装成RuntimeException继续抛出
	 */
	private static void invoke(Object handler, Method method, Object... args) {
		try {
			// Arguments pass through unchanged, so the method must declare (View) for clicks or
			// (AdapterView, View, int, long) for item clicks. A mismatch lands in the second catch
			// and is only logged.
			method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			// Unwrapping keeps the handler method's own exception as the cause, and the rethrow
			// lets it propagate out of the click callback.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			throw new RuntimeException(cause);
		} catch (Exception e) {
			Log.e(TAG, "invoke " + method.getName() + " error:" + e.getMessage(), e);
		}
	}

	/**
	 * One instance per annotated method acts as both click and item-click listener; which callback
	 * fires depends on how it was registered.
	 */
	private static class EventListener implements View.OnClickListener, AdapterView.OnItemClickListener {
		private final Object handler;
		private final Method method;

		EventListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			invoke(handler, method, v);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			invoke(handler, method, parent, view, position, id);
		}
	}
}
