/*
 * Filters home page data by a type string. One method returns every matching detail item in its
 * original order; the other returns the first matching area, or null.
 */
package com.renlarex.wifi.utils;

import com.renlarex.wifi.bean.IndexAreaBean;
import com.renlarex.wifi.bean.IndexDetailBean;

import java.util.ArrayList;

/**
 * 首页数据按类型筛选
 */
public class IndexUtils {

	/**
	 * 某类型的条目，保持原顺序
	 */
	public static ArrayList<IndexDetailBean> fitlerDetailsForIcon(ArrayList<IndexDetailBean> details, String type) {
		ArrayList<IndexDetailBean> list = new ArrayList<IndexDetailBean>();
		if (details != null) {
			for (IndexDetailBean bean : details) {
				// Calling equals on type means type must not be null. Items with a null type are
				// skipped, and null details give an empty list.
				if (type.equals(bean.type)) {
					list.add(bean);
				}
			}
		}
		return list;
	}

	/**
	 * 某类型的第一个区域，没有时返回 null
	 */
	public static IndexAreaBean fitlerAreasForMore(ArrayList<IndexAreaBean> areas, String type) {
		if (areas != null) {
			for (IndexAreaBean bean : areas) {
				if (type.equals(bean.type)) {
					return bean;
				}
			}
		}
		return null;
	}
}
