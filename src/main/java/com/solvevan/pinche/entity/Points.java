package com.solvevan.pinche.entity;

/**
 * Boxed coordinates, Baidu per the field notes; either may be null.
 */
public class Points {
	/**
	 * lat:纬度  百度
	 */
	public Double lat;
	/**
	 * lng:经度   百度
	 */
	public Double lng;
	
    /**
     * name:城市、区域名
     */
	public String name;
}
