package com.solvevan.pinche.entity;

/**
 * 好友列表体
 */
public class FriendInfo extends TUserinfo  {
	public Integer contactstype; /*联系人类型0:系统联系人  1：好友通讯录 2：对方联系人 3：我的联系人*/
	public String     usercellphone;/*用户手机号*/
	public String     friendtype;/*好友类型 0：互相 1：好友*/
	public String     frienduserid; /*联系人id*/
	public String     friendcellpone; /*联系人手机号*/
	public String     friendcontactnum;/*朋友与朋友联系人*/
	public Integer    samewaytype;/*同路类型：0：无同路 1:有搭车同路 2：有开车同路 3：搭开车同路*/
	public String friendcontactsname;/*朋友联系人名称*/
	/**
	 * Up to four contact numbers sit in separate fields, friendcellpone through friendcellpone4,
	 * not in a list.
	 */
	public String friendcellpone2;/*联系人手机号2*/
	public String friendcellpone3;/*联系人手机号3*/
	public String friendcellpone4;/*联系人手机号4*/
	
	
}
