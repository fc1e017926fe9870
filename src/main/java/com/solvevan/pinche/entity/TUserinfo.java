/*
 * Stores a user's profile, account, point and online-state values as public fields. Two of them
 * also feed derived display values. sex codes "1" and "2" drive the male and female checks and the
 * Chinese label, and userEvaluatePoint picks a star drawable from the generated R class. The
 * nested authentication object carries the user's verification record.
 */
package com.solvevan.pinche.entity;

import com.solvevan.pinche.R;

import java.util.Date;

/**
 * 类型: TUserinfo<br>
 * 功能描述:用户基本信息<br>
 */
public class TUserinfo extends BasePojo {

	public String userid;
	public String id;
	public String nickname;
	public String realname;
	public String sex;
	/**
	 * birthday is a Long rather than a Date and age is a separate String; nothing here derives one
	 * from the other.
	 */
	public Long birthday;
	public String age;
	public String shengxiao;
	public String constellation;
	public String hometownname;
	public String hometowncode;
	public String terminaltype;
	public String pwd;
	public String citycode;
	public String cityname;
	public String provincename;
	public String modifynotes;
	public Date createtime;
	public Date lastmodifytime;

	public String qqnumber;
	public String wechat;
	public String email;
	public String profession;

	public String nationality;

	public Boolean smoke;
	public Boolean likemusic;
	public Boolean likepet;

	public String cardnum;
	public String cardfilepath;
	public String drivercode;
	public String drivephotopath;
	public String userphotopath;

	public Integer userpoint;
	public Integer memberPoint;
	public String memberType;

	public Date registertime;

	public Date logintime;
	public Date loginouttime;

	public Integer reducecarbon;

	public String onlineterminaltype;
	public String onlineState;
	
	public Integer userEvaluatePoint;
	public TUserAuthentication authentication;

	/**
	 * Calling equals on the literal means a null sex returns false here instead of throwing.
	 */
	public boolean isMale() {
		return "1".equals(sex);
	}

	public boolean isFemale() {
		return "2".equals(sex);
	}

	public String getSexname() {
		// Null and any code other than "1" or "2", such as "0" or "", all yield 不详.
		if (sex == null) {
			return "不详";
		} else if ("1".equals(sex)) {
			return "男";
		} else if ("2".equals(sex)) {
			return "女";
		} else {
			return "不详";
		}
	}

	/**
	 * A plain boolean, unlike the wrapper fields, so it reads false rather than null until set.
	 */
	public boolean isFriend = false;

	// 按评价分值(1-5)选取星级图片，其余为零星
	public int getUserLevalImg() {
		int userLevalImgId = R.drawable.level_star_0;
		
		// The null check comes before intValue, so an unset point never unboxes. A value such as 0
		// or 6 matches no branch and keeps level_star_0.
		if ( userEvaluatePoint != null ) {
			if ( userEvaluatePoint.intValue()==1 ) {
				userLevalImgId = R.drawable.level_star_1;
			} else if ( userEvaluatePoint.intValue()==2 ) {
				userLevalImgId = R.drawable.level_star_2;
			} else if ( userEvaluatePoint.intValue()==3 ) {
				userLevalImgId = R.drawable.level_star_3;
			} else if ( userEvaluatePoint.intValue()==4 ) {
				userLevalImgId = R.drawable.level_star_4;
			} else if ( userEvaluatePoint.intValue()==5 ) {
				userLevalImgId = R.drawable.level_star_5;
			}
		}
		
		return userLevalImgId;
	}
	
}
