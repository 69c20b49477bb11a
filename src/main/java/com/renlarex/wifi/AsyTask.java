/*
 * Builder for one HTTP request that collects a url, string parameters and an optional result
 * class. start runs the request on a shared cached thread pool, sends the outcome through
 * UIHandler tagged with a freshly generated id, and returns that id at once. synsStart performs
 * the same request on the calling thread.
 */
package com.renlarex.wifi;

import com.lib.HttpTask;
import com.lib.UIHandler;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步网络请求：start() 立即返回请求id，结果通过 UIHandler 以该id发送到界面
 */
public class AsyTask {

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private String url;
	private HashMap<String, String> args = new HashMap<String, String>();
	private Class<?> clazz;

	public static AsyTask build(String url) {
		return new AsyTask().setUrl(url);
	}

	public static AsyTask create() {
		return new AsyTask();
	}

	public AsyTask setUrl(String url) {
		this.url = url;
		return this;
	}

	public AsyTask put(String key, String value) {
		args.put(key, value);
		return this;
	}

	public AsyTask putAll(HashMap<String, String> args) {
		this.args.putAll(args);
		return this;
	}

	public AsyTask setClass(Class<?> clazz) {
		this.clazz = clazz;
		return this;
	}

	/**
	 * 在后台线程请求，返回请求id
	 */
	public int start() {
		// Callers match this id against msg.what in their handler, as SpeakerAct does.
		final int id = UIHandler.generateViewId();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				UIHandler.create(id).obj(synsStart()).send();
			}
		});
		return id;
	}

	/**
	 * 在当前线程请求，返回解析后的结果（未设置类时返回文本）
	 */
	public Object synsStart() {
		HttpTask task = HttpTask.create(url).putAll(args);
		return clazz == null ? task.getResult() : task.getResult(clazz);
	}
}
