package com.org.ihp.util;

import android.os.Environment;

public class FileUtil {
	public String filepath;

	public FileUtil() {
		// With no mounted SD card there is no folder, and filepath stays null.
		String root = getSDRootPath();
		filepath = root == null ? null : root+"/DHKJ";
	}
	public static String getSDRootPath() {
		// 判断sd卡是否存在
		boolean sdCardExist = hasSdcard();
		return sdCardExist ? Environment.getExternalStorageDirectory()
				.toString() : null;// 获取根目录
	}
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
}
