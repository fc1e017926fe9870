/*
 * Three states for a list: refreshing, loading more, or complete.
 */
package com.solvevan.pinche.activity;

public enum XListState {
		REFRESH, LOADMORE, COMPLETE;
}
