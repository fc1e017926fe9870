/*
 * Creates a new Baidu MKSearch per call, bound to the application's shared map manager and to the
 * given listener, which receives the search results.
 */
package com.solvevan.pinche.utils;

import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.solvevan.pinche.PincheApplication;

/******************
 * 
 * 路径搜索mksearch
 * 
 */
public class RoutePlanSearch {

	public static MKSearch getInstance(MKSearchListener listener) {
		MKSearch mSearch = new MKSearch();
		mSearch.init(PincheApplication.getInstance().mBMapManager, listener);

		return mSearch;
	}

}
