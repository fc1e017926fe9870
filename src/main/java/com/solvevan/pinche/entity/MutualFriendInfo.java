/*
 * Serializable result of a mutual-friend lookup between userid and touserid, holding a friend
 * flag, a total friend count and the shared friends.
 */
package com.solvevan.pinche.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 互撩列表
 */
public class MutualFriendInfo implements Serializable {

	public static final long serialVersionUID = 1L;

	public String userid;
	
	public String touserid;
	
	public boolean isfriend;
	
	/**
	 * 朋友数
	 */
	public int totalfriendnum;
	/**
	 * 包含用户id的userinfo
	 */
	public List<TFriendInfo> samefriendlist;
}
