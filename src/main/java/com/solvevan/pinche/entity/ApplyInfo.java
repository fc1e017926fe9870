/*
 * Adds an application count to a plan list item and derives its role label, role icon and start
 * and end map points from inherited plan fields.
 */
package com.solvevan.pinche.entity;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.R;

/**
 * 申请列表项
 */
public class ApplyInfo extends TPlanInfo {

	public Integer applyNum = 0;
	
	
	public String getUserRole() {
		return "1".equals(usertype)?"我开车":"2".equals(usertype)?"我搭车":"3".equals(usertype)? "我开车也搭车":"";
	}
	public int getUserTypeImageResid(){
		// Returns -1 when usertype is not 1 to 3, so callers must check the value before using it
		// as a drawable id.
		return "1".equals(usertype)?R.drawable.icon_record_driver_flag:"2".equals(usertype)?R.drawable.icon_record_passenager_flag:"3".equals(usertype) ? R.drawable.icon_record_driver_passenager : -1 ;
	}
	public GeoPoint getStartPoint(){
		// GeoPoint takes latitude first, then longitude, in micro-degrees. The y fields go first,
		// scaled by 1E6, so 31.2 becomes 31200000 and any finer fraction is truncated.
		return new GeoPoint((int)(starty*1E6) ,  (int)(startx*1E6));
	}
	
	public GeoPoint getEndPoint(){
		return new GeoPoint((int)(destinationy*1E6) ,  (int)(destinationx*1E6));
	}
}
