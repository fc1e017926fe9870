package com.solvevan.pinche.entity;

import com.alibaba.fastjson.JSONArray;

/**
 * 引导页
 */
public class GuidePager {
	/**
	 * 引导页版本号
	 */
	public int version = -1;
	/*引导页列表*/
	public JSONArray guideList;
	/**
	 * 引导页消息提示
	 */
	public String msg;
	
	/*欢迎页图片*/
	public String welcomePager;
	
	/*停留时长*/
	public int delayTime;	
	
	/*引导页显示*/
	public String type;//1:APP引导页  2：欢迎页 3：欢迎页 + APP显示
}
