/*
 * Profile reply: a success flag with member info and factory details.
 */
package com.renlarex.wifi.bean;

/**
 * 个人资料
 */
public class PersonResult {
	public boolean success;
	public PersonBean info;
	public FactoryBean factory;
}
