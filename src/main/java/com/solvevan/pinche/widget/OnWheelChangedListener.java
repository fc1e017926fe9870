/*
 * WheelView calls this only when the current index actually changes.
 */
package com.solvevan.pinche.widget;

/**
 * 滚轮当前条目变化的监听
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
