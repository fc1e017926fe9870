/*
 * Trip record holding route endpoints with city and county codes, time windows as both Date and
 * string, and seat counts. It also keeps separate driver, passenger and same-way-passenger
 * pricing, plus match and credit data for the other party. The getSeatNum and getPrice overloads
 * take either a numeric role code or a PRoleType and return display text, with "-" or "" when that
 * role's field is null. getStartPoint and getEndPoint turn the Double coordinates into map points
 * and need both coordinates set. PlanResult reads usertype as the codes "1", "2" and "3".
 */
package com.solvevan.pinche.entity;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.activity.PRoleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 行程内容表
 * 
 */
public class TPlan extends BasePojo implements Serializable{
	//是否来自联系人合拍
	public boolean isCombination;
    public String id;

    /**
     * 行程类型
     */
    public String plantype;

    public String planname;

    /**
     * 行程模式
     */
    public String planmode;

    public String state;

    public String usertype;

    public String usersubtype;

    public String userid;

    public String sex;

    public String startcityname;

    public String startcitycode;

    public String startcountyname;

    public String startcountycode;

    /**
     * 起始时间
     */
    public Date startplandate;

    /**
     * Text form kept beside startplandate; nothing in this class keeps the two in step.
     */
    public String startplandatestr;

    /**
     * 截止时间
     */
    public Date endplandate;

    public String endplandatestr;

    public String plandatestr;

    /**
     * 起始地
     */
    public String startaddr;

    /**
     * 起始地纬度
     */
    public Double starty;

    /**
     * 起始地经度
     */
    public Double startx;

    /**
     * 目的地
     */
    public String destinationaddr;

    /**
     * 目的地纬度
     */
    public Double destinationy;

    /**
     * 目的地经度
     */
    public Double destinationx;

    public String destinationcityname;

    public String destinationcitycode;

    public String destinationcountyname;

    public String destinationcountycode;

    public Integer preaftertime;
    
    /**
     * 设置最多可能需要座位数(乘客专用)
     */
    public Integer setmaxneedseatnum;

    /**
     * 到达时间小时(乘客专用)
     */
    public String earlisthour;

    /**
     * 到达时间分钟(乘客专用)
     */
    public String earlistminute;

    /**
     * 最迟到达时间小时(乘客专用)
     */
    public String lastesthour;

    /**
     * 最迟到达时间分钟(乘客专用)
     */
    public String lastestminute;

    /**
     * 是否需要车主到达后接机说明
     */
    public Boolean passengerstarttypeflag;

    public Boolean passengerdestinationtypeflag;

    /**
     * 乘客单人座位单价
     */
    public Integer passengerseatunitprice;

    public Integer passengerseatTotalPrice;

    public Integer passengerkmunitprice;

    public Integer passengersetminsamemile;

    public String passengerfeechecked;

    public String passengercontainroadprice;

    /**
     * 乘客接入范围说明
     */
    public Integer passengernearmiles;

    /**
     * 乘客座位数(整车包车)
     */
    public Integer leavemember;

    public Integer leaveseatnum;

    /**
     * 车类型说明
     */
    public String cartype;

    /**
     * 乘客包车类型说明
     */
    public String passengercharteredtype;

    /**
     * 车主座位数(固定行程)
     */
    public Integer offerseatnum;

    /**
     * 是否需要车主到达后接机说明(固定行程)
     */
    public Boolean driverstarttypeflag;

    public Boolean driverdestinationtypeflag;

    /**
     * 车主出发地定价方式(固定行程)
     */
    public String driverpricemethod;

    /**
     * 乘客下车点地定价方式(固定行程)
     */
    public String passengerpricemethod;

    /**
     * 司机单座位价格(固定行程)
     */
    public Integer driverseatunitprice;

    /**
     * 乘客接入范围说明(固定行程)
     */
    public Integer drivernearmiles;

    /**
     * 司机同路段最小间隔公里数(固定行程)
     */
    public Integer driversetminsamemile;

    public String driverfeechecked;

    public String drivercontainroadprice;

    public Integer takeminutes;

    public Integer takemiles;

    public String carid;

    public String regularid;

    public String filtergrouptype;

    /**
     * 开车意愿(乘客是乘坐意愿)
     */
    public String setpassengeragreetype;

    /**
     * 同路段乘客价格方式(乘客价格方式)
     */
    public String samewaypsngrpricemethod;

    public Integer samewaypsngrseatunitprice;

    public Integer samewaypsngrseattotalprice;

    public Integer samewaypsngrkmunitprice;

    public Integer samewaypsngrnearmiles;

    public Integer samewaypsngrsetminsamemile;

    public String samewaypsngrfeechecked;

    public String samewaypsngrcontainroadprice;

    /**
     * 车主单里程单价(固定行程)
     */
    public Integer driverkmunitprice;

    /**
     * 车主固定行程座位总价(固定行程)
     */
    public Integer driverseattotalprice;

    /**
     * 出发时间
     */
    public Date plandate;

    public Date realleavetime;

    public Date endbirthday;

    public Date startbirthday;

