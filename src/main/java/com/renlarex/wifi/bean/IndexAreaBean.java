/*
 * Home page area entry with a type code, a display name and a link.
 */
package com.renlarex.wifi.bean;

/**
 * 首页区域（更多链接）
 */
public class IndexAreaBean {
	public String type;
	public String name;
	public String linkUrl;

	public String getName() {
		return name;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
