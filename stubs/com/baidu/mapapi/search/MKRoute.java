// Stand-in for the Baidu map SDK v2 (not served): a route, a polyline with one step per vertex.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKRoute {

	private final ArrayList<GeoPoint> points;

	MKRoute(ArrayList<GeoPoint> points) {
		this.points = points;
	}

	public int getNumSteps() {
		return points.size();
	}

	public MKStep getStep(int index) {
		return new MKStep(points.get(index));
	}

	/**
	 * One polyline holding every vertex.
	 */
	public ArrayList<ArrayList<GeoPoint>> getArrayPoints() {
		ArrayList<ArrayList<GeoPoint>> lines = new ArrayList<ArrayList<GeoPoint>>();
		lines.add(new ArrayList<GeoPoint>(points));
		return lines;
	}

	public GeoPoint getStart() {
		return points.get(0);
	}

	public GeoPoint getEnd() {
		return points.get(points.size() - 1);
	}
}
