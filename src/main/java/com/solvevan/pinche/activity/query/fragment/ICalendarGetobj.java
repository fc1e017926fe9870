/*
 * Declares a single accessor, getMap, returning an untyped Map.
 */
package com.solvevan.pinche.activity.query.fragment;

import java.util.Map;

public interface ICalendarGetobj {
	Map getMap();
}
