/*
 * Serializable base that gives its subclasses a nullable internalid with a getter and setter; the
 * field stays null until it is set.
 */
package com.solvevan.pinche.entity;

import java.io.Serializable;

/**
 * 基本pojo
 *
 */
public class BasePojo implements Serializable {

	public Integer internalid = null;

	public Integer getInternalid() {
		return internalid;
	}

	public void setInternalid(Integer internalid) {
		this.internalid = internalid;
	}
	
	
}
