package com.solvevan.pinche.entity;

/**
 * 评价星级: one of the four rated items, with the score the rater gave.
 */
public class TUserEvaluateStar extends BasePojo {

	/**
	 * 评价项 0..3: 守约, 准时, 态度, 车技
	 */
	public int type;
	/** 星级 1..5, 0 when not rated */
	public int value;

	/** 评价人 */
	public String userid;
	/** 被评价人 */
	public String touserid;
	/** 评价人的行程 */
	public String planid;
	/** 被评价人的行程 */
	public String toplanid;

	public String regularid;

	public TUserEvaluateStar(int type) {
		this.type = type;
	}
}
