package com.solvevan.pinche.entity;

/**
 * 车辆信息
 */
public class TCarinfo extends BasePojo {

	public String id;

	public String userid;
	/** 车牌号(不含省份简称) */
	public String carnumber;

	public String cartype;

	public String carbrand;

	public String carphotopath;

	public String carcolor;

	public String carcomfort;

	public String insurance;
	/** 是否默认车辆 */
	public Boolean defaultflag;
	/** 座位数 */
	public Integer seatnum;
	/** 车牌省份简称 */
	public String carprovince;
	/** 完整车牌号 */
	public String carnumberfullname;
}
