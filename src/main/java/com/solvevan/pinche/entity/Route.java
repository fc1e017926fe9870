package com.solvevan.pinche.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 路线: the points it passes, in order.
 */
public class Route implements Serializable {

	public ArrayList<Point> points;
}
