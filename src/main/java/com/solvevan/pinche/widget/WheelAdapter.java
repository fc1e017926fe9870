package com.solvevan.pinche.widget;

/**
 * 滚轮的数据源
 */
public interface WheelAdapter {

	/**
	 * @return 条目数
	 */
	public int getItemsCount();

	/**
	 * @return 第index条的显示文字
	 */
	public String getItem(int index);
}
