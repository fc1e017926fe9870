/*
 * Extends a user profile with the friend, group, content and state fields of a comparison-group
 * application.
 */
package com.solvevan.pinche.entity;

import com.solvevan.pinche.utils.StringUtils;

import java.util.Date;

/**
 * 朋友圈比较申请体
 */
public class CompareApplyUserDto  extends TUserinfo{
	public String friendid;
	public String comparegroupid;
	public String comparegroupname;
	public String friendcontactsname;
	public String applycontent;
	public Integer state;
	public Date    createtime;

	public String friendFromName ;
	/**
	 * 比较申请的用户是否为好友
	 * @return boolean
	 */
	public boolean isAFriend(){
		// A null or blank friendid means the applicant is not a friend.
		return StringUtils.isNotBlank(friendid);
	}
	

}
