package com.solvevan.pinche.entity;

/**
 * 评价留言
 */
public class TUserEvaluateNotes extends BasePojo {

	/** 评价人 */
	public String userid;

	public String usertype;
	/** 评价内容 */
	public String content;
	/** 评价人的行程 */
	public String planid;
	/** 被评价人 */
	public String touserid;

	public String tousertype;
	/** 被评价人的行程 */
	public String toplanid;

	public String toregularid;
}
