package com.solvevan.pinche.entity;

import java.util.Date;

/**
 * 
 * 类型: TUserRelationInfo<br>
 * 功能描述: 用户关系实体类<br>
 */
public class TUserRelationInfo extends BasePojo {

	/**
	 * Public fields with no accessors. The Integer counts and Boolean flags stay null until set,
	 * so unbox them only after a null check.
	 */
	public String id;
	/** 用户ID **/
	public String userid;
	/** 用户手机 **/
	public String usercellphone;
	/** 对方用户手机 **/
	public String tousercellphone;
	/** 对方用户ID **/
	public String touserid;
	/** 用户拼音名称 **/
	public String touserpym;

	public String tousershowname;

	/** 创建时间 **/
	public Date createtime;

	/** 关系 流程次数 **/
	public Integer tobecomparedrsnum;

	/** 关系 完成次数 **/
	public Integer comparedwithmersnum;
	public Integer comparedbymersnum;

	/** 用户类型 **/
	public Integer type;

	/** 用户 完成状态 **/
	public Boolean comparedwithmeflag;
	public Boolean comparedbymeflag;

	public Date tobecomparedtime;
	public Date comparedwithmetime;
	public Date comparedbymetime;

	/** 用户 流程状态 **/
	public Boolean tobecomparedflag;

}
