package com.solvevan.pinche.entity;

import java.io.Serializable;

/**
 * 分页: curPage 当前页, pageSize 每页记录数
 */
public class Paging implements Serializable {

	public int curPage;

	public int pageSize;
}
