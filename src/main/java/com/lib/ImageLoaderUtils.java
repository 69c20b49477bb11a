/*
 * Loads network images into ImageViews through a lazily created singleton. It first checks an LRU
 * memory cache. On a miss it downloads on a three-thread pool, caches the decoded bitmap and posts
 * it to the main thread. Each view is tagged with the requested url before anything else, and the
 * final set happens only while the tag still matches, so a view reused for another url does not
 * get a stale image.
 */
package com.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：线程池下载，内存缓存，主线程显示
 */
public class ImageLoaderUtils {

	private static final int TIMEOUT = 10 * 1000;

	private static ImageLoaderUtils imageLoader;

	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache;

	private ImageLoaderUtils() {
		// 使用最大内存的1/8做缓存，单位KB
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// A bitmap under 1 KB still counts as 1, so no entry has size 0.
				return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
			}
		};
	}

	public static synchronized ImageLoaderUtils getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoaderUtils();
		}
		return imageLoader;
	}

	/**
	 * 清空内存缓存
	 */
	public void clearMemory() {
		memoryCache.evictAll();
	}

	public void load(ImageView imageView, String url) {
		load(imageView, url, 0);
	}

	public void load(final ImageView imageView, final String url, int placeholderRes) {
		if (imageView == null) {
			return;
		}
		// Tagging first also covers the empty-url case: a pending download for an earlier url then
		// fails the tag check and leaves the placeholder alone.
		imageView.setTag(url);
		if (TextUtils.isEmpty(url)) {
			if (placeholderRes != 0) {
				imageView.setImageResource(placeholderRes);
			}
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (placeholderRes != 0) {
			imageView.setImageResource(placeholderRes);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				// This put runs on a worker thread; android.util.LruCache synchronizes its own
				// access.
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 控件已被复用到别的地址时不再设置
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			// Any final status other than 200 yields null, so nothing is cached and the
			// placeholder stays.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("ImageLoaderUtils", "load " + url + " failed:" + conn.getResponseCode());
				return null;
			}
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.e("ImageLoaderUtils", "load " + url + " error:" + e.getMessage(), e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
