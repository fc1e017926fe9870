// Stand-in for the Baidu map SDK v2 (not served): a route plan, one route with its length and time.
package com.baidu.mapapi.search;

public class MKRoutePlan {

	private final MKRoute route;
	private final int distance;
	private final int time;

	MKRoutePlan(MKRoute route, int distance, int time) {
		this.route = route;
		this.distance = distance;
		this.time = time;
	}

	public int getNumRoutes() {
		return 1;
	}

	public MKRoute getRoute(int index) {
		return index == 0 ? route : null;
	}

	/** metres */
	public int getDistance() {
		return distance;
	}

	/** seconds */
	public int getTime() {
		return time;
	}
}
