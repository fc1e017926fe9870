/*
 * Copies a received chat message from a JSON object into public fields: sender and receiver ids
 * and names, TEXT or VOICE type, text or voice link and length, and the linked plan. ChatMsg's
 * ChatItem constructor reads these fields to build a received message.
 */
package com.solvevan.pinche.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 聊天体
 */
public class ChatItem {
	public static final int TEXT = 0;
	public static final int VOICE = 1;
	
	public Integer     receiveuserpkid;
	public String       receiveuserid;
	public String       receiveusername;
	public Integer     senduserpkid;
	public String       senduserid;
	public String       sendusername;
	public int type;/*0：文字   1：语音*/
	public String content;
	public String voicelength;/*语音长度(秒)*/
	public String voiceurl; /*语音下载URL*/
	/*计划id*/
	public String planid;
	/*计划名称*/
	public String planname;
	/*是否有计划*/
	public Integer showPlanFlag;
	
	/**
	 * Fields absent from the JSON stay null, except type, which getIntValue turns into 0 and so
	 * reads as TEXT; a null object leaves every field at its default.
	 */
	public ChatItem(JSONObject obj){
		if(obj!=null){
			this.receiveuserpkid =obj.getInteger("receiveuserpkid");
			this.receiveuserid = obj.getString("receiveuserid");
			this.receiveusername = obj.getString("receiveusername");
			this.senduserpkid = obj.getInteger("senduserpkid");
			this.senduserid = obj.getString("senduserid");
			this.sendusername = obj.getString("sendusername");
			this.type = obj.getIntValue("type");
			this.content = obj.getString("content");
			this.voicelength = obj.getString("voicelength");
			this.voiceurl = obj.getString("voiceurl");
			this.planid = obj.getString("planid");
			this.planname = obj.getString("planname");
			this.showPlanFlag = obj.getInteger("showPlanFlag");
		}
	}
}
