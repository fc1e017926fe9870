/*
 * Carries one carpool plan as a serializable bean. It holds owner and type codes, date and
 * time-window strings, seat counts, price settings for driver, passenger and same-way passenger,
 * matching filters, and the trip geometry as points, routes, duration and distance. Nothing here
 * computes or checks a value: every getter returns its field and every setter stores its argument.
 * Keeping related fields consistent is left to the code that fills the plan.
 */
package com.solvevan.pinche.entity;

import java.io.Serializable;
import java.util.List;

public class Plan implements Serializable{
	/**
	 * Java serialization compares this id when reading a stored Plan back. Changing it makes
	 * earlier serialized plans fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All identifiers are kept as strings and are never validated here.
	 */
	private String id;
	/**
	 * regularid and planRegularList are set independently, so nothing here keeps the key and the
	 * list in agreement.
	 */
	private String regularid;
	/**
	 * The flag and the id are separate fields; setting one does not touch the other.
	 */
	private String combineflag;
	private String combineid;

	/**
	 * Dates are held as free text. No format is parsed or enforced, so the writer and the reader
	 * must agree on it.
	 */
	private String plandatestr;
	/**
	 * Like every int field, this defaults to 0, so an unset count cannot be told apart from an
	 * explicit zero.
	 */
	private int leaveseatnum;
	private String matchlevel;//匹配级别
	private String planname;
	private String userid;
	private String usertype;
	private String usersubtype;
	private String planmode;//信息来源方式：0手动发布;1自动生成;2值班人员录入
	/**
	 * The codes are strings, so callers compare them with equals("3"), not with a number.
	 */
	private String plantype;//0-约会拼车方案；1-长期合搭方案；3-顺路方案

	/**
	 * The start and end strings are not used to compute totaldays, so the three fields must be
	 * updated together.
	 */
	private String startplandatestr;
	private String endplandatestr;
	private int totaldays;//顺路拼车的总天数
	/**
	 * Hour and minute are separate strings with no range check; a value such as "25" is stored as
	 * given.
	 */
	private String earlisthour;
	private String earlistminute;
	private String lastesthour;
	private String lastestminute;
	/**
	 * centertime and preaftertime are stored side by side, but no window is derived from them
	 * here.
	 */
	private String centertime;
	private int preaftertime;
	private int leavemember;
	private int offerseatnum;
	private int takeminutes;//顺路拼车的中转等候时间
	private int takemiles;//顺路拼车的中转多跑距离

	private String state;
	private String carid;
	private String cartype;

	/**
	 * The agree, cancel and complete question/pwd pairs are three independent string pairs with no
	 * shared handling.
	 */
	private String agreequestion;
	private String agreepwd;
	private String cancelquestion;
	private String cancelpwd;

	private String completequestion;
	private String completepwd;

	private String leavemsg;
	private String sex;
	/**
	 * There is no check that startage is at most endage; a reversed range is kept as set.
	 */
	private int startage;
	private int endage;
	private String picturechecked;
	private int infocompletedegree;
	private int inforealdegree;
	private int creditvalue;
	private String filtergrouptype;


	/**
	 * The boolean flags default to false until a setter runs.
	 */
	private boolean driverstarttypeflag;//1:精确，0:灵活
	private boolean driverdestinationtypeflag;	
	private int drivernearmiles;
	private int driversetminsamemile;//最大相差分钟数
	private boolean passengerstarttypeflag;//1:精确，0:灵活
	private boolean passengerdestinationtypeflag;	
	private int passengernearmiles;
	private int passengersetminsamemile;
	private int samewaypsngrnearmiles;//同向乘客需求
	private int samewaypsngrsetminsamemile;//同向乘客需求
	private int setmaxneedseatnum;
	/**
	 * The driver, passenger and same-way passenger price groups mirror one another. Prices are
	 * whole ints, and the unit and seat prices are never combined into the total here.
	 */
	private String driverfeechecked;
	private String driverpricemethod;
	private int driverseatunitprice;
	private int driverkmunitprice;
	private int driverseattotalprice;
	private String drivercontainroadprice;
	private String setpassengeragreetype;
	private String passengerfeechecked;
	private String passengerpricemethod;
	private int passengerseatunitprice;
	private int passengerkmunitprice;
	/**
	 * This field uses a capital T, unlike its peers, so bean-based mappers see the property as
	 * passengerseatTotalPrice rather than as an all-lowercase key.
	 */
	private int passengerseatTotalPrice;
	private String passengercontainroadprice;
	private String passengercharteredtype;
	
