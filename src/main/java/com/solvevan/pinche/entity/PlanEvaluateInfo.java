/*
 * Gathers one evaluation: a notes record plus four star records built with the arguments 0 to 3.
 * Each star is kept both in its own field and in starList. The three-argument constructor fills in
 * who is being judged from a PlanResult and who is judging from the given ids. toJSONObject then
 * emits only notes and starList.
 */
package com.solvevan.pinche.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PlanEvaluateInfo {
	public TUserEvaluateNotes notes;
	public List<TUserEvaluateStar> starList;
	public TUserEvaluateStar star1;
	public TUserEvaluateStar star2;
	public TUserEvaluateStar star3;
	public TUserEvaluateStar star4;
	public PlanResult pr;

	/**
	 * The star fields and pr are dropped because the stars already appear inside starList.
	 */
	public JSONObject toJSONObject(){
		JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
		jsonObject.remove("pr");
		jsonObject.remove("star1");
		jsonObject.remove("star2");
		jsonObject.remove("star3");
		jsonObject.remove("star4");
		return jsonObject;
	}

	/**
	 * starList holds these same four objects, so a change made through star1 also shows in the
	 * list.
	 */
	public PlanEvaluateInfo() {
		this.notes = new TUserEvaluateNotes();
		this.star1 = new TUserEvaluateStar(0);
		this.star2 = new TUserEvaluateStar(1);
		this.star3 = new TUserEvaluateStar(2);
		this.star4 = new TUserEvaluateStar(3);
		this.starList = new ArrayList<TUserEvaluateStar>();
		this.starList.add(star1);
		this.starList.add(star2);
		this.starList.add(star3);
		this.starList.add(star4);
	}
	/**
	 * The target ids and regularid are copied only when pr and its tuser are both non-null. The
	 * evaluator userid is set in every case. regularid goes to the stars but not to notes.
	 */
	public PlanEvaluateInfo(PlanResult pr,String planid, String userid) {
		this();
		this.pr = pr;
		if(pr!=null){
			if(pr.tuser!=null){
				this.notes.touserid = pr.tuser.id;//被评价人userid
				this.notes.planid = planid;//评价人planid
				this.notes.toplanid = pr.id; //被评价人planid
				this.star1.touserid = pr.tuser.id;//被评价人userid
				this.star2.touserid = pr.tuser.id;//被评价人userid
				this.star3.touserid = pr.tuser.id;//被评价人userid
				this.star4.touserid = pr.tuser.id;//被评价人userid
				this.star1.planid = planid;//评价人planid
				this.star2.planid = planid;//评价人planid
				this.star3.planid = planid;//评价人planid
				this.star4.planid = planid;//评价人planid
				this.star1.toplanid = pr.id; //被评价人planid
				this.star2.toplanid = pr.id; //被评价人planid
				this.star3.toplanid = pr.id; //被评价人planid
				this.star4.toplanid = pr.id; //被评价人planid
				this.star1.regularid = pr.regularid;
				this.star2.regularid = pr.regularid;
				this.star3.regularid = pr.regularid;
				this.star4.regularid = pr.regularid;
			}
		}
		this.notes.userid = userid;//评价人userid
		this.star1.userid = userid;//评价人userid
		this.star2.userid = userid;//评价人userid
		this.star3.userid = userid;//评价人userid
		this.star4.userid = userid;//评价人userid
	}
	public TUserEvaluateNotes getNotes() {
		return notes;
	}
	public void setNotes(TUserEvaluateNotes notes) {
		this.notes = notes;
	}
	public List<TUserEvaluateStar> getStarList() {
		return starList;
	}
	/**
	 * Replacing the list unlinks it from star1 to star4, which keep referring to the old objects.
	 */
	public void setStarList(List<TUserEvaluateStar> starList) {
		this.starList = starList;
	}

}
