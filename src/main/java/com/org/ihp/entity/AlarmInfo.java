/*
 * Read-only alarm record: title, content and send time, all as strings, exposed only through
 * getters.
 */
package com.org.ihp.entity;

/**
 * Plain data holder for one alarm record. sendTime is text such as "Mar 5, 2024 3:04:05 PM".
 */
public class AlarmInfo {
	private String title, content, sendTime;

	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getSendTime() {
		return sendTime;
	}
}