	//车找人隐私的
	private String samewaypsngrfeechecked;
	private String samewaypsngrpricemethod;
	private int samewaypsngrseatunitprice;
	private int samewaypsngrkmunitprice;
	private int samewaypsngrseattotalprice;
	private String samewaypsngrcontainroadprice;
	
	//查询搜索的时候的标记
	private int searchtype = 0;//0-需要位置验证，1-不需要位置验证，全城搜索);
	
	//终端类型（1-司机通过人查询的，2-乘客通过车查询的，0-不确定)
	private String terminaltype;
	
	/**
	 * The corner points are stored apart from the start and end points. Nothing checks that the
	 * corners enclose them.
	 */
	private Point startPoint;
	private Point endPoint;
	private Point westSouthPoint;
	private Point eastNorthPoint;
	/**
	 * keyRoute and pathRoute are two separate Route references and may be set independently or
	 * left null.
	 */
	private Route keyRoute;
	private Route pathRoute;
	private int duration;//行程时间（秒）
	/**
	 * In the same units, a duration of 1800 is half an hour, and a distance of 12500 is 12.5 km.
	 */
	private int distance;//行驶距离(米)
	
	/**
	 * Serializing a Plan also writes these Point, Route and PlanRegular objects, so each one must
	 * itself be serializable or writeObject throws NotSerializableException.
	 */
	private List<PlanRegular> planRegularList;
	/**
	 * Accessors from here on do no null handling or copying; a getter for a reference type hands
	 * out the stored object itself.
	 */
	public Point getStartPoint() {
		return startPoint;
	}
	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}
	public Point getEndPoint() {
		return endPoint;
	}
	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}
	public Point getWestSouthPoint() {
		return westSouthPoint;
	}
	public void setWestSouthPoint(Point westSouthPoint) {
		this.westSouthPoint = westSouthPoint;
	}
	public Point getEastNorthPoint() {
		return eastNorthPoint;
	}
	public void setEastNorthPoint(Point eastNorthPoint) {
		this.eastNorthPoint = eastNorthPoint;
	}
	public Route getKeyRoute() {
		return keyRoute;
	}
	public void setKeyRoute(Route keyRoute) {
		this.keyRoute = keyRoute;
	}
	public Route getPathRoute() {
		return pathRoute;
	}
	public void setPathRoute(Route pathRoute) {
		this.pathRoute = pathRoute;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public List<PlanRegular> getPlanRegularList() {
		return planRegularList;
	}
	/**
	 * The caller's list is stored as is, so later changes the caller makes to it also change this
	 * plan.
	 */
	public void setPlanRegularList(List<PlanRegular> planRegularList) {
		this.planRegularList = planRegularList;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRegularid() {
		return regularid;
	}
	public void setRegularid(String regularid) {
		this.regularid = regularid;
	}
	public String getCombineflag() {
		return combineflag;
	}
	public void setCombineflag(String combineflag) {
		this.combineflag = combineflag;
	}
	public String getCombineid() {
		return combineid;
	}
	public void setCombineid(String combineid) {
		this.combineid = combineid;
	}
	public String getPlandatestr() {
		return plandatestr;
	}
	public void setPlandatestr(String plandatestr) {
		this.plandatestr = plandatestr;
	}

	/**
	 * A setter accepts negative seat counts too; the field is a plain int with no bounds.
	 */
	public int getLeaveseatnum() {
		return leaveseatnum;
	}
	public void setLeaveseatnum(int leaveseatnum) {
		this.leaveseatnum = leaveseatnum;
	}
	public String getMatchlevel() {
		return matchlevel;
	}
	public void setMatchlevel(String matchlevel) {
		this.matchlevel = matchlevel;
	}
	public String getPlanname() {
		return planname;
	}
	public void setPlanname(String planname) {
		this.planname = planname;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	public String getUsersubtype() {
		return usersubtype;
	}
	public void setUsersubtype(String usersubtype) {
		this.usersubtype = usersubtype;
	}
	public String getPlanmode() {
		return planmode;
	}
	public void setPlanmode(String planmode) {
		this.planmode = planmode;
	}
	public String getPlantype() {
		return plantype;
	}
	public void setPlantype(String plantype) {
		this.plantype = plantype;
	}

	public String getStartplandatestr() {
		return startplandatestr;
	}
	public void setStartplandatestr(String startplandatestr) {
		this.startplandatestr = startplandatestr;
	}
	public String getEndplandatestr() {
		return endplandatestr;
	}
	public void setEndplandatestr(String endplandatestr) {
		this.endplandatestr = endplandatestr;
	}
	/**
	 * Writing totaldays does not update startplandatestr or endplandatestr.
	 */
	public int getTotaldays() {
		return totaldays;
	}
	public void setTotaldays(int totaldays) {
		this.totaldays = totaldays;
	}

	public String getEarlisthour() {
		return earlisthour;
	}
	public void setEarlisthour(String earlisthour) {
		this.earlisthour = earlisthour;
	}
	public String getEarlistminute() {
		return earlistminute;
	}
	public void setEarlistminute(String earlistminute) {
		this.earlistminute = earlistminute;
	}
	public String getLastesthour() {
		return lastesthour;
	}
	public void setLastesthour(String lastesthour) {
		this.lastesthour = lastesthour;
	}
	public String getLastestminute() {
		return lastestminute;
	}
	public void setLastestminute(String lastestminute) {
		this.lastestminute = lastestminute;
	}
	public String getCentertime() {
		return centertime;
	}
	public void setCentertime(String centertime) {
		this.centertime = centertime;
	}
	public int getPreaftertime() {
		return preaftertime;
	}
	public void setPreaftertime(int preaftertime) {
		this.preaftertime = preaftertime;
	}

	public int getLeavemember() {
		return leavemember;
	}
	public void setLeavemember(int leavemember) {
		this.leavemember = leavemember;
	}
	public int getOfferseatnum() {
		return offerseatnum;
	}
	public void setOfferseatnum(int offerseatnum) {
		this.offerseatnum = offerseatnum;
	}

	/**
	 * Both transfer values are plain ints with no unit conversion applied here.
	 */
	public int getTakeminutes() {
		return takeminutes;
	}
	public void setTakeminutes(int takeminutes) {
		this.takeminutes = takeminutes;
	}
	public int getTakemiles() {
		return takemiles;
	}
	public void setTakemiles(int takemiles) {
		this.takemiles = takemiles;
	}


	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCarid() {
		return carid;
	}
	public void setCarid(String carid) {
		this.carid = carid;
	}
	public String getCartype() {
		return cartype;
	}
	public void setCartype(String cartype) {
		this.cartype = cartype;
	}
	public String getAgreequestion() {
		return agreequestion;
	}
	public void setAgreequestion(String agreequestion) {
		this.agreequestion = agreequestion;
	}
	public String getAgreepwd() {
		return agreepwd;
	}
	public void setAgreepwd(String agreepwd) {
		this.agreepwd = agreepwd;
	}
	public String getCancelquestion() {
		return cancelquestion;
	}
	public void setCancelquestion(String cancelquestion) {
		this.cancelquestion = cancelquestion;
	}
	public String getCancelpwd() {
		return cancelpwd;
	}
	public void setCancelpwd(String cancelpwd) {
		this.cancelpwd = cancelpwd;
	}

	public String getCompletequestion() {
		return completequestion;
	}
	public void setCompletequestion(String completequestion) {
		this.completequestion = completequestion;
	}
	public String getCompletepwd() {
		return completepwd;
	}
	public void setCompletepwd(String completepwd) {
		this.completepwd = completepwd;
	}
	public String getLeavemsg() {
		return leavemsg;
	}
	public void setLeavemsg(String leavemsg) {
		this.leavemsg = leavemsg;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public int getStartage() {
		return startage;
	}
	public void setStartage(int startage) {
		this.startage = startage;
	}
	public int getEndage() {
		return endage;
	}
	public void setEndage(int endage) {
		this.endage = endage;
	}
	public String getPicturechecked() {
		return picturechecked;
	}
	public void setPicturechecked(String picturechecked) {
		this.picturechecked = picturechecked;
	}
	public int getInfocompletedegree() {
		return infocompletedegree;
	}
	public void setInfocompletedegree(int infocompletedegree) {
		this.infocompletedegree = infocompletedegree;
	}
	public int getInforealdegree() {
		return inforealdegree;
	}
	public void setInforealdegree(int inforealdegree) {
		this.inforealdegree = inforealdegree;
	}

	public int getCreditvalue() {
		return creditvalue;
	}
	public void setCreditvalue(int creditvalue) {
		this.creditvalue = creditvalue;
	}
	public String getFiltergrouptype() {
		return filtergrouptype;
	}
	public void setFiltergrouptype(String filtergrouptype) {
		this.filtergrouptype = filtergrouptype;
	}
	/**
	 * Boolean accessors use the is prefix, so JavaBean-based tools expose them under the bare
	 * field name.
	 */
	public boolean isDriverstarttypeflag() {
		return driverstarttypeflag;
	}
	public void setDriverstarttypeflag(boolean driverstarttypeflag) {
		this.driverstarttypeflag = driverstarttypeflag;
	}
	public boolean isDriverdestinationtypeflag() {
		return driverdestinationtypeflag;
	}
	public void setDriverdestinationtypeflag(boolean driverdestinationtypeflag) {
		this.driverdestinationtypeflag = driverdestinationtypeflag;
	}
	public int getDrivernearmiles() {
		return drivernearmiles;
	}
	public void setDrivernearmiles(int drivernearmiles) {
		this.drivernearmiles = drivernearmiles;
	}
	public int getDriversetminsamemile() {
		return driversetminsamemile;
	}
	public void setDriversetminsamemile(int driversetminsamemile) {
		this.driversetminsamemile = driversetminsamemile;
	}
	public boolean isPassengerstarttypeflag() {
		return passengerstarttypeflag;
	}
	public void setPassengerstarttypeflag(boolean passengerstarttypeflag) {
		this.passengerstarttypeflag = passengerstarttypeflag;
	}
	public boolean isPassengerdestinationtypeflag() {
		return passengerdestinationtypeflag;
	}
	public void setPassengerdestinationtypeflag(boolean passengerdestinationtypeflag) {
		this.passengerdestinationtypeflag = passengerdestinationtypeflag;
	}
	public int getPassengernearmiles() {
		return passengernearmiles;
	}
	public void setPassengernearmiles(int passengernearmiles) {
		this.passengernearmiles = passengernearmiles;
	}
	public int getPassengersetminsamemile() {
		return passengersetminsamemile;
	}
	public void setPassengersetminsamemile(int passengersetminsamemile) {
		this.passengersetminsamemile = passengersetminsamemile;
	}
	public int getSamewaypsngrnearmiles() {
		return samewaypsngrnearmiles;
	}
	public void setSamewaypsngrnearmiles(int samewaypsngrnearmiles) {
		this.samewaypsngrnearmiles = samewaypsngrnearmiles;
	}
	public int getSamewaypsngrsetminsamemile() {
		return samewaypsngrsetminsamemile;
	}
	public void setSamewaypsngrsetminsamemile(int samewaypsngrsetminsamemile) {
		this.samewaypsngrsetminsamemile = samewaypsngrsetminsamemile;
	}
	/**
	 * Stored without comparison to offerseatnum or leaveseatnum.
	 */
	public int getSetmaxneedseatnum() {
		return setmaxneedseatnum;
	}
	public void setSetmaxneedseatnum(int setmaxneedseatnum) {
		this.setmaxneedseatnum = setmaxneedseatnum;
	}
	public String getDriverfeechecked() {
		return driverfeechecked;
	}
	public void setDriverfeechecked(String driverfeechecked) {
		this.driverfeechecked = driverfeechecked;
	}
	public String getDriverpricemethod() {
		return driverpricemethod;
	}
	public void setDriverpricemethod(String driverpricemethod) {
		this.driverpricemethod = driverpricemethod;
	}
	public int getDriverseatunitprice() {
		return driverseatunitprice;
	}
	public void setDriverseatunitprice(int driverseatunitprice) {
		this.driverseatunitprice = driverseatunitprice;
	}
	public int getDriverkmunitprice() {
		return driverkmunitprice;
	}
	public void setDriverkmunitprice(int driverkmunitprice) {
		this.driverkmunitprice = driverkmunitprice;
	}
	public int getDriverseattotalprice() {
		return driverseattotalprice;
	}
	public void setDriverseattotalprice(int driverseattotalprice) {
		this.driverseattotalprice = driverseattotalprice;
	}
	public String getDrivercontainroadprice() {
		return drivercontainroadprice;
	}
	public void setDrivercontainroadprice(String drivercontainroadprice) {
		this.drivercontainroadprice = drivercontainroadprice;
	}
	public String getSetpassengeragreetype() {
		return setpassengeragreetype;
	}
	public void setSetpassengeragreetype(String setpassengeragreetype) {
		this.setpassengeragreetype = setpassengeragreetype;
	}
	public String getPassengerfeechecked() {
		return passengerfeechecked;
	}
	public void setPassengerfeechecked(String passengerfeechecked) {
		this.passengerfeechecked = passengerfeechecked;
	}
	public String getPassengerpricemethod() {
		return passengerpricemethod;
	}
	public void setPassengerpricemethod(String passengerpricemethod) {
		this.passengerpricemethod = passengerpricemethod;
	}
	public int getPassengerseatunitprice() {
		return passengerseatunitprice;
	}
	public void setPassengerseatunitprice(int passengerseatunitprice) {
		this.passengerseatunitprice = passengerseatunitprice;
	}
	public int getPassengerkmunitprice() {
		return passengerkmunitprice;
	}
	public void setPassengerkmunitprice(int passengerkmunitprice) {
		this.passengerkmunitprice = passengerkmunitprice;
	}
	/**
	 * This pair keeps the mixed-case spelling of its field, so renaming either side breaks the
	 * property name mappers see.
	 */
	public int getPassengerseatTotalPrice() {
		return passengerseatTotalPrice;
	}
	public void setPassengerseatTotalPrice(int passengerseatTotalPrice) {
		this.passengerseatTotalPrice = passengerseatTotalPrice;
	}
	public String getPassengercontainroadprice() {
		return passengercontainroadprice;
	}
	public void setPassengercontainroadprice(String passengercontainroadprice) {
		this.passengercontainroadprice = passengercontainroadprice;
	}
	public String getPassengercharteredtype() {
		return passengercharteredtype;
	}
	public void setPassengercharteredtype(String passengercharteredtype) {
		this.passengercharteredtype = passengercharteredtype;
	}
	public String getSamewaypsngrfeechecked() {
		return samewaypsngrfeechecked;
	}
	public void setSamewaypsngrfeechecked(String samewaypsngrfeechecked) {
		this.samewaypsngrfeechecked = samewaypsngrfeechecked;
	}
	public String getSamewaypsngrpricemethod() {
		return samewaypsngrpricemethod;
	}
	public void setSamewaypsngrpricemethod(String samewaypsngrpricemethod) {
		this.samewaypsngrpricemethod = samewaypsngrpricemethod;
	}
	public int getSamewaypsngrseatunitprice() {
		return samewaypsngrseatunitprice;
	}
	public void setSamewaypsngrseatunitprice(int samewaypsngrseatunitprice) {
		this.samewaypsngrseatunitprice = samewaypsngrseatunitprice;
	}
	public int getSamewaypsngrkmunitprice() {
		return samewaypsngrkmunitprice;
	}
	public void setSamewaypsngrkmunitprice(int samewaypsngrkmunitprice) {
		this.samewaypsngrkmunitprice = samewaypsngrkmunitprice;
	}
	public int getSamewaypsngrseattotalprice() {
		return samewaypsngrseattotalprice;
	}
	public void setSamewaypsngrseattotalprice(int samewaypsngrseattotalprice) {
		this.samewaypsngrseattotalprice = samewaypsngrseattotalprice;
	}
	public String getSamewaypsngrcontainroadprice() {
		return samewaypsngrcontainroadprice;
	}
	public void setSamewaypsngrcontainroadprice(String samewaypsngrcontainroadprice) {
		this.samewaypsngrcontainroadprice = samewaypsngrcontainroadprice;
	}

	/**
	 * Returns 0 unless setSearchtype stored another value.
	 */
	public int getSearchtype() {
		return searchtype;
	}

	public void setSearchtype(int searchtype) {
		this.searchtype = searchtype;
	}
	public String getTerminaltype() {
		return terminaltype;
	}
	public void setTerminaltype(String terminaltype) {
		this.terminaltype = terminaltype;
	}


}
