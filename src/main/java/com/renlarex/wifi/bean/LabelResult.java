/*
 * Label list reply whose rows each carry only a title.
 */
package com.renlarex.wifi.bean;

import java.util.ArrayList;

/**
 * 标签列表
 */
public class LabelResult {
	public ArrayList<LabelBean> rows;

	public static class LabelBean {
		public String title;
	}
}
