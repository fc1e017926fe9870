/*
 * Shows the elements of a fixed array as wheel items. An index outside the array gives null, which
 * WheelView skips.
 */
package com.solvevan.pinche.widget;

/**
 * 数组滚轮，条目文字为元素的 toString()。
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
