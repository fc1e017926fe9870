/*
 * Parses a reverse-geocoding JSON reply into the city, formatted address, business area and a list
 * of nearby points of interest, picking the nearest point as it goes. The constructor stores the
 * text and calls parse at once, so the fields are filled when construction returns. An empty
 * string or a nonzero status leaves them null, and getShortAddress then trims the address for
 * display.
 */
package com.solvevan.pinche.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;

public class BaiduGeoCoder {
	
	public int status;
	
	public static final int MAX_LENGTH = 18;
	private String json;
	public String cityname;
	
	public String business;
	
	public String address;
	
	public ArrayList<Pois> pois;
	public Pois nearestPoi;
	
	/**
	 * An address longer than MAX_LENGTH keeps its first 18 characters and gains "...", so a
	 * 20-character address returns 21 characters. Blank or short addresses come back unchanged.
	 */
	public String getShortAddress(){
		if(StringUtils.isNotBlank(address) && address.length()>MAX_LENGTH){
			return new StringBuilder(address.substring(0 , MAX_LENGTH)).append("...").toString();
		}else{
			return address;
		}
	}
	public BaiduGeoCoder(String json){
		this.json = json;
		parse();
	}
	
	
	public static class Pois{
		public String addr;
		public String name;
		public String poiType;
		public String distance;
		
		public Pois(JSONObject obj){
			if(obj!=null){
				this.addr = obj.getString("addr");
				this.name = obj.getString("name");
				this.poiType = obj.getString("poiType");
				this.distance = obj.getString("distance");
			}
		}
		
		/**
		 * 是否比给定的点更近；给定的点为空时视为更近
		 * @param pois the pois
		 * @return the boolean
		 */
		public boolean isNearThen(Pois pois) {
			// Distances are parsed as integers, so a non-numeric value throws
			// NumberFormatException. If either distance is blank, the result is false.
			if(pois!=null){
				if(StringUtils.isNotBlank(distance) && StringUtils.isNotBlank(pois.distance)){
					int dis1 = Integer.parseInt(distance);
					int dis2 = Integer.parseInt(pois.distance);
					return dis1<dis2;
				}
				return false;
			}
			return true;
		}
		
		

	}
	
	
	public void parse(){
		if(StringUtils.isNotEmpty(json)){
			JSONObject r = JSONObject.parseObject(json);
			status = r.getIntValue("status");
			// Only status 0 is read further; any other status keeps just the status code.
			if(status==0){
				JSONObject result = r.getJSONObject("result");
				if(result!=null){
					JSONObject addressComponent = result.getJSONObject("addressComponent");
					if(addressComponent!=null){
						cityname = addressComponent.getString("city");
					}
					this.address = result.getString("formatted_address");
					this.business = result.getString("business");
					
					JSONArray jsonPois = result.getJSONArray("pois");
					if(jsonPois!=null){
						pois = new ArrayList<BaiduGeoCoder.Pois>();
						for(int i=0;i<jsonPois.size();i++){
							Pois p = new Pois(jsonPois.getJSONObject(i));
							// The first entry seeds nearestPoi, and a later entry replaces it only
							// when strictly closer, so on a tie the earlier entry stays. Entries
							// without a distance never replace it.
							if(nearestPoi!=null){
								if(p.isNearThen(nearestPoi)){
									nearestPoi = p;
								}
							}else{
								nearestPoi = p;
							}
							pois.add(p);
						}
					}
				}

			}
			
		}
		
	}

}
