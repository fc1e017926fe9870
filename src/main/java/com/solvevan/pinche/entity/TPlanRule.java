/*
 * Stores one plan's rule settings as nullable values with no behaviour beyond storing them. They
 * cover question and pwd string pairs for agree, cancel and complete, a set of criteria with a
 * self-prefixed counterpart set, and start/destination and distance settings. Fee settings are
 * kept for driver, passenger and same-way groups. Every field declared here is public and also has
 * a plain getter and setter, so a direct field write and a setter call change the same state. No
 * accessor validates, converts or copies anything, and wrapper types let any value stay null until
 * set.
 */
package com.solvevan.pinche.entity;

import java.util.Date;

/**
 * 类型: TPlanRule<br>
 * 功能描述:方案规则<br>
 */
public class TPlanRule extends BasePojo {

	/**
	 * id and planid are plain strings with no format check; the setters accept null and empty
	 * values alike.
	 */
	public String id;
	public String planid;
	/**
	 * Three parallel question/pwd pairs follow for agree, cancel and complete; each is an
	 * independent string, and nothing here ties a question to its pwd.
	 */
	public String agreequestion;
	public String agreepwd;
	public String cancelquestion;
	public String cancelpwd;
	public String completequestion;
	public String completepwd;
	public String leavemsg;
	/**
	 * sex, the birthday range, picturechecked and the two degree values plus creditvalue form one
	 * set of criteria. The self-prefixed fields below mirror them, with a single selfbirthday in
	 * place of a start/end range.
	 */
	public String sex;
	/**
	 * Nothing here checks that startbirthday precedes endbirthday, and either bound may be null.
	 */
	public Date startbirthday;
	public Date endbirthday;
	public String picturechecked;
	/**
	 * Integer rather than int, so an unset degree or credit stays null; comparing two Integer
	 * values with == compares references outside the small cached range, so equals or intValue is
	 * needed.
	 */
	public Integer infocompletedegree;
	public Integer inforealdegree;
	public Integer creditvalue;

	/**
	 * filtergrouptype is a String code with no set of allowed values enforced here.
	 */
	public String filtergrouptype;
	
	
	public String selfsex;
	public Date selfbirthday;
	public String selfpicturechecked;
	public Integer selfinfocompletedegree;
	public Integer selfinforealdegree;
	public Integer selfcreditvalue;
	
	/**
	 * version is stored and returned unchanged; no accessor increments or compares it.
	 */
	public Integer version;

	/**
	 * Boolean wrappers allow a third, null state, and using one directly as an if condition
	 * unboxes it and throws NullPointerException when null. The driver, passenger and same-way
	 * groups repeat one shape: start and destination flags (same-way has none), a nearmiles and a
	 * setminsamemile Integer, and a fee block.
	 */
	public Boolean driverstarttypeflag;
	public Boolean driverdestinationtypeflag;
	public Integer drivernearmiles;
	public Integer driversetminsamemile;

	/** 计费信息 **/
	public String driverfeechecked;
	/**
	 * Each fee block holds feechecked and pricemethod strings, three Integer prices
	 * (seatunitprice, kmunitprice, seattotalprice) and a containroadprice string. No accessor
	 * computes a price from them, so any total is worked out by callers.
	 */
	public String driverpricemethod;
	public Integer driverseatunitprice;
	public Integer driverkmunitprice;
	public Integer driverseattotalprice;
	public String drivercontainroadprice;

	/**
	 * setpassengeragreetype and setmaxneedseatnum are data fields despite their set prefix, which
	 * is why their accessors read setSetpassengeragreetype and getSetmaxneedseatnum.
	 */
	public String setpassengeragreetype;
	public Integer setmaxneedseatnum;

	public Boolean passengerstarttypeflag;
	public Boolean passengerdestinationtypeflag;
	public Integer passengernearmiles;
	/**
	 * Near-miles and min-same-mile values have no range check, so zero, negative and null are all
	 * accepted as stored.
	 */
	public Integer passengersetminsamemile;

	/** 包车计费信息 **/
	public String passengerfeechecked;
	public String passengerpricemethod;
	public Integer passengerseatunitprice;
	public Integer passengerkmunitprice;
	/**
	 * The capital T in passengerseatTotalPrice carries into getPassengerseatTotalPrice and
	 * setPassengerseatTotalPrice. Name-based mapping must use this spelling, not the
	 * all-lower-case form of the driver and same-way fields.
	 */
	public Integer passengerseatTotalPrice;
	public String passengercontainroadprice;

	/**
	 * passengercharteredtype lies outside the fee block's six fields but is stored the same way,
	 * as an unchecked String.
	 */
	public String passengercharteredtype;

