/*
 * Holds an app name, version name, version description and URL as four String properties, each
 * null until its setter is called, with no parsing or comparison of versions.
 */
package com.org.ihp.entity;

public class VersionInfo {
	
	private String appname;
	private String verName;
	private String verinfo;
	private String url;
	
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public String getVerName() {
		return verName;
	}
	public void setVerName(String verName) {
		this.verName = verName;
	}
	public String getVerinfo() {
		return verinfo;
	}
	public void setVerinfo(String verinfo) {
		this.verinfo = verinfo;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
