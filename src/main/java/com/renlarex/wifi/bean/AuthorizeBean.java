/*
 * Serializable network authorization reply with an error code, a message, a token url and payer
 * fields, with getters for the payer fields.
 */
package com.renlarex.wifi.bean;

import java.io.Serializable;

/**
 * 上网认证结果
 */
public class AuthorizeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int error;
	public String msg;
	public String token_url;
	public String payman;
	public String payphone;

	public String getPayman() {
		return payman;
	}

	public String getPayphone() {
		return payphone;
	}
}
