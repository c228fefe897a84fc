package com.org.ihp.main;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
