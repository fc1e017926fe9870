/*
 * Group record owned by one user, holding a name, a remark, the creation time and a member count
 * that stays null until set.
 */
package com.solvevan.pinche.entity;

import java.util.Date;

/**
 * 分组更改添加实体
 *
 */
public class TCompareGroup extends BasePojo{
    public String id;

    public String userid;

    public String usercellphone;

    public String name;

    public String remark;

    public Date createtime;

    /**
     * membernum:组内人数
     */
	public Integer membernum;
}
