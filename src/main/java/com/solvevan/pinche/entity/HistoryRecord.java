/*
 * Stores a visited place with integer micro-degree coordinates and converts to and from PlacePoi.
 */
package com.solvevan.pinche.entity;

/**
 * 地点历史记录
 */
public class HistoryRecord {
	
	public int id;
    /*纬度*/
	public int lat; 
	/*经度*/
	public int lng;
	/**
     * 地点名称
     */
	public String name;
	/**
     * 地址
     */
	public String address;
	/**
     * 城市
     */
	public String cityname;
	
	public String extra;
	
	public long createtime;
	
	public HistoryRecord(){
		
	}
	
	public HistoryRecord (PlacePoi poi){
		if(poi!=null){
			// A null lat or lng becomes 0. For example, 31.2345678 times 1e6 truncates to
			// 31234567, so a round trip through toPlacePoi keeps only six decimals.
			this.lat = poi.lat == null ? 0 : (int)( poi.lat * 1e6);
			this.lng = poi.lng == null ? 0 : (int)(poi.lng * 1e6);
			this.name = poi.name;
			this.address = poi.address;
			this.cityname = poi.cityname;
			this.createtime = System.currentTimeMillis() ;
		}
	}
	
	public PlacePoi toPlacePoi(){
		PlacePoi poi = new PlacePoi();
		// Multiplying by 1.0 forces double division; id, extra and createtime are not carried over
		// to the PlacePoi.
		poi.lat = lat*1.0/1e6;
		poi.lng = lng*1.0/1e6;
		poi.address = address;
		poi.cityname = cityname;
		poi.name = name;
		return poi;
	}
	
}
