/*
 * Gets gateway parameters by loading a fixed page in an offscreen WebView and inspecting every URL
 * it is sent to. When a URL contains "gw_id", parseUrl splits its query into key/value pairs,
 * writes the recognised ones to AppCache and reports the cached gw_id through IWifiAutorize.
 * getGwid either returns a cached gw_id or builds the WebView lazily and loads the page.
 * stopGetGwid tears the view down and nulls it. After that, parseUrl treats every later callback
 * as handled without notifying anyone.
 */
package com.renlarex.wifi.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lib.AppCache;
import com.lib.Log;

@Deprecated
public class AuthorizeWifi {
	static final String TAG = "AuthorizeWifi";
	private Activity ctx;
	private IWifiAutorize iWifiInterface;
	/**
	 * Loaded on each fresh lookup. Its own URL holds no "gw_id", so only the URLs the WebView
	 * moves to afterwards can complete the lookup.
	 */
	private static final String GWID_URL = "http://www.163.com/";
	/**
	 * Null before the first load and again after stopGetGwid; parseUrl reads null as "stopped".
	 */
	private WebView webView;

	public AuthorizeWifi(@Nullable Activity ctx, @Nullable IWifiAutorize iWifiInterface) {
		this.ctx = ctx;
		this.iWifiInterface = iWifiInterface;
	}

	/**
	 * Installs WvClient, which is what routes every navigation into parseUrl. getGwid calls this
	 * lazily whenever the view is null, including after stopGetGwid.
	 */
	private void init() {
		webView = new WebView(ctx);
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setBlockNetworkImage(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new WvClient());
	}

	/**
	 * With isRest false, a non-empty cached key_gwid is reported at once with method "cache" and
	 * the WebView is never touched. Otherwise the page is loaded.
	 */
	public void getGwid(boolean isRest) {
		if (isRest) {
			Log.d("通过路由获取Gwid,重新获取Gwid ：" + GWID_URL);
			if (webView == null) {
				init();
			}
			webView.loadUrl(GWID_URL);
		} else {
			String gwid = AppCache.get().getString("key_gwid");
			if (TextUtils.isEmpty(gwid)) {
				if (webView == null) {
					init();
				}
				webView.loadUrl(GWID_URL);
			} else {
				// The callback runs synchronously, inside this call, on the caller's thread.
				iWifiInterface.onSuccess("cache", gwid);
			}
		}
	}

	public void stopGetGwid() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Returns true when the URL was handled (gw_id found, or lookup stopped) and false when it is
	 * of no interest. Example: "h/p?gw_id=A&mac=aa:bb&url=x" cuts at "&url" to
	 * "gw_id=A&mac=aa:bb", storing key_gwid "A" and key_mac "aabb".
	 */
	private boolean parseUrl(String method, String url) {
		// 已停止(stopGetGwid)：同一跳转的其余回调不再通知
		if (webView == null) {
			return true;
		}
		if (!TextUtils.isEmpty(url) && url.indexOf("gw_id") != -1) {

			// 截取 ? 与 &url 之间的参数，没有 &url 时截到末尾
			int end = url.indexOf("&url");
			// With no '?', indexOf gives -1, so the substring starts at 0 and the whole URL is
			// parsed.
			String params = url.substring(url.indexOf('?') + 1, end == -1 ? url.length() : end);

			Log.d(TAG, params);
			Log.d(TAG, "Content=" + params);
			String[] item = params.split("&");

			AppCache cache = AppCache.get();
			SharedPreferences.Editor edit = cache.edit();

			for (String str : item) {
				Log.d(TAG, str);
				// The -1 limit keeps an empty value, so "gw_id=" yields ["gw_id", ""] rather than
				// a one-element array.
				String[] s = str.split("=", -1);
				if ("mac".equals(s[0])) {
					if (!TextUtils.isEmpty(s[1])) {
						s[1] = s[1].replace(":", "");
					}
					edit.putString("key_mac", s[1]);
				} else if ("gw_address".equals(s[0])) {
					edit.putString("key_gwAddress", s[1]);
				} else if ("ip".equals(s[0])) {
					edit.putString("key_ip", s[1]);
				} else if ("gw_port".equals(s[0])) {
					edit.putString("key_gwPort", s[1]);
				} else if ("gw_id".equals(s[0])) {
					edit.putString("key_gwid", s[1]);
				} else if ("url".equals(s[0])) {
					edit.putString("key_newUrl", s[1]);
				}
			}
			// The full URL is kept for AuthorizeAct, which sends it as oldurl in the login
			// request.
			edit.putString("key_oldUrl", url);
			edit.commit();
			// Success or failure depends on whatever key_gwid the cache holds after the commit.
			String gwid = cache.getString("key_gwid");
			if (TextUtils.isEmpty(gwid)) {
				iWifiInterface.onFailure(method, "获取gw_id 为空");
			} else {
				iWifiInterface.onSuccess(method, gwid);
			}
			// Returns true even on failure, so the callers treat the redirect as consumed and stop
			// loading.
			return true;
		}
		return false;
	}

	private class WvClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Blocks the navigation only when parseUrl consumed it; other URLs load normally.
			return !parseUrl("shouldOverrideUrlLoading", url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			boolean isFinish = parseUrl("onPageStarted", url);
			if (isFinish) {
				// Stops the load because the parameters have already been taken from the URL.
				view.stopLoading();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			boolean isFinish = parseUrl("onPageFinished", url);
			// A page that finishes without a gw_id URL reports failure here. AuthorizeAct
			// deliberately does not retry on this method name.
			if (!isFinish) {
				iWifiInterface.onFailure("onPageFinished", "获取gw_id 为空");
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only this callback checks the listener for null.
			if (iWifiInterface != null) {
				iWifiInterface.onFailure("onReceivedError", "获取Gw_id失败，网络不通");
			}
		}
	}

	/**
	 * method names the stage that produced the result: "cache" or a WebViewClient callback name.
	 * The second argument is the gw_id or a failure message.
	 */
	public interface IWifiAutorize {
		public void onSuccess(String method, String means);

		public void onFailure(String method, String means);
	}
}
