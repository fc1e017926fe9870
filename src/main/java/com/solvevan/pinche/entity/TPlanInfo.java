/*
 * Plain trip information record with the core route, time, seat and car fields of a trip, plus a
 * terminal type and a centre time string. It has no methods, so it enforces no rules of its own.
 * Boxed fields such as offerseatnum and the coordinates start null, while totaldays starts at 0.
 */
package com.solvevan.pinche.entity;

import java.util.Date;

/**
 * 行程信息表
 * 
 */
public class TPlanInfo extends BasePojo {
    public String id;

    /**
     * 行程类型
     */
    public String plantype;

    /**
     * planname:行程名称
     */
	public String planname;

    /**
     * 行程模式
     */
    public String planmode;

    public String state;

    public String usertype;

    /**
     * 终端类型
     */
    public String terminaltype;

    public String usersubtype;

    public String userid;

    public String startcityname;

    public String startcitycode;

    public String startcountyname;

    public String startcountycode;

    /**
     * 起始时间
     */
    public Date startplandate;

    /**
     * String form stored beside startplandate; setting one does not update the other.
     */
    public String startplandatestr;

    /**
     * 截止时间
     */
    public Date endplandate;

    /**
     * endplandate and this string are likewise set independently.
     */
    public String endplandatestr;

    /**
     * 起始地
     */
    public String startaddr;

    /**
     * 起始地纬度
     */
    public Double starty;

    /**
     * 起始地经度
     */
    public Double startx;

    /**
     * 目的地
     */
    public String destinationaddr;

    /**
     * 目的地纬度
     */
    public Double destinationy;

    /**
     * 目的地经度
     */
    public Double destinationx;

    public String destinationcityname;

    public String destinationcitycode;

    public String destinationcountyname;

    public String destinationcountycode;

    public Integer preaftertime;

    /**
     * 到达时间小时(乘客专用)
     */
    public String earlisthour;

    /**
     * 到达时间分钟(乘客专用)
     */
    public String earlistminute;

    /**
     * 最迟到达时间小时(乘客专用)
     */
    public String lastesthour;

    /**
     * 最迟到达时间分钟(乘客专用)
     */
    public String lastestminute;

    /**
     * 车主座位数
     */
    public Integer offerseatnum;

    /**
     * 乘客座位数(整车包车)
     */
    public Integer leavemember;

    public Integer takeminutes;

    public Integer takemiles;

    public String carid;

    public String cartype;

    /**
     * Held as text, so its format is whatever the producer wrote.
     */
    public String centertime;

    
    /**
     * Boxed like the other counters, so an unset version is null rather than 0.
     */
    public Integer version;

    public Date createtime;

    public Date updatetime;

    /**
     * 路线组合必需走的路线
     */
    public String necessaryroadname;

    /**
     * 显示行程的总天数
     */
    public int totaldays;

	
}