	/** 同向拼友计费信息 ***/
	public String samewaypsngrfeechecked;
	public String samewaypsngrpricemethod;
	public Integer samewaypsngrseatunitprice;
	public Integer samewaypsngrkmunitprice;
	public Integer samewaypsngrseattotalprice;
	public String samewaypsngrcontainroadprice;
	/**
	 * The same-way nearmiles and setminsamemile values come after its fee block, whereas the
	 * driver and passenger groups declare theirs before.
	 */
	public Integer samewaypsngrnearmiles;
	public Integer samewaypsngrsetminsamemile;

	/**
	 * Getters return the field as stored and setters assign without validation, so a getter read
	 * is equivalent to reading the public field directly.
	 */
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlanid() {
		return this.planid;
	}

	public void setPlanid(String planid) {
		this.planid = planid;
	}

	public String getAgreequestion() {
		return this.agreequestion;
	}

	public void setAgreequestion(String agreequestion) {
		this.agreequestion = agreequestion;
	}

	public String getAgreepwd() {
		return this.agreepwd;
	}

	public void setAgreepwd(String agreepwd) {
		this.agreepwd = agreepwd;
	}

	public String getCancelquestion() {
		return this.cancelquestion;
	}

	public void setCancelquestion(String cancelquestion) {
		this.cancelquestion = cancelquestion;
	}

	public String getCancelpwd() {
		return this.cancelpwd;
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
		return this.leavemsg;
	}

	public void setLeavemsg(String leavemsg) {
		this.leavemsg = leavemsg;
	}

