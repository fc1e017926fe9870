/*
 * Serializable contact row for the user's address list, holding the contact's identity, display
 * names, relation codes and comparison state. allowcompareflag is exposed as a boolean through
 * isOpen and setOpen.
 */
package com.solvevan.pinche.entity;

import java.io.Serializable;

/**
 * 我的联系人
 */
public class MyFriendInfo implements Serializable{

	public String id;

	public String userid;
	
	public String usercellphone;
	
	public String tousercellphone;
	
	public String touserid;
	
	public String tousershowname;
	
	public String touserpym;
	public String friendFromName ; 
	
	/**
	 * 联系人性质
	 */
	public int contactstype;
	/**
	 * 同路类型
	 */
	public int samewaytype;
	
	/**
	 * 未知联系人是否允许提供互撩清单信息
	 */
	public int allowcompareflag;
	
	/**
	 * 可见名
	 */
	public String friendshowname;
	/**
	 * 手机号
	 */
	public String friendcellphone;
	
	/**
	 * 可见名
	 */
	public String friendcontactsname;
	
	/**
	 * 联系人userid
	 */
	public String frienduserid;
	
	public int samecontactnum; //相同联系人个数
	
	public int reservesamecontactnum;
	
	public String friendphotopath;
	
	public int state;//状态 2：未阅读，3：阅读，4：接受，5：加入比较好友，6：拒绝
	
	
	/**
	 * 是否处理中 false：未操作
	 */
	public boolean isOperation;
	
	
	/**
	 * Only 1 counts as open. setOpen writes 1 or 0, so any other stored value reads as closed.
	 */
	public boolean isOpen(){
		return 1 == allowcompareflag;
	}
	
	public void setOpen(boolean open){
		this.allowcompareflag = open ? 1 : 0;
	}
	
	
}
