/*
 * Static helpers for network and device state: the Wi-Fi gateway address, connectivity and network
 * class, a reachability probe against an external page, and the app version. It also holds a phone
 * number check, an MD5 hex digest, the Wi-Fi MAC address, raw bitmap loading and a debug log call.
 */
package com.renlarex.wifi.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lib.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class Utils {

	/**
	 * DHCP 分配的网关地址，没有时返回 ""
	 */
	public static String getGateWayIP(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo info = wm == null ? null : wm.getDhcpInfo();
		// A gateway of 0 means DHCP supplied none, and that is reported as the empty string.
		if (info == null || info.gateway == 0) {
			return "";
		}
		int ip = info.gateway;
		// DhcpInfo stores the first octet in the lowest byte; for example, 0x0101A8C0 becomes
		// 192.168.1.1.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		return info != null && info.isConnected();
	}

	/**
	 * 网络类型：-1 无网络，1 Wi-Fi，2 2G，3 3G/4G
	 */
	public static int getNetWorkStatus(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// TYPE_WIFI equals 1, so the Wi-Fi result matches the code listed above.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return ConnectivityManager.TYPE_WIFI;
		}
		// The listed subtypes are 2G radio technologies. Every other subtype, including unknown
		// ones and non-mobile networks such as Ethernet, is reported as 3.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		default:
			return 3;
		}
	}

	public static Bitmap readBitmap(Context ctx, int rawId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves memory but drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = ctx.getResources().openRawResource(rawId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 记录认证步骤
	 */
	public static void show(Context ctx, String msg) {
		Log.d(ctx.getClass().getSimpleName(), msg);
	}

	/**
	 * 能否访问外网：直接请求网易首页，返回 200 且页面含"网易"（不是认证页的跳转）
	 */
	public static boolean isNetworkOnline(Context ctx) {
		// This is blocking network I/O. On the main thread, Android throws
		// NetworkOnMainThreadException, which is not an IOException and escapes the catch.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://www.163.com").openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Redirects are not followed, so a redirect, for example to an authentication page,
			// gives a non-200 code and false.
			conn.setInstanceFollowRedirects(false);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			StringBuilder sb = new StringBuilder();
			Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
			char[] buf = new char[1024];
			int len;
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			reader.close();
			// A 200 page without the expected marker text, such as a portal page served in place
			// of the real one, also counts as offline.
			return sb.indexOf("网易") != -1;
		} catch (IOException e) {
			Log.d("判断网络连接失败,msg:" + e.getMessage());
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String getVersion(Context ctx) {
		try {
			// Returns the manifest versionName, or "" if the package lookup fails.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 大陆手机号：1 开头的 11 位数字
	 */
	public static boolean isPhoneNo(String num) {
		// matches requires the whole string to fit: a 1, a digit from 3 to 9, then nine digits.
		// For example, 13812345678 passes and 12345678901 fails.
		return num != null && num.matches("1[3-9]\\d{9}");
	}

	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and formatting with %02x gives two lowercase hex digits per
				// byte, 32 characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e(e.getMessage());
			return "";
		}
	}

	public static String getMacAddres(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		// Null when the Wi-Fi service or its connection info is unavailable.
		return info == null ? null : info.getMacAddress();
	}
}
