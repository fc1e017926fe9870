/*
 * Holds one rider's application on a plan, extending PlanRs with the applicant's profile, the
 * application state and the combinetype code, and turns those codes into display strings. The
 * label methods combine the inherited usertype, or this object's combinetype, with a queryType
 * passed in by the caller, so the same record reads correctly from the driver's side or the
 * passenger's side. Any code outside 1 to 3 yields an empty string.
 */
package com.solvevan.pinche.entity;

import java.util.ArrayList;
import java.util.Date;

/**
 * 选择的搭车人详细
 *
 */
public class ApplyDetail extends PlanRs {

	/**
	 * Holds a nested list of the same type, so one object can carry a batch of detail records.
	 */
	public ArrayList<ApplyDetail> applydetails;
	
	public String batchno;
	
	/**
	 * 搭车人id
	 */
	public String userid;
	/**
	 * 用户头像地址
	 */
	public String userphotopath;
	/**1：男 2：女 */
	public String sex;
	
	public String age;
	/**
	 * 出生日期
	 */
	public Date   birthday;
	/**
	 * 昵称
	 */
	public String nickname;
	
	/**
	 * 申请内容
	 */
	public String applycontent;
	/**
	 * 状态 ：1：处理中，2：修改（修改或再次拼邀），3：拒绝，4接受拼车
	 */
	public String state;
	
	/**
	 * 拼车角色 1：他搭乘我的车，2：我搭乘他的车，3：我们一起拼车
	 */
	public String combinetype;

	/**
	 * 申请天数
	 */
	public Integer applydays;
	
	
	public String getUserRole() {
		return "1".equals(usertype)?"我开车":"2".equals(usertype)?"我搭车":"3".equals(usertype)? "我开车也搭车":"";
	}
	/**
	 * 
	 * @param queryType 1:开车 ，2：搭车
	 * @param nickname 
	 * @return
	 */
	public String getRoleUserName(String queryType,String nickname){
		// With queryType 1 (driving), combinetype 1 and 3 label the nickname as passenger and 2 as
		// driver. With queryType 2, combinetype 1 becomes driver and 2 and 3 become passenger. For
		// example, queryType "2", combinetype "1" and nickname "A" give "A\r\n(司机)". The name
		// comes from the parameter, not this object's nickname field.
		return "1".equals(queryType)?("1".equals(combinetype) ? String.format("%s\r\n(乘客)", nickname):("2".equals(combinetype) ? String.format("%s\r\n(司机)", nickname):("3".equals(combinetype) ?  String.format("%s\r\n(乘客)",  nickname) : ""))):
						"2".equals(queryType)? ("1".equals(combinetype) ? String.format("%s\r\n(司机)", nickname):("2".equals(combinetype) ? String.format("%s\r\n(乘客)", nickname):("3".equals(combinetype) ?  String.format("%s\r\n(乘客)",  nickname) : ""))) : ""; 

	}
	
	/**
	 * 
	 * @param queryType 1:开车 ，2：搭车
	 * @param nickname 
	 * @return
	 */
	public String getCombineRoleUser(String queryType,String nickname){
		return "1".equals(queryType)?("1".equals(combinetype) ? String.format("%s搭乘我的车", nickname):("2".equals(combinetype) ? String.format("我搭乘%s的车", nickname):("3".equals(combinetype) ?  String.format("我和%s一起拼车",nickname) : ""))):
						"2".equals(queryType)?("1".equals(combinetype) ? String.format("我搭乘%s的车", nickname) :("2".equals(combinetype) ? String.format("%s搭乘我的车", nickname) :("3".equals(combinetype) ?  String.format("我和%s一起拼车",nickname) : ""))):"";


	}
	
	/**
	 * 
	 * @param queryType 1:开车 ，2：搭车
	 * @return
	 */
	public String getCombineRole(String queryType){
		// Gives the same sentences as getCombineRoleUser, but with a fixed pronoun instead of a
		// name.
		return "1".equals(queryType)?("1".equals(combinetype) ? "他搭乘我的车":("2".equals(combinetype) ? "我搭乘他的车":("3".equals(combinetype) ?  "我和他一起拼车" : ""))):
			   "2".equals(queryType)?("1".equals(combinetype) ? "我搭乘他的车":("2".equals(combinetype) ? "他搭乘我的车":("3".equals(combinetype) ?   "我和他一起拼车" :""))):"" ;
				
				
	}
	/**
	 * Any sex value other than 1 or 2, including null, makes both checks false.
	 */
	public boolean isMale(){
		return "1".equals(sex);
	}

	public boolean isFemale(){
		return "2".equals(sex);
	}
}
