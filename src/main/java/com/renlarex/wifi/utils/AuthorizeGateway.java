/*
 * Authorizes this device with a Wi-Fi gateway. AuthThread asks Ihandler to load a test page in a
 * WebView, whose callbacks parse the gateway redirect's query into AppCache and hand a Response
 * back through setGwidRes, waking the thread waiting on lock. With a gw_id cached, the thread
 * calls an authorization URL built from the stored redirect URL, sends the returned token URL and
 * confirms with isAuthoise. Results reach AuthCallBack through sendHandlerMessge, so callbacks run
 * on the handler's thread. All HTTP helpers share the httpURLConnection field, which
 * openConnection replaces and disconnect closes.
 */
package com.renlarex.wifi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlarex.wifi.AsyTask;
import com.renlarex.wifi.bean.AuthorizeBean;
import com.lib.AppCache;
import com.lib.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class AuthorizeGateway {

	static String TAG = "AuthorizeGateway";

	Context context;
	private WebView webView;
	static String TEST_URL = "http://www.163.com";
	static String TEST_URL_NAME = "网易";
	static String JS_METHAD = "delayURL";
	/**
	 * Built from TEST_URL when the class loads and rebuilt by getGwid(String); reqGwid searches
	 * page content for this suffix.
	 */
	static String radccess_url = "/rdaccess?oriUrl=" + TEST_URL;

	AuthCallBack autCallBack;
	/**
	 * Replaced by each openConnection call, so each helper opens, uses and disconnects it in turn;
	 * disconnect acts on whichever connection was opened last.
	 */
	HttpURLConnection httpURLConnection = null;
	/**
	 * Result passed from the WebView callbacks to the waiting AuthThread; null means no result
	 * yet, and the thread clears it before each lookup attempt.
	 */
	private volatile Response gwidRes = null;
	/**
	 * Used in two ways: setGwidRes guards the write with lock() and unlock(), while wait and
	 * notify use the object's own monitor through synchronized (lock).
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Attempt counter for AuthThread, whose loop runs while it is below 4; stopAutorize sets it to
	 * 4 so the loop also ends on its count.
	 */
	private volatile int autTimes = 0;
	/**
	 * True with a cached gw_id lets AuthThread skip the WebView lookup; a failed authorization on
	 * the second or later attempt sets it false to force a fresh lookup.
	 */
	private boolean isNewGwid = true;
	private boolean isStop = false;
	Ihandler mhandler;

	public AuthorizeGateway(final Context context, @NonNull AuthCallBack autCb) {
		this.context = context;
		this.autCallBack = autCb;
		// Handler's no-argument constructor binds to the current thread's Looper, so the
		// constructing thread must have one; the WebView lookup and all callbacks run on that
		// thread.
		this.mhandler = new Ihandler();
	}

	/**
	 * 开始认证
	 */
	public void startAutorize() {
		Log.d("开始认证.......");
		// Reset before each start; every call launches a new AuthThread.
		this.isStop = false;
		this.autTimes = 0;
		AuthThread autThread = new AuthThread();
		autThread.start();
	}

	/**
	 * 停止认证
	 */
	public void stopAutorize() {
		Log.d("停止认证.......");
		this.isStop = true;
		// Matches the loop bound in AuthThread, so the current pass is its last.
		this.autTimes = 4;
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		// Passing null also notifies the monitor, so a thread blocked in its 30-second wait sees
		// isStop and returns at once.
		setGwidRes(null);// 唤醒等待 gw_id 的认证线程
		disconnect();
	}

	private void disconnect() {
		try {
			if (null != httpURLConnection) {
				httpURLConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//获取gwid
	public Response getGwid() {
		return this.getGwid(TEST_URL);
	}

	//获取gwid
	public Response getGwid(String _url) {
		// TEST_URL is static, so the new URL also becomes the default for every later call on any
		// instance.
		TEST_URL = _url;
		radccess_url = "/rdaccess?oriUrl=" + TEST_URL;
		return reqGwid(_url);
	}

	/**
	 * 判断设备是否被认证
	 */
	public boolean isAuthoise() {
		boolean isAuthoise = false;
		String ip = Utils.getGateWayIP(this.context);
		if (TextUtils.isEmpty(ip)) {
			return isAuthoise;
		}
		// Queries the gateway's address on port 8060; with no gateway IP the method returns false
		// without a request.
		String url = "http://" + ip + ":8060/wifidog/get_auth";
		Log.d("isAuthoise ip url: "+url);
		Response response = new Response();
		try {
			openConnection(url);
			setRequestHeader();
			httpURLConnection.connect();
			int responseCode = httpURLConnection.getResponseCode();
			Log.d("responseCode:" + responseCode);
			response.code = responseCode;
			if (response.code == HttpURLConnection.HTTP_OK) {
				response.isRedirects = false;
				readerInputStream(response);
				Log.d("response:" + response.toString());
				String data = response.value;
				Log.d("data 1 :"+data);
				if(data==null){
					isAuthoise = false;
				}else{
					// Removing quotes and backslashes lets escaped bodies match too:
					// {\"code\":0,\"msg\":\"auth:2\"} becomes {code:0,msg:auth:2}, which contains
					// auth:2.
					data = data.replaceAll("\"", "");
					Log.d("data 2:"+data);
					data = data.replace("\\","");
					Log.d("data 3:"+data);
					// 返回示例：{"code":0,"msg":"auth:2"}
					isAuthoise = data.contains("auth:2");
				}
			}
		} catch (Exception e) {
			// Any failure, including a timeout, counts as not authorized; a non-200 code also
			// leaves the result false.
			isAuthoise = false;
			Log.d(e.getMessage());
		} finally {
			disconnect();
		}
		Log.d("isAuthoise:"+isAuthoise);
		return isAuthoise;
	}

	/**
	 * 是否和运营商连网
	 */
	public boolean isOnline() {
		boolean isConnect = false;
		Socket socket = new Socket();
		try {
			// Only a TCP connect with a 5-second timeout; no HTTP request is sent, so any
			// reachable host counts as online.
			socket.connect(new InetSocketAddress("www.sina.com", 80), 5000);
			isConnect = socket.isConnected();
		} catch (IOException e) {
			Log.d(e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		return isConnect;
	}

	/**
	 * 判断网络是否连接
	 */
	@Deprecated
	public boolean isNetworkOnline() {
		return isNetworkOnline(TEST_URL, TEST_URL_NAME);
	}

	/**
	 * 判断网络是否连接
	 */
	@Deprecated
	public boolean isNetworkOnline(String url, String name) {
		// Reads the body line by line and returns true at the first line containing name; a
		// non-200 code, no match or any exception gives false.
		boolean isOnline = false;
		Response response = new Response();
		try {
			this.openConnection(url);
			httpURLConnection.connect();
			int responseCode = httpURLConnection.getResponseCode();
			Log.d("responseCode:" + responseCode);
			response.code = responseCode;
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = null;
				InputStreamReader inputStreamReader = null;
				BufferedReader reader = null;
				try {
					inputStream = httpURLConnection.getInputStream();
					inputStreamReader = new InputStreamReader(inputStream);
					reader = new BufferedReader(inputStreamReader);
					String tempLine = null;
					while ((tempLine = reader.readLine()) != null) {
						if (tempLine != null && tempLine.contains(name)) {
							isOnline = true;
							// Returning here still runs both finally blocks, closing the readers
							// and then the connection.
							return isOnline;
						}
					}
				} finally {
					closeCloseable(reader);
					closeCloseable(inputStreamReader);
					closeCloseable(inputStream);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("判断网络连接失败,msg:"+e.getMessage());
		} finally {
			disconnect();
		}
		return isOnline;
	}

	/**
	 * 发送token
	 */
	private boolean sendToken(String tokenUrl) {
		// True only on HTTP 200; the response body is not read.
		boolean isOk = false;
		Response response = new Response();
		try {
			openConnection(tokenUrl);
			httpURLConnection.connect();
			int responseCode = httpURLConnection.getResponseCode();
			Log.d("sendToken:responseCode:" + responseCode);
			response.code = responseCode;
			if (responseCode == HttpURLConnection.HTTP_OK) {
				isOk = true;
				return isOk;
			}
		} catch (Exception e) {
			Log.d("发送token, msg:" + e.getMessage());
		} finally {
			disconnect();
		}
		return isOk;
	}

	private boolean paresUrlByWeb(String url) {
		// Only URLs that contain gw_id reach parseUrl, so ordinary page loads never overwrite the
		// cache.
		if (TextUtils.isEmpty(url) || url.indexOf("gw_id") == -1) {
			return false;
		}
		return this.parseUrl(url);
	}

	private boolean parseUrl(String url) {
		int end = url.indexOf("&url");
		String content = url.substring(url.indexOf('?') + 1, end == -1 ? url.length() : end);
		String[] item = content.split("&");
		final AppCache cache = AppCache.get();
		SharedPreferences.Editor edit = cache.edit();
		for (String s : item) {
			Log.d(s);
			// Limit -1 keeps an empty value, so "mac=" yields ["mac", ""] and an empty string is
			// stored.
			String[] values = s.split("=", -1);
			if ("mac".equals(values[0])) {
				if (!TextUtils.isEmpty(values[1])) {
					// Colons are stripped, so "aa:bb:cc" is stored as "aabbcc".
					values[1] = values[1].replace(":", "");
				}
				edit.putString("key_mac", values[1]);
			} else if ("gw_address".equals(values[0])) {
				edit.putString("key_gwAddress", values[1]);
			} else if ("ip".equals(values[0])) {
				edit.putString("key_ip", values[1]);
			} else if ("gw_port".equals(values[0])) {
				edit.putString("key_gwPort", values[1]);
			} else if ("gw_id".equals(values[0])) {
				edit.putString("key_gwid", values[1]);
			} else if ("url".equals(values[0])) {
				edit.putString("key_newUrl", values[1]);
			}
		}
		Log.d("oldUrl:" + url);
		// The full URL is kept because AuthThread appends its own parameters to it to build the
		// authorization request.
		edit.putString("key_oldUrl", url);
		edit.commit();
		// Reads back from the cache after commit, so the result depends on the stored key_gwid.
		return !TextUtils.isEmpty(cache.getString("key_gwid"));
	}

	/**
	 * Stores the result, then notifies any AuthThread waiting on the monitor; a result set before
	 * the thread waits is still seen, because the thread checks gwidRes before waiting.
	 */
	private synchronized void setGwidRes(Response response) {
		lock.lock();
		try {
			gwidRes = response;
		} finally {
			lock.unlock();
		}
		synchronized (lock) {
			lock.notify();
		}
	}

	private void reqGwidByWeb() {
		// The WebView and its client are built once and reused; later calls only reload TEST_URL.
		if (webView == null) {
			webView = new WebView(context);
			WebSettings webSettings = webView.getSettings();
			webSettings.setBuiltInZoomControls(false);// 不使用缩放控件
			webSettings.setJavaScriptEnabled(true);// 启用支持javascript
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setBlockNetworkImage(false);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setDomStorageEnabled(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.d("shouldOverrideUrlLoading:" + url);
					// Returning false lets the WebView load the URL itself; a URL with gw_id stops
					// loading and delivers GetGW_ID_OK, and a later callback may overwrite it.
					if(paresUrlByWeb(url)){
						view.stopLoading();
						Response response = new Response();
						response.state = AuthCallBack.GetGW_ID_OK;
						response.code = HttpURLConnection.HTTP_OK;
						response.message = url;
						setGwidRes(response);
					}
					return false;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					Log.d("onPageStarted:" + url);
					if(paresUrlByWeb(url)){
						view.stopLoading();
						Response response = new Response();
						response.state = AuthCallBack.GetGW_ID_OK;
						response.code = HttpURLConnection.HTTP_OK;
						response.message = url;
						setGwidRes(response);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Log.d("onPageFinished:" + url);
					if (paresUrlByWeb(url)) {
						view.stopLoading();
						Response response = new Response();
						response.state = AuthCallBack.GetGW_ID_OK;
						response.code = HttpURLConnection.HTTP_OK;
						response.message = url;
						setGwidRes(response);
					} else {
						Response response = new Response();
						response.state = AuthCallBack.GetGW_ID_ERR_NOTNET;
						response.code = HttpURLConnection.HTTP_OK;
						response.message = url;
						setGwidRes(response);
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Load errors report GetGW_ID_ERR with code 400 and the WebView's description
					// as the message.
					view.stopLoading();
					Response response = new Response();
					response.state = AuthCallBack.GetGW_ID_ERR;
					response.code = HttpURLConnection.HTTP_BAD_REQUEST;
					response.message = description;
					setGwidRes(response);
				}
			});
		}
		webView.loadUrl(TEST_URL);
	}

	// 递归查找 gwid
	@Deprecated
	private Response reqGwid(String url) {
		// Follows redirects by hand: a 3xx Location with gw_id is parsed, any other Location is
		// requested again, and a 200 page with the rdaccess link in a script recurses into that
		// link.
		Response response;
		try {
			response = redirectGet(url);
			Log.d(response.toString());
			int code = response.code;
			String content = response.value;
			if (code == HttpURLConnection.HTTP_OK) {
				if (content != null && content.contains(radccess_url)) {
					Pattern p_script = Pattern.compile("<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>", Pattern.CASE_INSENSITIVE);
					Matcher m_script = p_script.matcher(content);
					if (m_script.find()) {
						content = m_script.group();
						Log.d("Matcher:" + content);
						int staIdx = content.indexOf("http://");
						int endIdx = content.indexOf(radccess_url);
						String radccessUrl = content.substring(staIdx,endIdx + radccess_url.length());
						if (radccessUrl != null && radccessUrl.length() > 0 && radccessUrl.startsWith("http://")) {
							response = reqGwid(radccessUrl);
						} else {
							response.state = AuthCallBack.GetGW_ID_ERR_NOTNET;
							response.message = "解析错误，请求  " + TEST_URL + " 没有获取到含有：" + radccess_url+ " 的内容！";
						}
					}
				} else {
					response.state = AuthCallBack.GetGW_ID_ERR_NOTNET;
					response.message = "网络连接正常，但请求  " + TEST_URL + " 没有获取到含有：" + radccess_url+ " 的内容！";
				}
			} else if (code != HttpURLConnection.HTTP_OK && response.isRedirects) {
				if (content != null && content.contains("gw_id")) {
					boolean isS = this.parseUrl(content);
					response.state = isS ? AuthCallBack.GetGW_ID_OK: AuthCallBack.GetGW_ID_ERR;
					response.message = content;
				} else if (content != null && content.length() > 0) {
					// A redirect without gw_id is followed by requesting its Location.
					response = reqGwid(content);
				}
			} else {
				// Non-200 codes that are not redirects, including the 500 set by redirectGet on
				// exceptions, become GetGW_ID_ERR_NOTNET with code -500.
				response.state = AuthCallBack.GetGW_ID_ERR_NOTNET;
				response.code = -500;
				response.message = "请求  " + TEST_URL + " 没有获取到含有：" + radccess_url+ " 的内容！";
			}
		} catch (Exception e) {
			response = new Response();
			response.state = AuthCallBack.GetGW_ID_ERR_NOTNET;
			response.code = -500;
			response.message = "请求  " + TEST_URL + " 没有获取到含有：" + radccess_url+ " 的内容！";
		}
		return response;
	}

	private void openConnection(String url) throws IOException {
		URL _url = new URL(url);
		URLConnection conn = _url.openConnection();
		// Five-second connect and read timeouts bound each request; the connection is stored in
		// the shared field.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setDoInput(true);
		conn.setDoOutput(false);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36");
		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		httpURLConnection = (HttpURLConnection) conn;
		httpURLConnection.setRequestMethod("GET");
	}

	private void readerInputStream(Response response) throws IOException {
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		StringBuffer resultBuffer = new StringBuffer();
		String tempLine = null;
		try {
			inputStream = httpURLConnection.getInputStream();
			// 自设 Accept-Encoding 时连接不会自动解压
			if ("gzip".equals(httpURLConnection.getContentEncoding())) {
				inputStream = new GZIPInputStream(inputStream);
			}
			// Uses the platform default charset, and readLine drops line breaks, so lines are
			// joined with no separator.
			inputStreamReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputStreamReader);
			while ((tempLine = reader.readLine()) != null) {
				resultBuffer.append(tempLine);
			}
			response.value = resultBuffer.toString();
		} finally {
			closeCloseable(reader);
			closeCloseable(inputStreamReader);
			closeCloseable(inputStream);
		}
	}

	private void closeCloseable(Closeable in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setRequestHeader() {
		httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
		httpURLConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		httpURLConnection.setRequestProperty("Connection", "keep-alive");
		httpURLConnection.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		httpURLConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36");
		// Asking for gzip is why readerInputStream unwraps gzip bodies itself.
		httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
		httpURLConnection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
	}

	private Response redirectGet(String url) {
		Response response = new Response();
		try {
			Log.d("url:" + url);
			openConnection(url);
			setRequestHeader();
			// 不自动跟随重定向，手动读取 Location
			HttpURLConnection.setFollowRedirects(false);
			httpURLConnection.setInstanceFollowRedirects(false);
			httpURLConnection.connect();
			int responseCode = httpURLConnection.getResponseCode();
			Log.d("responseCode:" + responseCode);
			response.code = responseCode;
			// For any 3xx the body is not read; value holds the Location header and message holds
			// the requested URL.
			if (responseCode >= 300 && responseCode < 400) {// 需要重定向
				String lurl = httpURLConnection.getURL().toString();
				String locatioinURl = httpURLConnection.getHeaderField("Location");
				response.message = lurl;
				response.value = locatioinURl;
				response.isRedirects = true;
				return response;
			} else if (response.code == HttpURLConnection.HTTP_OK) {
				response.isRedirects = false;
				readerInputStream(response);
				return response;
			} else {
				response.message = "请求错误";
				response.isRedirects = false;
			}
		} catch (IOException e) {
			// Failures get 500, distinct from the default -500, with the exception's message.
			response.code = 500;
			response.message = e.getMessage();
			response.isRedirects = false;
			return response;
		} catch (Exception e) {
			response.code = 500;
			response.message = e.getMessage();
			response.isRedirects = false;
			return response;
		} finally {
			// Runs after every return above; the body has already been read into response by then.
			disconnect();
		}
		return response;
	}

	@SuppressLint("HandlerLeak")
	class Ihandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
			} else {
				// Code 100 only asks this thread to start the WebView lookup; every other code
				// goes to the callback with arg1 as errCode and obj as the value.
				if (msg.what == 100) {
					reqGwidByWeb();
				} else {
					autCallBack.callback(msg.what, msg.arg1, msg.obj);
				}
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////
	class AuthThread extends Thread {

		@Override
		public void run() {
			final AppCache cache = AppCache.get();
			do {
				// Incremented first, so the first pass has autTimes equal to 1.
				autTimes++;

				// With no connection or a non-Wi-Fi network the thread reports once and ends
				// without retrying.
				if (!Utils.isNetworkConnected(context)) {
					sendHandlerMessge(AuthCallBack.NET_ERR, -500, "网络连接异常");
					return;
				}

				if (Utils.getNetWorkStatus(context) != ConnectivityManager.TYPE_WIFI) {
					sendHandlerMessge(AuthCallBack.NO_WIFI, -500, "当前网络不是Wi-fi");
					return;
				}

				String gwid = cache.getString("key_gwid");
				// A cached gw_id is reused while isNewGwid is true; otherwise the lookup below
				// runs.
				if (isNewGwid && !TextUtils.isEmpty(gwid)) {
				} else {

					// Up to three WebView lookups, each waiting at most 30 seconds for a result.
					for (int i = 0; i < 3; i++) {
						// Cleared before the request so a result from an earlier attempt is not
						// taken for this one.
						gwidRes = null;
						mhandler.sendEmptyMessage(100);
						try {
							synchronized (lock) {
								// 回调可能先到，也可能不来(WebView 已销毁或卡住)
								if (gwidRes == null && !isStop) {
									// Checking gwidRes under the monitor first means a notify that
									// came before this wait is not missed.
									lock.wait(30 * 1000);
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();

						}
						if (isStop) {
							return;
						}
						if (gwidRes != null && gwidRes.state == AuthCallBack.GetGW_ID_OK) {
							sendHandlerMessge(gwidRes.state, gwidRes.code,gwidRes.message);
							// parseUrl has already stored the new gw_id, so it is read back from
							// the cache.
							gwid = AppCache.get().getString("key_gwid");
							isNewGwid = true;
							break;
						}
					}
					// After three failed attempts the last Response is reported, or a generic
					// failure if none arrived.
					if (TextUtils.isEmpty(gwid)) {
						if (gwidRes != null) {
							sendHandlerMessge(gwidRes.state, gwidRes.code,gwidRes.message);
						} else {
							sendHandlerMessge(AuthCallBack.GetGW_ID_ERR,-500, "Gwid 获取失败!");
						}
						return;
					}
				}
				String autUrl = cache.getString("key_oldUrl");
				autUrl = autUrl + "&type=3&phone=" + cache.getUserName();
				AsyTask asyTask = AsyTask.build(autUrl).setClass(AuthorizeBean.class);
				// Blocks this thread until the authorization request returns its parsed bean or
				// null.
				AuthorizeBean autBean = (AuthorizeBean) asyTask.synsStart();
				if (autBean == null) {
					sendHandlerMessge(AuthCallBack.AUTH_ERR, -500, "认证失败");
					// From the second attempt on, a failure clears isNewGwid so the next pass
					// fetches a fresh gw_id.
					if (autTimes > 1) {
						isNewGwid = false;
					}
				} else {
					// autBean is non-null here, so code is always autBean.error.
					int code = autBean == null ? -100 : autBean.error;// {"code":0,"msg":"用于在页面上显示的信息（不是错误原因）"}
					if (0 == code) {
						boolean isok = sendToken(autBean.token_url);
						// Success needs both the token request to return 200 and the gateway to
						// report auth:2; otherwise the loop tries again with no message.
						if (isok && isAuthoise()) {
							sendHandlerMessge(AuthCallBack.AUTH_OK, code, autBean);
							isStop = true;
						}
					} else {// 8:设备已认证过,无需重复认证(mac)；9:设备已认证过,无需重复认证(ip) ；
						// Codes 5 and 6 are also reported as AUTH_OK and end the loop.
						if ((5 ==code || 6 == code)|| (8 == code || 9 == code)) {
							sendHandlerMessge(AuthCallBack.AUTH_OK, code, autBean);
							isStop = true;
						}else{
							sendHandlerMessge(AuthCallBack.AUTH_ERR, code,autBean);
							if (autTimes > 1) {
								isNewGwid = false;
							}
						}
					}
				}
			} while (autTimes < 4 && !isStop);
		}
	}

	/**
	 * Result of one request or lookup; state carries an AuthCallBack code, and 0 means none was
	 * set.
	 */
	class Response {
		int code = -500;// 200请求响应正常,
						// 3xx转向请求，
						// 其它都是错误
		String message = "";// 错误信息
		String value = "";// 返回值
		boolean isRedirects = false;
		int state = 0;

		@Override
		public String toString() {
			// Log-only text shaped like JSON; message and value are not escaped.
			return "\"Response\":{ \"code\":" + code + ",\"message\":\""
					+ message + "\",\"value\":\"" + value
					+ "\",\"isRedirects\":" + isRedirects + "\",\"state\":"
					+ state + "}";
		}
	}

	/**
	 * The constants are passed as state to callback and also serve as handler message codes,
	 * delivered through Ihandler.
	 */
	public interface AuthCallBack {

		// 错误编号：以下为认证状态码，以0xA111开始
		int GetGW_ID_ERR = 0xA113;
		int GetGW_ID_ERR_NOTNET = 0xA117;
		int AUTH_ERR = 0xA116;
		int GetGW_ID_OK = 0xA114;
		int AUTH_OK = 0xA115;
		int NET_ERR =  0xA111;
		int NO_WIFI =  0xA112;

		/**
		 * 状态返回
		 * 
		 * @param state
		 *            状态编号
		 * @param errCode
		 *            错误码，成功是：0
		 * @param obj
		 *            返回值
		 */
		void callback(int state, int errCode, Object obj);
	}

	// 发送回复消息
	private void sendHandlerMessge(int what, int arg1, Object obj) {
		// Message.obtain takes a pooled message; sendMessage queues it for Ihandler, so the
		// callback runs on the handler's thread, not on AuthThread.
		Message message = Message.obtain();
		message.what = what;
		message.arg1 = arg1;
		message.obj = obj;
		mhandler.sendMessage(message);
	}
}
