/*
 * Remaining online time reply: a success flag, the remaining amount in last, and a shop name.
 */
package com.renlarex.wifi.bean;

/**
 * 上网剩余时间
 */
public class GatewayBean {
	public boolean success;
	public int last;
	public String shopname;
}
