/*
 * Contact or carpool-friend record that links a user to another user, with up to four phone
 * numbers, names, grouping and shared-trip counts. Most fields are boxed, so null means unknown.
 * Only toString and the no-arg constructor add any behaviour.
 */
package com.solvevan.pinche.entity;

import java.util.Date;

/**
 * 联系人或拼友表
 * 
 */
public class TFriendInfo extends BasePojo{
	
	/**
	 * Shows only userid and the first phone, e.g. "userid=7, friendcellphone=null" when no phone
	 * is set. No other field ever appears.
	 */
	@Override
	public String toString() {
		return "userid=" + userid + ", friendcellphone="+friendcellphone;
	}

	public TFriendInfo(){
		
	}
	
    
    public String id;

    public String userid;

    public String usercellphone;

    public String frienduserid;

    public String friendcellphone;

    /**
     * Extra numbers beyond friendcellphone; nothing here keeps them ordered or distinct.
     */
    public String friendcellphone2;

    public String friendcellphone3;

    public String friendcellphone4;

    public String friendcontactsname;

    public String remarkname;

    /**
     * friendcontent:常用地，工作地，家地址
     */
    public String friendcontent;

    public String friendshowname;

    /**
     * friendlabel:标签
     */
    public String friendlabel;
    
    /**
     * friendphotopath:图片
     */
    public String friendphotopath;

    public Integer friendtype;
    
    /**
     * 0：联系人，1：表示拼友
     */
    public Integer contactstype;
    
    /**
     * pym:拼音缩写
     */
    public String pym;
    
    /**
     * 拼友分组id，tcomparegroup的id  
     */
    public String comparegroupid;
    
    /**
     * 拼友分组名称
     */
    public String comparegroupname;
    
    /**
     * 同拍次数
     */
    public Integer samecontactnum;
    
    
    /**
     * 不同行次数
     */
    public Integer reservesamecontactnum;
    
    
    /**
     * 到行次数
     */
    public Integer tosamecontactnum;
    
    /**
     * samewaytype:同行方式
     */
    public Integer samewaytype;
    
    /**
     * state:拼友关系认证状态
     */
    public Integer state;

    public Integer friendfromid;
    
    public Boolean delflag;

    public Date createTime;

    public Date updatetime;
}
