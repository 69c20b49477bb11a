/*
 * Home page reply: a success flag, a message, an area list and detail items.
 */
package com.renlarex.wifi.bean;

import java.util.ArrayList;

/**
 * 首页数据
 */
public class IndexBean {
	public boolean success;
	public String msg;
	public ArrayList<IndexAreaBean> areas;
	public ArrayList<IndexDetailBean> detail;
}
