/*
 * A compact trip reminder that can be filled from a full PlanResult.
 */
package com.solvevan.pinche.entity;

import java.io.Serializable;

public class PlanTips implements Serializable{
	public Integer id;
	public Long createtime;
	public Long starttime;
	public Integer flag;
	public Integer internalid;
	public String startaddr;
	public String destinationaddr;
	
	
	
	public String plandatestr;

    public String earlisthour;

    public String earlistminute;
    
    public PlanTips(){
    	
    }
    
    /**
     * Copies only the internal id, both addresses, the date string and the earliest hour and
     * minute. id, createtime, starttime and flag stay null, and every field stays null when
     * planResult is null.
     */
    public PlanTips(PlanResult planResult){
    	if(planResult!=null){
    		internalid=planResult.internalid;
        	startaddr=planResult.startaddr;
        	destinationaddr=planResult.destinationaddr;
        	plandatestr=planResult.plandatestr;
        	earlisthour=planResult.earlisthour;
    		earlistminute=planResult.earlistminute;
    	}
    	
    }
}
