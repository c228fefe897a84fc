/*
 * Holds one camera's arm state as text, readable only through its getter.
 */
package com.org.ihp.entity;

/**
 * Plain data holder for a camera's arm state text.
 */
public class CameraState {
	private String content;

	public String getContent() {
		return content;
	}
}
