/*
 * Holds one user's verification record for four items: cardnum, cellphone, drivercode and email.
 * Each item is kept as the submitted value plus an Integer verify flag and Date submit and verify
 * times, and the first three also carry a verify message. Accessors are plain reads and writes of
 * the public fields with no checks, so every status change is left to callers. It implements
 * Serializable, and each field type used here (String, Integer, Date) is itself Serializable;
 * TUserinfo holds one in its authentication field.
 */
package com.solvevan.pinche.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 类型: TUserAuthentication<br>
 * 功能描述:用户认证<br>
 */
public class TUserAuthentication implements Serializable {

	public String id;

	public String userid;

	public String cardnum;

	/**
	 * Verify flags are Integer, so null stays distinct from any numeric status; unboxing a null
	 * flag into an int throws NullPointerException.
	 */
	public Integer cardnumverifyflag;

	public String cardnumverifymsg;

	/**
	 * Date fields are stored and returned by reference with no copy, so mutating a Date obtained
	 * from a getter changes this record.
	 */
	public Date cardnumverifytime;
	public String cardfilepath;

	public Date cardnumsumittime;

	public String cellphone;
	public Integer cellphoneverifyflag;
	public String cellphoneverifymsg;
	public Date cellphonesumittime;

	public Date cellphoneverifytime;

	public String drivercode;
	public String drivercodetype;
	/**
	 * drivercodetime is a String, unlike the Date submit and verify times beside it, so it is kept
	 * exactly as given with no date parsing.
	 */
	public String drivercodetime;

	public Integer drivercodeverifyflag;
	public String drivercodeverifymsg;
	public Date drivercodesumittime;
	public Date drivercodeverifytime;
	/**
	 * drivername sits with the drivercode group but has no flag or times of its own.
	 */
	public String drivername;
	
	/**
	 * The email group has no verify message field, unlike the other three groups.
	 */
	public String email;

	public Integer emailverifyflag;

	public Date emailsumittime;

	public Date emailverifytime;
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public Integer getCardnumverifyflag() {
		return cardnumverifyflag;
	}

	public void setCardnumverifyflag(Integer cardnumverifyflag) {
		this.cardnumverifyflag = cardnumverifyflag;
	}

	public String getCardnumverifymsg() {
		return cardnumverifymsg;
	}

	public void setCardnumverifymsg(String cardnumverifymsg) {
		this.cardnumverifymsg = cardnumverifymsg;
	}

	/**
	 * realname and drivercodepath are declared at the end of the class, after their accessors,
	 * which Java allows because field order does not affect access from methods.
	 */
	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getCardfilepath() {
		return cardfilepath;
	}

	public void setCardfilepath(String cardfilepath) {
		this.cardfilepath = cardfilepath;
	}

	public Date getCardnumsumittime() {
		return cardnumsumittime;
	}

	public void setCardnumsumittime(Date cardnumsumittime) {
		this.cardnumsumittime = cardnumsumittime;
	}

	public Date getCardnumverifytime() {
		return cardnumverifytime;
	}

	public void setCardnumverifytime(Date cardnumverifytime) {
		this.cardnumverifytime = cardnumverifytime;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public Integer getCellphoneverifyflag() {
		return cellphoneverifyflag;
	}

	public void setCellphoneverifyflag(Integer cellphoneverifyflag) {
		this.cellphoneverifyflag = cellphoneverifyflag;
	}

	public String getCellphoneverifymsg() {
		return cellphoneverifymsg;
	}

	public void setCellphoneverifymsg(String cellphoneverifymsg) {
		this.cellphoneverifymsg = cellphoneverifymsg;
	}

	public Date getCellphonesumittime() {
		return cellphonesumittime;
	}

	public void setCellphonesumittime(Date cellphonesumittime) {
		this.cellphonesumittime = cellphonesumittime;
	}

	public Date getCellphoneverifytime() {
		return cellphoneverifytime;
	}

	public void setCellphoneverifytime(Date cellphoneverifytime) {
		this.cellphoneverifytime = cellphoneverifytime;
	}

	public String getDrivercode() {
		return drivercode;
	}

	public void setDrivercode(String drivercode) {
		this.drivercode = drivercode;
	}

	public String getDrivercodetype() {
		return drivercodetype;
	}

	public void setDrivercodetype(String drivercodetype) {
		this.drivercodetype = drivercodetype;
	}

	public String getDrivercodetime() {
		return drivercodetime;
	}

	public void setDrivercodetime(String drivercodetime) {
		this.drivercodetime = drivercodetime;
	}

	public Integer getDrivercodeverifyflag() {
		return drivercodeverifyflag;
	}

	public void setDrivercodeverifyflag(Integer drivercodeverifyflag) {
		this.drivercodeverifyflag = drivercodeverifyflag;
	}

	public String getDrivercodeverifymsg() {
		return drivercodeverifymsg;
	}

	public void setDrivercodeverifymsg(String drivercodeverifymsg) {
		this.drivercodeverifymsg = drivercodeverifymsg;
	}

	public String getDrivercodepath() {
		return drivercodepath;
	}

	public void setDrivercodepath(String drivercodepath) {
		this.drivercodepath = drivercodepath;
	}

	public Date getDrivercodesumittime() {
		return drivercodesumittime;
	}

	public void setDrivercodesumittime(Date drivercodesumittime) {
		this.drivercodesumittime = drivercodesumittime;
	}

	public Date getDrivercodeverifytime() {
		return drivercodeverifytime;
	}

	public void setDrivercodeverifytime(Date drivercodeverifytime) {
		this.drivercodeverifytime = drivercodeverifytime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getEmailverifyflag() {
		return emailverifyflag;
	}

	public void setEmailverifyflag(Integer emailverifyflag) {
		this.emailverifyflag = emailverifyflag;
	}

	public Date getEmailsumittime() {
		return emailsumittime;
	}

	public void setEmailsumittime(Date emailsumittime) {
		this.emailsumittime = emailsumittime;
	}

	public Date getEmailverifytime() {
		return emailverifytime;
	}

	public void setEmailverifytime(Date emailverifytime) {
		this.emailverifytime = emailverifytime;
	}

	public String getDrivername() {
		return drivername;
	}

	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}

	public String realname;
	public String drivercodepath;

}
