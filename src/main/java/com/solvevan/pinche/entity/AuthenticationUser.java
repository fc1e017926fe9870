/*
 * Pairs a user profile inherited from TUserinfo with that user's authentication record, using a
 * plain getter and setter.
 */
package com.solvevan.pinche.entity;

/**
 * 认证用户信息
 *
 */
public class AuthenticationUser extends TUserinfo {

	private TUserAuthentication authentication;

	public TUserAuthentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(TUserAuthentication authentication) {
		this.authentication = authentication;
	}
	
	
}
