/*
 * Adds display state to the inherited relation fields; the boolean constructor sets isOperation,
 * the default one leaves both flags false.
 */
package com.solvevan.pinche.entity;

public class TUserRelationInfoRs extends TUserRelationInfo {
	
	//是否是操作栏，而非联系人
	public boolean isOperation = false;
	// 联系人是否展开
	public boolean isOpen=false;
	//用户头像
	public String touserphotopath;
	//标签
	public String label;
	
	public TUserRelationInfoRs(){}
	
	public TUserRelationInfoRs(boolean isOperation){
		this.isOperation = isOperation;
	}
	
}