    public Integer version;

    public Integer infocompletedegree;

    public Integer inforealdegree;
    
    public Integer selfinfocompletedegree;

    public Integer selfinforealdegree;

    public Date createtime;

    public Date updatetime;

    /**
     * 匹配行程必需路线
     */
    public String necessaryroadname;

    /**
     * PlanResult declares a Route field with this name that hides this String, so access through a
     * PlanResult reference reads the Route.
     */
    public String necessaryRoute;

    /**
     * 显示行程的总天数
     */
    public int totaldays;
    
    /**
     * matchlevel:匹配度
     */
    public String matchlevel;
    
    /**
     * matchtime:匹配时间
     */
    public Date matchtime;
    
    /**
     * selfcreditvalue:自己(乘客)的诚信值
     */
    public Integer selfcreditvalue;
    
    /**
     * selfpicturechecked:自己(乘客)图片状态
     */
    public String selfpicturechecked;
    
    /**
     * selfbirthday:自己(乘客)生日
     */
    public Date selfbirthday;
    
    /**
     * selfsex:自己(乘客)性别
     */
    public String selfsex;
    
    /**
     * creditvalue:好友（司机）诚信值
     */
    public Integer creditvalue;
    
    /**
     * picturechecked:头像审核
     */
    public String picturechecked;
    
    public String combineflag;

    public String combineid;

    /**
     * Primitive, so it reads false until set, unlike boxed flags such as driverstarttypeflag,
     * which start null.
     */
    public boolean ihaveApply;

    public MutualFriendInfo mutualFriendInfo;

    public User planuser;

    /**
     * 使用合拍行程,生成此列表
     */
	public ArrayList<TUserinfo> combineUserList;

	
    /**
     * Role codes 2 and 3 read leavemember and code 1 reads leaveseatnum. For example, type 1 with
     * leaveseatnum 4 gives "4". Any other code or a null field gives "-".
     */
    public String getSeatNum(int type){
    	if(2 == type && this.leavemember != null) {
    		return this.leavemember.toString();
    	} else if (1 == type && this.leaveseatnum != null){
    		return this.leaveseatnum.toString();
    	} else if (3 == type && this.leavemember != null){
    		return this.leavemember.toString();
    	} else {
    		return "-";
    	}
    }

    /**
     * Picks the field by enum: DRIVER and PASSENGERSAME read leavemember, PASSENGER reads
     * leaveseatnum. == is enough because enum constants are singletons. A null roleType or a null
     * field falls through to "-".
     */
    public String getSeatNum(PRoleType roleType){
    	if(PRoleType.DRIVER == roleType && this.leavemember != null) {
    		return this.leavemember.toString();
    	} else if (PRoleType.PASSENGER == roleType && this.leaveseatnum != null){
    		return this.leaveseatnum.toString();
    	} else if (PRoleType.PASSENGERSAME == roleType && this.leavemember != null){
    		return this.leavemember.toString();
    	} else {
    		return "-";
    	}
    }
    
    /**
     * Code 2 shows the passenger seat price, 1 the driver's and 3 the same-way passenger's. Unlike
     * getSeatNum, the fallback is an empty string, e.g. code 3 with no same-way price gives "".
     */
    public String getPrice(int type){
    	if(2 == type && this.passengerseatunitprice != null) {
    		return this.passengerseatunitprice.toString();
    	} else if (1 == type && this.driverseatunitprice != null){
    		return this.driverseatunitprice.toString();
    	} else if (3 == type && this.samewaypsngrseatunitprice != null){
    		return this.samewaypsngrseatunitprice.toString();
    	} else {
    		return "";
    	}
    }
    
    /**
     * Picks the same three prices as getPrice(int), with DRIVER, PASSENGER and PASSENGERSAME in
     * place of 2, 1 and 3. Returns "" for a null role or a null price.
     */
    public String getPrice(PRoleType roleType){
    	if(PRoleType.DRIVER == roleType && this.passengerseatunitprice != null) { //司机看乘客价格
    		return this.passengerseatunitprice.toString();
    	} else if (PRoleType.PASSENGER == roleType && this.driverseatunitprice != null){ // 乘客看司机价格
    		return this.driverseatunitprice.toString();
    	} else if (PRoleType.PASSENGERSAME == roleType && this.samewaypsngrseatunitprice != null){
    		return this.samewaypsngrseatunitprice.toString();
    	} else {
    		return "";
    	}
    }
    
   /**
    * Scales degrees by 1E6 to integer micro-degrees, latitude first. For example, starty 30.5 and
    * startx 120.25 become 30500000 and 120250000. The cast truncates toward zero, and a null
    * coordinate throws NullPointerException on unboxing.
    */
   public GeoPoint getStartPoint(){
	   return new GeoPoint((int)(starty*1E6),(int)(startx*1E6));
   }
   
   /**
    * Uses the same conversion for the destination, so destinationy and destinationx must both be
    * non-null.
    */
   public GeoPoint getEndPoint(){
	   return new GeoPoint((int)(destinationy*1E6),(int)(destinationx*1E6));
   }
}
