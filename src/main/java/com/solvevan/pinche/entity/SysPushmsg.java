/*
 * Push message record for one user, with a Long push time and a nullable Integer read flag.
 */
package com.solvevan.pinche.entity;

import java.io.Serializable;

public class SysPushmsg implements Serializable{	

	public Integer id;
	public String userid;
	public String msgid;
	public String title;
	public String content;
	public String extras;
	public Long pushtime;
	
	/**
     * isread:表示消息是否已读
     */
	public Integer isread;
	
	public SysPushmsg(){
		
	}

}
