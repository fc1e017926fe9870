package com.solvevan.pinche.entity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 拼车查询条件
 *
 */
public class PincheQueryCondition implements Serializable {
	
	/**
	 * RESET_ALL runs the date, distance and other resets together.
	 */
	public static final int RESET_ALL=0;
	public static final int RESET_DATE=1;
	public static final int RESET_DISTANCE= 2;
	public static final int RESET_OTHER= 3;

    /**
     * A new boolean array is all false, so all four flags are set true here.
     */
    public PincheQueryCondition(){
    	Arrays.fill(flags,true);
    }
	
	/**
	 * 0 不限 1 上午 2下午  3 中午 4 晚上 6 上午+下午 8 全部
	 */
	public String timepart = "0";
	public String plandatestr;
	
	/**
	 * 性别
	 */
	public String sex = "";
	
	/**
	 * Null until resetSeatnum or a RESET_OTHER or RESET_ALL reset sets them.
	 */
	public Integer offerseatnum;
	public Integer leavemember;
	
	/**
	 *  出发地点是否过滤
	 */
	public Boolean driverstarttypeflag = true;
	/**
	 * 目的地是否过滤
	 */
	public Boolean driverdestinationtypeflag = true;
	
	
	/**
	 * 出发地点是否过滤
	 */
	public Boolean passengerstarttypeflag = true;
	/**
	 * 目的地是否过滤
	 */
	public Boolean passengerdestinationtypeflag = true;
	
	/**
	 * 查询条件 false 登录不可用 true可用
	 */
	public boolean[] flags = new boolean[4];
	
	public void resetSeatnum() {
		this.sex = "";
		this.leavemember = 1;
		// Same values as the RESET_OTHER branch of reset; keep the two in step.
		this.offerseatnum = 4;
	}
	
	public void resetDistance() {
		// Mirrors the RESET_DISTANCE branch of reset; change both together.
		driverstarttypeflag = true;
		//目的地是否过滤
		driverdestinationtypeflag = true;
		
		
		//出发地点是否过滤
		passengerstarttypeflag = true;
		//目的地是否过滤
		passengerdestinationtypeflag = true;
		
		
		Arrays.fill(flags , true);
		
		samewaypsngrsetminsamemile = null;
		setmaxneedseatnum=null;
		driversetminsamemile = null;
		passengersetminsamemile = null ;
		
		drivernearmiles = DRIVER_DEFAULT_DISTANCE;
		passengernearmiles =  PASSENGER_DEFAULT_DISTANCE;
		samewaypsngrnearmiles = DEFAULT_DISTANCE;
	}
	
	/**
	 * Mirrors the RESET_DATE branch of reset.
	 */
	public void resetTime() {
		this.plandatestr = null;
		this.timepart = "0";
	}
	
	/**
	 * 按类型重置查询条件
	 * @param type RESET_ALL / RESET_DATE / RESET_DISTANCE / RESET_OTHER
	 */
	public void reset(int type) {
		// plantype is cleared for every type, including unknown ones, which reset nothing else.
		this.plantype = null;
		if(RESET_DISTANCE == type || RESET_ALL == type){
			driverstarttypeflag = true;
			//目的地是否过滤
			driverdestinationtypeflag = true;
			
			
			//出发地点是否过滤
			passengerstarttypeflag = true;
			//目的地是否过滤
			passengerdestinationtypeflag = true;
			
			
			Arrays.fill(flags , true);
			
			samewaypsngrsetminsamemile = null;
			setmaxneedseatnum=null;
			driversetminsamemile = null;
			passengersetminsamemile = null ;
			
			drivernearmiles = DRIVER_DEFAULT_DISTANCE;
			passengernearmiles =  PASSENGER_DEFAULT_DISTANCE;
			samewaypsngrnearmiles = DEFAULT_DISTANCE;
		}
		
		if(RESET_DATE == type || RESET_ALL == type){
			this.plandatestr = null;
			this.timepart = "0";
		}
		
		if(RESET_OTHER == type || RESET_ALL == type){
			this.sex = "";
			this.leavemember = 1;
			this.offerseatnum = 4;
		}
	}
	
	/*计划类型:开车拼车计划：1  搭车拼车计划：2*/
	public String plantype;
	
	/*搭便车(乘客) 开始距离(公里) */
	public Integer  passengersetminsamemile;
  /*开便车(乘客) 开始距离(公里)*/
  public Integer  driversetminsamemile;
	/*搭开车(乘客) 开始距离(公里)*/
    public Integer  samewaypsngrsetminsamemile;
  	public Integer  setmaxneedseatnum;

	/*------------------------按里程查询start--------------------------*/
    public static final int DEFAULT_DISTANCE = 1000;
    public static final int DRIVER_DEFAULT_DISTANCE = 1000;
    public static final int PASSENGER_DEFAULT_DISTANCE = 500;
	 /*按里程查询开车 距离多少公里内 硬性需求*/
    public Integer drivernearmiles = DRIVER_DEFAULT_DISTANCE;
    
    /*按里程查询搭车 距离多少公里内 硬性需求*/
   public Integer passengernearmiles = PASSENGER_DEFAULT_DISTANCE;
    
    /*搭开车距离多少公里内 硬性需求*/
    public Integer samewaypsngrnearmiles = DEFAULT_DISTANCE;
	/*------------------------按里程查询end--------------------------*/

}
