/*
 * Holds one regular trip's settings as a serializable bean, read and written only through its
 * getters and setters. Dates and times are plain strings, so any parsing or format checks are left
 * to the caller.
 */
package com.solvevan.pinche.entity;

import java.io.Serializable;

public class PlanRegular implements Serializable {
	private static final long serialVersionUID = 1L;
	private String plandatestr;
	private String matchlevel;
	/**
	 * Boxed, so null means no seat count was given rather than zero.
	 */
	private Integer seatnum;
	private String earlistplantimestr;
	private String lastesttimestr;
	private String usertype;//我的角色
	public String getPlandatestr() {
		return plandatestr;
	}
	public void setPlandatestr(String plandatestr) {
		this.plandatestr = plandatestr;
	}
	public String getMatchlevel() {
		return matchlevel;
	}
	public void setMatchlevel(String matchlevel) {
		this.matchlevel = matchlevel;
	}
	public Integer getSeatnum() {
		return seatnum;
	}
	public void setSeatnum(Integer seatnum) {
		this.seatnum = seatnum;
	}
	public String getEarlistplantimestr() {
		return earlistplantimestr;
	}
	public void setEarlistplantimestr(String earlistplantimestr) {
		this.earlistplantimestr = earlistplantimestr;
	}
	public String getLastesttimestr() {
		return lastesttimestr;
	}
	public void setLastesttimestr(String lastesttimestr) {
		this.lastesttimestr = lastesttimestr;
	}
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	
}
