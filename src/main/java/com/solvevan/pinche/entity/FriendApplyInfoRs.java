/*
 * Adds the profile fields of both the applicant and the target user to a friend application
 * record; isMale and isFemale read only the applicant's sex code, 1 or 2.
 */
package com.solvevan.pinche.entity;

import java.util.Date;

public class FriendApplyInfoRs extends TFriendApplyinfo {
	
	/**
	 * 申请用户出生日期
	 */
	public Date birthday;
	/**
	 * 申请用户头像地址
	 */
	public String userphotopath;
	/**
	 * 申请用户昵称
	 */
	public String nickname;
	/**
	 * 申请用户性别
	 */
	public String sex;
	/**
	 * 被申请用户出生日期
	 */
	public Date tobirthday;
	/**
	 * 被申请头像地址
	 */
	public String touserphotopath;
	/**
	 * 被申请用户昵称
	 */
	public String tonickname;
	/**
	 * 被申请用户性别
	 */
	public String tosex;
	
	public boolean isMale(){
		return "1".equals(sex);
	}

	public boolean isFemale(){
		return "2".equals(sex);
	}
}
