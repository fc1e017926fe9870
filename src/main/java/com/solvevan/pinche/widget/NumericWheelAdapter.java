/*
 * Maps wheel index i to the number minValue + i. For example, new NumericWheelAdapter(1, 12) has
 * 12 items and index 0 shows "1". An index outside 0..count-1 gives null.
 */
package com.solvevan.pinche.widget;

/**
 * 数字滚轮：min到max(含)，可带格式，例如 "%02d" 显示为 "03"。
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
