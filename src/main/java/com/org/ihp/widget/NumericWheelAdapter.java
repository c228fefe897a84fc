/*
 * Turns an inclusive integer range into wheel items. Index i shows min + i, either through the
 * format or as a plain number. getItemsCount and getItemAt decide the range, and getMaximumLength
 * uses them to find the widest text for sizing.
 */
package com.org.ihp.widget;

/**
 * Numeric wheel adapter.
 * <p>
 * Offers the whole numbers from min to max, both included, e.g. 1..12 for months.
 */
public class NumericWheelAdapter implements WheelAdapter {

	/** The smallest value */
	private final int minValue;

	/** The largest value */
	private final int maxValue;

	/** The format of each item, e.g. "%02d", or null for plain numbers */
	private final String format;

	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param format the format string, e.g. "%02d" shows 3 as "03"
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes give null, and WheelView skips a null item when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// For the range 1..12, index 2 gives 3, or "03" with the format "%02d".
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		// 1..12 gives 12. A range with max below min counts as empty instead of giving a negative
		// count.
		return maxValue < minValue ? 0 : maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Formats every item to find the widest one, so the cost grows with the range. An empty
		// range gives 0.
		int maxLen = 0;
		for (int index = 0; index < getItemsCount(); index++) {
			maxLen = Math.max(maxLen, getItem(index).length());
		}
		return maxLen;
	}
}
