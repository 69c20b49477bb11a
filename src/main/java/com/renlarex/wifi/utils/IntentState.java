/*
 * Intent action strings for refreshing user info and network time.
 */
package com.renlarex.wifi.utils;

public class IntentState {
	public static final String refeshUserInfo = "android.action.renlarex.refeshUserInfo";
	public static final String refeshNetworkTime = "android.action.renlarex.refeshNetworkTime";
}
