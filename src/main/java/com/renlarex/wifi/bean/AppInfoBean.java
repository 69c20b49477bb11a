/*
 * Plain holder of the server's app version fields, all kept as strings.
 */
package com.renlarex.wifi.bean;

/**
 * 服务器上的应用版本
 */
public class AppInfoBean {
	public String versionCode;
	public String softBugInfo;
	public String androidUrl;
}
