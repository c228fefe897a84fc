/*
 * Orders version strings piece by piece, splitting each at runs of characters other than ASCII
 * letters and digits; null sorts before any string and two nulls compare equal.
 */
package com.org.Updata;

import java.util.Comparator;

/**
 * 比较是否为更新版本
 *
 */
public class VersionStringComparator implements Comparator<String> {

	@Override
	public int compare(String str1, String str2) {
		int res = 0;
		// Process nulls first
		if (str1 != null || str2 != null) {

			if (str1 == null) {
				return -1; // null sorts before any version
			}
			if (str2 != null) {
				String[] arr1 = str1.split("[^a-zA-Z0-9]+");
				String[] arr2 = str2.split("[^a-zA-Z0-9]+");

				int minLen = Math.min(arr1.length, arr2.length);
				// The loop runs one step past the shorter array so that a prefix sorts first:
				// "1.2" against "1.2.1" reaches i == 2 and gives -1.
				for (int i = 0; i <= minLen; ++i) {
					if (i == arr1.length) {
						if (i != arr2.length) {
							res = -1;
						}
						break;
					} else if (i == arr2.length) {
						res = 1;
						break;
					}

					// A piece that is not a plain number keeps Integer.MAX_VALUE and sorts after
					// any number; "1.10" against "1.9" gives 10 - 9 = 1.
					int value1 = Integer.MAX_VALUE;
					try {
						value1 = Integer.parseInt(arr1[i]);
					} catch (Exception e) {
					}

					int value2 = Integer.MAX_VALUE;
					try {
						value2 = Integer.parseInt(arr2[i]);
					} catch (Exception e) {
					}

					if (value1 != value2) {
						res = value1 - value2;
						break;
					}

					// both versions have same values
					int stringComp = arr1[i].compareTo(arr2[i]);
					if (stringComp != 0) {
						res = stringComp;
						break;
					}

				}
			} else
				res = 1; // null sorts before any version
		}
		return res;
	}

}
