/*
 * Holds one chat message as the chat screen uses it. It is either built empty for a message the
 * user sends or built from a received ChatItem. sendRecv marks the direction, defaults to SEND and
 * is read by isMySend. The READ, UNREAD, SENDING, SENDSUCCESS and SENDFAILURE constants supply
 * status values that this class itself never assigns.
 */
package com.solvevan.pinche.entity;

import com.solvevan.pinche.activity.center.UserChatUI;
import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.UrlPatternUtils;

/**
 * 聊天体
 */
public class ChatMsg {
	public Integer     id;
	public String       senduserhead;/*发送用户头像*/
	public String       revuserhead;/*收信用户头像*/
	public String content;
	public String voice;/*语音名称*/
	public String voiceLength;/*语音时长(秒)*/
	public String voiceUrl;/*语音URL*/
	public UserChatUI.MsgType type;
	public String msgtype;/*消息类型:文字(TEXT) 语音(VOICE)*/
	public Integer sendRecv=SEND;/*消息类型:发送(1) 收信(2)*/
	public Integer senduserpkid;
	public String senduserid;
	public String sendnickname;
	public Integer revuserpkid;
	public String revuserid;
	public String revnickname;
	public Long createtime;
	public boolean isPlayer;/*是否在播放*/
	public String voiceFilename;/*录音文件名*/
	/*计划ID*/
	public String planid;
	/*计划名称*/
	public String planname;
	//是否显示计划 0：不显示 1：显示
	public Integer showplan;
	
	
	public ChatMsg(){
		
	}
	
	public static final int SEND = 1;
	public static final int RECV = 2;
	public boolean isMySend(){
		// Unboxing throws NullPointerException if sendRecv has been set to null.
		return SEND == sendRecv.intValue();
	}
    public boolean isShowplan() {
    	// A null showplan counts as not shown.
    	if(showplan!=null){
    		return 1 == showplan.intValue();
    	}
    	return false;
    	
	}
	public static final int READ = 4;
	public static final int UNREAD = -2;
	/**
	 * 发送状态
	 */
	public static final int  SENDING = 1;
	public static final int  SENDSUCCESS = 2;
	public static final int  SENDFAILURE = -1;
	/**
	 * 由收到的聊天体构造收信消息
	 * @param item
	 */
	public ChatMsg(ChatItem item){
		// Direction is set before the null check, so even a null item yields a received message
		// with every other field empty.
		this.sendRecv = RECV;
		if(item!=null){
			// Sender and receiver fields are filled crosswise from the item: senduserpkid takes
			// receiveuserpkid, and revuserpkid takes senduserpkid.
			this.senduserpkid = item.receiveuserpkid;
			this.senduserid = item.receiveuserid;
			this.sendnickname = item.receiveusername;
			this.revuserpkid = item.senduserpkid;
			this.revuserid = item.senduserid;
			this.revnickname = item.sendusername;
			this.planid = item.planid;
			this.planname = item.planname;
			this.showplan = item.showPlanFlag;
			// createtime records the local arrival time in milliseconds, not a time carried by the
			// item.
			this.createtime = System.currentTimeMillis();
			// Any type other than TEXT, not only VOICE, takes the voice branch.
			if(item.type==ChatItem.TEXT){
				this.type = UserChatUI.MsgType.TEXT;
				this.msgtype = UserChatUI.MsgType.TEXT.name();
				this.content = item.content;
			}else{ //voice
				this.type = UserChatUI.MsgType.VOICE;
				this.msgtype = UserChatUI.MsgType.VOICE.name();
				this.voiceUrl = item.voiceurl;
				
				if(StringUtils.isNotBlank(item.voiceurl)){
					// The local voice path is the download cache folder plus the pattern taken
					// from the URL; with a blank URL, voice stays null.
					this.voice   =  FileUtils.DOWNLOAD_VOICE_CACHE_PATH+UrlPatternUtils.getPattern(item.voiceurl);
				}
				this.voiceLength = item.voicelength;
			}
		}
		
		
	}
	public Integer flag;

}