	public String getSex() {
		return this.sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Returns the stored Date reference, not a copy, so a caller mutating it alters this rule;
	 * setStartbirthday likewise keeps the caller's own instance.
	 */
	public Date getStartbirthday() {
		return this.startbirthday;
	}

	public void setStartbirthday(Date startbirthday) {
		this.startbirthday = startbirthday;
	}

	public Date getEndbirthday() {
		return this.endbirthday;
	}

	public void setEndbirthday(Date endbirthday) {
		this.endbirthday = endbirthday;
	}

	public String getPicturechecked() {
		return this.picturechecked;
	}

	public void setPicturechecked(String picturechecked) {
		this.picturechecked = picturechecked;
	}

	public Integer getInfocompletedegree() {
		return this.infocompletedegree;
	}

	public void setInfocompletedegree(Integer infocompletedegree) {
		this.infocompletedegree = infocompletedegree;
	}

	public Integer getInforealdegree() {
		return this.inforealdegree;
	}

	public void setInforealdegree(Integer inforealdegree) {
		this.inforealdegree = inforealdegree;
	}

	public Integer getCreditvalue() {
		return this.creditvalue;
	}

	public void setCreditvalue(Integer creditvalue) {
		this.creditvalue = creditvalue;
	}


	public String getFiltergrouptype() {
		return this.filtergrouptype;
	}

	public void setFiltergrouptype(String filtergrouptype) {
		this.filtergrouptype = filtergrouptype;
	}

	
	public String getSelfsex() {
		return selfsex;
	}

	public void setSelfsex(String selfsex) {
		this.selfsex = selfsex;
	}

	public Date getSelfbirthday() {
		return selfbirthday;
	}

	public void setSelfbirthday(Date selfbirthday) {
		this.selfbirthday = selfbirthday;
	}

	public String getSelfpicturechecked() {
		return selfpicturechecked;
	}

	public void setSelfpicturechecked(String selfpicturechecked) {
		this.selfpicturechecked = selfpicturechecked;
	}

	public Integer getSelfinfocompletedegree() {
		return selfinfocompletedegree;
	}

	public void setSelfinfocompletedegree(Integer selfinfocompletedegree) {
		this.selfinfocompletedegree = selfinfocompletedegree;
	}

	public Integer getSelfinforealdegree() {
		return selfinforealdegree;
	}

	public void setSelfinforealdegree(Integer selfinforealdegree) {
		this.selfinforealdegree = selfinforealdegree;
	}

	public Integer getSelfcreditvalue() {
		return selfcreditvalue;
	}

	public void setSelfcreditvalue(Integer selfcreditvalue) {
		this.selfcreditvalue = selfcreditvalue;
	}

	public Integer getVersion() {
		return this.version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Boolean getDriverstarttypeflag() {
		return this.driverstarttypeflag;
	}

	public void setDriverstarttypeflag(Boolean driverstarttypeflag) {
		this.driverstarttypeflag = driverstarttypeflag;
	}

	public Boolean getDriverdestinationtypeflag() {
		return this.driverdestinationtypeflag;
	}

	public void setDriverdestinationtypeflag(Boolean driverdestinationtypeflag) {
		this.driverdestinationtypeflag = driverdestinationtypeflag;
	}

	public Integer getDrivernearmiles() {
		return this.drivernearmiles;
	}

	public void setDrivernearmiles(Integer drivernearmiles) {
		this.drivernearmiles = drivernearmiles;
	}

	public Integer getDriversetminsamemile() {
		return this.driversetminsamemile;
	}

	public void setDriversetminsamemile(Integer driversetminsamemile) {
		this.driversetminsamemile = driversetminsamemile;
	}

	public Boolean getPassengerstarttypeflag() {
		return this.passengerstarttypeflag;
	}

	public void setPassengerstarttypeflag(Boolean passengerstarttypeflag) {
		this.passengerstarttypeflag = passengerstarttypeflag;
	}

	public Boolean getPassengerdestinationtypeflag() {
		return this.passengerdestinationtypeflag;
	}

	public void setPassengerdestinationtypeflag(Boolean passengerdestinationtypeflag) {
		this.passengerdestinationtypeflag = passengerdestinationtypeflag;
	}

	public Integer getPassengernearmiles() {
		return this.passengernearmiles;
	}

	public void setPassengernearmiles(Integer passengernearmiles) {
		this.passengernearmiles = passengernearmiles;
	}

	public Integer getPassengersetminsamemile() {
		return this.passengersetminsamemile;
	}

	public void setPassengersetminsamemile(Integer passengersetminsamemile) {
		this.passengersetminsamemile = passengersetminsamemile;
	}

	/**
	 * The same-way distance accessors sit here among the other distance accessors, not beside the
	 * same-way fee accessors further down.
	 */
	public Integer getSamewaypsngrnearmiles() {
		return this.samewaypsngrnearmiles;
	}

	public void setSamewaypsngrnearmiles(Integer samewaypsngrnearmiles) {
		this.samewaypsngrnearmiles = samewaypsngrnearmiles;
	}

	public Integer getSamewaypsngrsetminsamemile() {
		return this.samewaypsngrsetminsamemile;
	}

	public void setSamewaypsngrsetminsamemile(Integer samewaypsngrsetminsamemile) {
		this.samewaypsngrsetminsamemile = samewaypsngrsetminsamemile;
	}

	public Integer getSetmaxneedseatnum() {
		return this.setmaxneedseatnum;
	}

	public void setSetmaxneedseatnum(Integer setmaxneedseatnum) {
		this.setmaxneedseatnum = setmaxneedseatnum;
	}

	/** 计费信息 **/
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

	public Integer getDriverseatunitprice() {
		return driverseatunitprice;
	}

	public void setDriverseatunitprice(Integer driverseatunitprice) {
		this.driverseatunitprice = driverseatunitprice;
	}

	public Integer getDriverkmunitprice() {
		return driverkmunitprice;
	}

	public void setDriverkmunitprice(Integer driverkmunitprice) {
		this.driverkmunitprice = driverkmunitprice;
	}

	public Integer getDriverseattotalprice() {
		return driverseattotalprice;
	}

	public void setDriverseattotalprice(Integer driverseattotalprice) {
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

	/** 包车计费信息 **/
	public String getPassengerpricemethod() {
		return passengerpricemethod;
	}

	public void setPassengerpricemethod(String passengerpricemethod) {
		this.passengerpricemethod = passengerpricemethod;
	}

	public Integer getPassengerseatunitprice() {
		return passengerseatunitprice;
	}

	public void setPassengerseatunitprice(Integer passengerseatunitprice) {
		this.passengerseatunitprice = passengerseatunitprice;
	}

	public Integer getPassengerkmunitprice() {
		return passengerkmunitprice;
	}

	public void setPassengerkmunitprice(Integer passengerkmunitprice) {
		this.passengerkmunitprice = passengerkmunitprice;
	}

	public Integer getPassengerseatTotalPrice() {
		return passengerseatTotalPrice;
	}

	public void setPassengerseatTotalPrice(Integer passengerseatTotalPrice) {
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

	public Integer getSamewaypsngrseatunitprice() {
		return samewaypsngrseatunitprice;
	}

	public void setSamewaypsngrseatunitprice(Integer samewaypsngrseatunitprice) {
		this.samewaypsngrseatunitprice = samewaypsngrseatunitprice;
	}

	public Integer getSamewaypsngrkmunitprice() {
		return samewaypsngrkmunitprice;
	}

	public void setSamewaypsngrkmunitprice(Integer samewaypsngrkmunitprice) {
		this.samewaypsngrkmunitprice = samewaypsngrkmunitprice;
	}

	public Integer getSamewaypsngrseattotalprice() {
		return samewaypsngrseattotalprice;
	}

	public void setSamewaypsngrseattotalprice(Integer samewaypsngrseattotalprice) {
		this.samewaypsngrseattotalprice = samewaypsngrseattotalprice;
	}

	public String getSamewaypsngrcontainroadprice() {
		return samewaypsngrcontainroadprice;
	}

	public void setSamewaypsngrcontainroadprice(String samewaypsngrcontainroadprice) {
		this.samewaypsngrcontainroadprice = samewaypsngrcontainroadprice;
	}

}
