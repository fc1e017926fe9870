/*
 * Helpers for the Baidu map SDK that render a view into a bitmap, build polyline graphics from
 * coordinate lists, and pick one of sixteen stored map keys at random.
 */
package com.solvevan.pinche.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.entity.Points;

import java.util.ArrayList;

public class BMapUtil {
	
	/**
	 * Filled once by the static block; getBaiduMapKey needs all 16 slots to be set.
	 */
	public static String[] keys = new String[16];
	
	static{
		keys[0] = "BAIDU_MAP_KEY_PLACEHOLDER_00";
		keys[1] = "BAIDU_MAP_KEY_PLACEHOLDER_01";
		keys[2] = "BAIDU_MAP_KEY_PLACEHOLDER_02";
		keys[3] = "BAIDU_MAP_KEY_PLACEHOLDER_03";
		keys[4] = "BAIDU_MAP_KEY_PLACEHOLDER_04";
		keys[5] = "BAIDU_MAP_KEY_PLACEHOLDER_05";
		keys[6] = "BAIDU_MAP_KEY_PLACEHOLDER_06";
		keys[7] = "BAIDU_MAP_KEY_PLACEHOLDER_07";
		keys[8] = "BAIDU_MAP_KEY_PLACEHOLDER_08";
		keys[9] = "BAIDU_MAP_KEY_PLACEHOLDER_09";
		keys[10] = "BAIDU_MAP_KEY_PLACEHOLDER_10";
		keys[11] = "BAIDU_MAP_KEY_PLACEHOLDER_11";
		keys[12] = "BAIDU_MAP_KEY_PLACEHOLDER_12";
		keys[13] = "BAIDU_MAP_KEY_PLACEHOLDER_13";
		keys[14] = "BAIDU_MAP_KEY_PLACEHOLDER_14";
		keys[15] = "BAIDU_MAP_KEY_PLACEHOLDER_15";
	}

	
	/**
	 * 通过view获取bitmap
	 * @param view
	 */
	public static Bitmap getBitmapFromView(View view) {
		// Drops any old cache, measures with UNSPECIFIED so the view takes its content size, and
		// lays it out at the origin, so even a view not yet attached has non-zero bounds before
		// its cache is drawn.
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		return view.getDrawingCache(true);
	}
	
	/**
	 * 此方法用于制造一条路线
	 * @param points
	 */
	public static Graphic drawLine(ArrayList<Points> points){
		if(points!=null&&!points.isEmpty()){
			GeoPoint[] linePoints = new GeoPoint[points.size()];
			for(int i = 0;i<points.size() ;i++){
				Points p = points.get(i);
				// Degrees are scaled by 1E6 and truncated to int, e.g. a latitude of 31.5 becomes
				// 31500000.
				linePoints[i] = new GeoPoint((int)(p.lat*1E6), (int)(p.lng*1E6));
			}
			// -1 selects the orange style.
			return drawLine(linePoints,-1);
		}else{
			return null;
		}
	}
	
	/**
	 * 此方法用于制造一条路线(color为1时绿色,否则橙色)
	 * @param linePoints
	 * @param color
	 */
	public static Graphic drawLine(GeoPoint[] linePoints,int color){
		Geometry lineGeometry = new Geometry();
		//设置线的坐标点串。
		lineGeometry.setPolyLine(linePoints);
		
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		// 1 gives opaque green; any other value gives opaque orange (255,124,3). The line is drawn
		// 3 wide.
		if(color==1){
			lineColor.red = 0;
			lineColor.green = 255;
			lineColor.blue = 0;
			lineColor.alpha = 255;
		}else{
			lineColor.red = 255;
			lineColor.green = 124;
			lineColor.blue = 3;
			lineColor.alpha = 255;
		}
		
		//设置线的样式和颜色。
		lineSymbol.setLineSymbol(lineColor, 3);
		
		//生成几何线的图形。使用该函数可以生成多种的图形、如点、线等。
		return new Graphic(lineGeometry,lineSymbol);
	}
	
	/**
	 * 获取key值
	 */
	public static String getBaiduMapKey(){
		// Math.random is in [0,1), so the index runs 0 to 15, e.g. 0.99 gives 15.
		int index = (int)(Math.random()*16);
		return keys[index];
	}
}
