/*
 * WheelView calls these once per gesture, at its start and after snapping.
 */
package com.solvevan.pinche.widget;

/**
 * 滚轮拖动开始和结束的监听
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
