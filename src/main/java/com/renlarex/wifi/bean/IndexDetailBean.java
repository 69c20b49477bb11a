/*
 * Home page item whose type string decides which section shows it. IndexUtils filters item lists
 * by that string.
 */
package com.renlarex.wifi.bean;

/**
 * 首页条目：1 轮播图，2 快捷按钮，3 商品，4 视频，5 游戏，6 推广图片
 */
public class IndexDetailBean {
	public String type;
	public String title;
	public String showUrl;
	public String infoUrl;
	public String showPrice;

	public String getTitle() {
		return title;
	}

	public String getShowUrl() {
		return showUrl;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public String getShowPrice() {
		return showPrice;
	}
}
