/*
 * Adds boarding and alighting place names and coordinates to a trip.
 */
package com.solvevan.pinche.entity;

public class PlanRs extends TPlan{
	public String getonname;
	public Double getonx;
	public Double getony;
	public String getoffname;
	public Double getoffx;
	public Double getoffy;
}
