/*
 * Pairs one user's trip and regular trip with the counterpart user's, as a bean with both public
 * fields and accessors. toJSON converts it through fastjson, which reads the bean properties. As a
 * result, planid, regularid, userid and their "to" counterparts become the JSON keys.
 */
package com.solvevan.pinche.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 拍板表
 * 
 */
public class TPlanConfirminfo implements Serializable {
	/**
	 * 行程ID
	 */
	public String planid;
	/**
	 * 常规行程ID
	 */
	public String regularid;
	/**
	 * 用户编号
	 */
	public String userid;
	/**
	 * 对应行程ID
	 */
	public String toplanid;
	/**
	 * 对应常规行程ID
	 */
	public String toregularid;
	/**
	 * 对应用户编号
	 */
	public String touserid;

	/**
	 * The cast holds because fastjson turns a plain bean into a JSONObject rather than an array or
	 * scalar.
	 */
	public JSONObject toJSON() {
		return (JSONObject) JSONObject.toJSON(this);
	}

	public String getPlanid() {
		return planid;
	}

	public void setPlanid(String planid) {
		this.planid = planid;
	}

	public String getRegularid() {
		return regularid;
	}

	public void setRegularid(String regularid) {
		this.regularid = regularid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getToplanid() {
		return toplanid;
	}

	public void setToplanid(String toplanid) {
		this.toplanid = toplanid;
	}

	public String getToregularid() {
		return toregularid;
	}

	public void setToregularid(String toregularid) {
		this.toregularid = toregularid;
	}

	public String getTouserid() {
		return touserid;
	}

	public void setTouserid(String touserid) {
		this.touserid = touserid;
	}

}
