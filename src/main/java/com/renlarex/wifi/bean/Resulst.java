/*
 * Generic reply carrying a success flag, a message and an id string.
 */
package com.renlarex.wifi.bean;

/**
 * 通用返回结果
 */
public class Resulst {
	public boolean success;
	public String msg;
	public String id;
}
