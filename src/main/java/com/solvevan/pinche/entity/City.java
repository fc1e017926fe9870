package com.solvevan.pinche.entity;

import java.io.Serializable;

/**
 * 城市选择列表的一行: a city, or a title row (isTitle, title) heading a section.
 */
public class City implements Serializable {

	public String code;
	public String name;
	/** 全拼, e.g. beijingshi */
	public String pym;
	public String shortname;
	/** 首字母, e.g. bjs */
	public String szmpym;

	public String title;
	public boolean isTitle;

	public City() {
	}

	public City(String name, String pym, String szmpym) {
		this.name = name;
		this.pym = pym;
		this.szmpym = szmpym;
	}
}
