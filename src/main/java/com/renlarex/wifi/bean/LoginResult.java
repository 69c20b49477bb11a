/*
 * Login reply that combines status fields, the account record in obj and the network authorization
 * in gateway. UserBean holds account and profile strings.
 */
package com.renlarex.wifi.bean;

/**
 * 登录返回结果，gateway 为上网认证结果
 */
public class LoginResult {
	public boolean success;
	public int error;
	public String msg;
	public boolean newTask;
	public UserBean obj;
	public AuthorizeBean gateway;

	public static class UserBean {
		public String username;
		public String password;
		public String memberId;
		public String fullName;
		public String tel;
		public String sex;
		public String nickname;
		public String marrage;
		public String signature;
	}
}
