/*
 * Friend request between two users, each identified by id and phone, with request and reply text,
 * timestamps and an Integer state.
 */
package com.solvevan.pinche.entity;

import java.util.Date;

/**
 * 好友申请信息表
 * 
 */
public class TFriendApplyinfo extends BasePojo{

    public String id;

    public String userid;

    public String usercellphone;

    public String touserid;

    public String tousercellphone;

    public String applycontent;

    public String replycontent;

    public Date createtime;

    public Date updatetime;

    /**
     * 申请状态
     */
    public Integer state;

    
}
