package com.solvevan.pinche.entity;

/**
 * 分组成员
 */
public class TCompareGroupMember extends BasePojo {

	public String id;

	public String userid;

	public String usercellphone;

	public String groupid;

	public String groupname;
	/** 成员的用户id */
	public String frienduserid;

	public String friendcellphone;
	/** 好友记录id */
	public String friendid;
}
