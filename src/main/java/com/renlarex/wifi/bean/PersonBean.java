/*
 * Plain holder of member profile fields, all strings, including image and label values.
 */
package com.renlarex.wifi.bean;

/**
 * 会员信息
 */
public class PersonBean {
	public String fullName;
	public String nickname;
	public String marrage;
	public String tel;
	public String address;
	public String img;
	public String sex;
	public String birthday;
	public String signature;
	public String label;
}
