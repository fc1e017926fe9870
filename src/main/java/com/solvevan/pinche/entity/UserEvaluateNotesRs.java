/*
 * An evaluation note extended with display data for the user who evaluated and the evaluated user
 * (the to* fields). The gender helpers read only the evaluator's sex code, "1" for male and "2"
 * for female.
 */
package com.solvevan.pinche.entity;

public class UserEvaluateNotesRs extends TUserEvaluateNotes {
    public long updatetime; // 更新时间
    public String nickname;//用户昵称
    public String userphotopath;//评论用户头像路径
    public String sex; //评论者的性别
    public String tonickname;
    public String touserphotopath;
    public String tosex; // 被评价用户的性别

    public boolean isMale(){
        return "1".equals(this.sex);
    }

    public boolean isFemale(){
        return "2".equals(this.sex);
    }
}
