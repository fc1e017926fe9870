/*
 * Extends the trip record with display state and nested result lists. Its helpers turn the
 * inherited usertype code into a price, role labels, a sentence and an icon, each testing "1", "2"
 * and "3". Any other value, including null, falls back to null, an empty string or -1. Lists such
 * as matchPlanList and searchResultList hold further PlanResult objects, so one result can carry a
 * tree of related trips. Its Route necessaryRoute hides TPlan's String field of that name, so the
 * static type of the reference decides which one is read.
 */
package com.solvevan.pinche.entity;

import com.solvevan.pinche.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlanResult extends PlanRs implements Serializable{
	public static final long serialVersionUID = 1L;
	/**
	 * isSelect:是否选中
	 */
	public Boolean isSelect;
	/**
	 * matchPlanList:匹配行程列表
	 */
	public ArrayList<PlanResult> matchPlanList;
	
	/**
	 * regularPlanList:固定行程列表
	 */
	public List<PlanResult> regularPlanList;
	
	/**
	 * 共时显示 合拍人列表
	 */
	public String combineMember;
	
    /**
     * combineplan:要使用合拍具体行程
     */
	public PlanResult combinePlan;
	
	/**
	 * 相同的联系人
	 */
	public List<TUserinfo> samecontactsList;
	
	/**
	 * 浏览次数
	 */
	public Integer viewCount; 
	
	/**
	 * 目的地相同数量
	 */
	public Integer destinationStartNum;
	
	
	/**
	 * 反程相同后数量
	 */
	public Integer backStartNum;

	/**
	 * 浏览过次数
	 */
	public Integer evaluateUserNum;
	
	/**
	 * 发布过
	 */
	public boolean publish;
	
	/**
	 * 浏览过
	 */
	public boolean evaluate;
	
	/**
	 * friendwitness：是否被见证过
	 */
	public boolean friendWitness;
	
	/**
	 * 路线见证查看接口使用
	 */
	public Paging paging;
	
	public User tuser;
	/**
	 *路线见证查看使用的行程列表
	 */
	public ArrayList<PlanResult> planList;
	
	/**
	 *计划行规则说明
	 */
	public TPlanRule rule;
	
	/**
	 * 行程车辆信息
	 */
	public TCarinfo planCarInfo;
	
	/**
	 * 起始地 --> 目的地
	 */
	public Route necessaryRoute;
    
    public Route pathRoute;
    
    /**
     * searchResultList:路线相关搜索查看列表
     */
    public List<PlanResult> searchResultList;
    
    /**
     * startplandatestr:开始时间搜索
     */
    public String startplandatestr;
    
    /**
     *endplandatestr:结束时间
     */
    public String endplandatestr;
    
    /**
     * 拼车联系人个数
     */
	public Integer contactsnum;

	/**
	 * 匹配到的行程个数
	 */
    public Integer matchPlanNum;
    
    /**
     * Returns the driver seat price for usertype "1" and the passenger seat price for "2" and "3".
     * Any other code returns null, so callers must not unbox the result blindly.
     */
    public Integer getPrice() {
    	if ("1".equals(usertype)) {
    		return driverseatunitprice;
    	} else if ("2".equals(usertype)){
    		return passengerseatunitprice;
    	} else if ("3".equals(usertype)){
    		return passengerseatunitprice;
    	} else {
    		return null;
    	}  
    }

	/**
	 * Puts the role suffix on the same line, e.g. "A" with usertype "2" gives "A (乘客)". Unknown
	 * codes give an empty string.
	 */
	public String getCombineRoleUserNameWay2(String name) {
		String roleUser = "";
    	if ("1".equals(usertype)) {
    		roleUser = String.format("%s (司机)", name);
    	} else if ("2".equals(usertype)){
    		roleUser = String.format("%s (乘客)", name);
    	} else if ("3".equals(usertype)){
    		roleUser = String.format("%s (乘客)", name);
    	} 
		return roleUser;
	}
		
	/**
	 * Puts the role label on a second line after a CRLF break. Codes "2" and "3" both read as
	 * passenger.
	 */
	public String getCombineRoleUserName(String name) {
		String roleUser = "";
    	if ("1".equals(usertype)) {
    		roleUser = String.format("%s\r\n(司机)", name);
    	} else if ("2".equals(usertype)){
    		roleUser = String.format("%s\r\n(乘客)", name);
    	} else if ("3".equals(usertype)){
    		roleUser = String.format("%s\r\n(乘客)", name);
    	} 
		return roleUser;
	}
    
	/**
	 * Builds a sentence about sharing the ride with the named person, worded by usertype: riding
	 * in their car for "1", them riding in my car for "2", and carpooling together for "3".
	 */
	public String getCombineRoleUser(String name) {
		String roleUser = "";
    	if ("1".equals(usertype)) {
    		roleUser = String.format("我搭乘%s的车", name);
    	} else if ("2".equals(usertype)){
    		roleUser = String.format("%s搭乘我的车", name);
    	} else if ("3".equals(usertype)){
    		roleUser = String.format("我和%s一起拼车", name);
    	} 
		return roleUser;
	}
	
	public String getUserRole() {
		String userRole = "";
    	if ("1".equals(usertype)) {
    		userRole = "我开车";
    	} else if ("2".equals(usertype)){
    		userRole = "我搭车";
    	} else if ("3".equals(usertype)){
    		userRole = "我开车也搭车";
    	} 
		return userRole;
	}
	
	/**
	 * Returns -1 for an unknown usertype, which is not a drawable id, so check the result before
	 * handing it to an image view.
	 */
	public int getUserTypeImageResid() {
		
    	if ("1".equals(usertype)) {
    		return R.drawable.icon_record_driver_flag;
    	} else if ("2".equals(usertype)){
    		return R.drawable.icon_record_passenager_flag;
    	} else if ("3".equals(usertype)){
    		return R.drawable.icon_record_driver_passenager;
    	} 
    	return -1;
	}
}
