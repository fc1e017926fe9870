package com.solvevan.pinche.entity;

import java.util.Date;

/**
 * Coordinates here are strings, unlike TPlan's Doubles, so parse them before mixing the two.
 */
public class SearchNotesRs extends TUserinfo{
	//搜索路线时间
	public Date searchTime;
	//起始地经度
	public String startx;
	//起始地纬度
	public String starty;
	//目的地经度
	public String destinationx;
	//目的地纬度
	public String destinationy;
	//行程id
	public String planid;
	//开始时间
	public String plandatestr;
	//起始地名称
	public String startaddr;
	//目的地名称
	public String destinationaddr;
	//行程角色类型
	public String usertype;
	//行程名称
	public String planname;
	
    public SearchNotesRs(){
    }
}
