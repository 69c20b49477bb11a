/*
 * Serializable notice with a title and content, so it can travel as an Intent extra.
 */
package com.renlarex.wifi.bean;

import java.io.Serializable;

/**
 * 公告
 */
public class SpeakerBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String content;
}
