/*
 * Friend list row with selection flags; its friendphotopath hides the inherited field.
 */
package com.solvevan.pinche.entity;

public class TFriendInfoRs extends TFriendInfo{
	//user的头像
	public String friendphotopath;
	 //是否全选,用于删除分组时所需处理
	public boolean isSelect;
	//是否对分组成员操作
	public boolean isOperation;
    

}
