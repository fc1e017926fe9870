package com.solvevan.pinche.entity;

import java.io.Serializable;

/**
 * 经纬度坐标点
 */
public class Point implements Serializable {

	public double lat;

	public double lng;
}
