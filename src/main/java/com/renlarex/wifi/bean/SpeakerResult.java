/*
 * Notice list reply holding the notices in rows.
 */
package com.renlarex.wifi.bean;

import java.util.ArrayList;

/**
 * 公告列表
 */
public class SpeakerResult {
	public ArrayList<SpeakerBean> rows;
}
