/*
 * Extends TPlanInfo with a nullable public Integer count plus its getter and setter.
 */
package com.solvevan.pinche.entity;

public class PlanMatchLevelItem extends TPlanInfo {
	public Integer countNum;

	public Integer getCountNum() {
		return countNum;
	}

	public void setCountNum(Integer countNum) {
		this.countNum = countNum;
	}
}
