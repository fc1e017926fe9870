package com.solvevan.pinche.utils;

public class AcrossPtUtils {
	/**
	 * Joins "@"-separated points with commas and drops blank parts, so "a@b@c" gives "a,b,c".
	 * Blank input gives "".
	 */
	public static String getAcrossPt(String acrossPts){
		String points = "";
		if(StringUtils.isNotBlank(acrossPts)){
			String[] nears = acrossPts.split("@");
			for(int i=0;i<nears.length;i++){
				String point = nears[i];
				if(StringUtils.isNotBlank(point)){
					if(i+1<nears.length){
						points+=point+",";
					}else{
						points+=point;
					}
				}
			}
			return points;
		}else{
			return points;
		}
	}
}
