/*
 * Group member view that adds a photo, a display name and an edit flag.
 */
package com.solvevan.pinche.entity;

/**
 * 分组成员的信息实体
 *
 */
public class TCompareGroupMemberRs extends TCompareGroupMember{
	
	  public String friendphotopath;

	  public String friendcontactsname;
	  
	  //是否对分组成员操作
	  public boolean isOperation;
    
    public TCompareGroupMemberRs(){
    	
    }
    
    /**
     * Maps the friend record's id to friendid and friendshowname to friendcontactsname. The photo
     * and flags are not copied, and a null argument leaves everything unset.
     */
    public TCompareGroupMemberRs(TFriendInfoRs tFriendInfo){
    	if(tFriendInfo!=null){
    		this.frienduserid=tFriendInfo.frienduserid;
    		this.friendcellphone=tFriendInfo.friendcellphone;
    		this.friendid=tFriendInfo.id;
    		this.friendcontactsname=tFriendInfo.friendshowname;
    	}
    }
    
   
}
