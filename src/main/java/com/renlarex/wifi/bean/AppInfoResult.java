/*
 * Version check reply: a success flag plus the version details in obj.
 */
package com.renlarex.wifi.bean;

/**
 * 版本检查结果
 */
public class AppInfoResult {
	public boolean success;
	public AppInfoBean obj;
}
