/*
 * Shows one web page in a screen titled from its launch Intent: createIntent packs the "title" and
 * "url" extras, init reads them back, and show sets up the WebView before loading the address. A
 * plain WebViewClient keeps followed links inside the view. Any download is handed to whatever app
 * takes a VIEW intent for its address.
 */
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlarex.wifi.R;
import com.lib.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.cordova.engine.SystemDownloadListener;

/**
 * 网页界面：显示标题并加载网址，链接在本页内打开，下载链接交给系统处理
 */
@ContentView(R.layout.act_cordova_webview)
public class CordovaWebViewAct extends BaseActivity {
	@ViewInject(R.id.webView)
	protected WebView webView;

	/**
	 * The extra keys written here must match the ones init reads.
	 */
	public static Intent createIntent(Context ctx, String title, String url) {
		Intent it = new Intent(ctx, CordovaWebViewAct.class);
		it.putExtra("title", title);
		it.putExtra("url", url);
		return it;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		show(getIntent().getStringExtra("title"), getIntent().getStringExtra("url"));
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void show(String title, String url) {
		setTitle(title);
		webView.getSettings().setJavaScriptEnabled(true);
		// With no client set, a followed link would leave for an outside browser; the default
		// client keeps navigation in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.setDownloadListener(new SystemDownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		// JavaScript, the client and the download listener are set first, so they already apply to
		// this first load.
		webView.loadUrl(url);
	}

	@Override
	public void handler(Message msg) {

	}
}
