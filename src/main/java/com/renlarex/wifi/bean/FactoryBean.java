/*
 * Plain holder of a member's workplace fields, all strings.
 */
package com.renlarex.wifi.bean;

/**
 * 工厂信息
 */
public class FactoryBean {
	public String factoryName;
	public String department;
	public String duty;
	public String workNo;
	public String label;
}
