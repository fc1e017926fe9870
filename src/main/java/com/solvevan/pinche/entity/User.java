/*
 * A serializable user profile that starts empty or copies fields from a JSON object, a TUserinfo,
 * a TFriendInfoRs or a ChatMsg. Each copy constructor fills only the fields its source offers and
 * leaves the others at Java defaults. The gender checks and the star drawable are derived from the
 * copied sex code and evaluation point.
 */
package com.solvevan.pinche.entity;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.R;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * Boxed, so it stays null when the JSON source has no such key.
     */
    public Integer internalid;
    public String id; // 个人ID
    public String phone; // 手机号码（会员号）
    public String email; // 会员邮箱
    /**
     * Compared as a string by isMale and isFemale, so any other value, null included, is neither.
     */
    public String sex; //性别 1:男 2:女
    public String sexname; //性别名
    public int cellphoneverifyflag; // 手机号是否验证
    public int cardnumverifyflag; // 身份证号是否验证
    public int drivercodeverifyflag; // 驾驶证号是否验证
    public String birthday; // 生日
    public String age; // 年龄
    public String nickname; // 昵称
    public String userphotopath; // 头像路径
    public String qqnumber; // QQ号码
    public String hometowncode; // 户口所在地区代号
    public String hometownname; // 户口所在地区名称
    public String wechat;
    public String citycode; // 现住城市代号
    public String cityname; // 现住城市名称
    public boolean islikemusic; // 是否喜欢音乐
    public boolean islikepet; // 是否喜欢宠物
    public boolean issmoke; // 是否抽烟
    /**
     * Read by getLevelStarRes, which maps only 1 to 5 to a star drawable.
     */
    public int userEvaluatePoint; //评价等级

    public User(){

    }

    /**
     * With a null object every field keeps its default. fastjson's getString and getInteger give
     * null for a missing key, while getIntValue and getBooleanValue give 0 and false.
     */
    public User(JSONObject userInfo){
        if(userInfo!=null){
            this.internalid = userInfo.getInteger("internalid");
            this.id = userInfo.getString("id");
            this.age = userInfo.getString("age");
            this.birthday = userInfo.getString("birthday");
            this.nickname = userInfo.getString("nickname");
            // The phone number comes from the "userid" key, not a "phone" key.
            this.phone = userInfo.getString("userid");
            this.userphotopath = userInfo.getString("userphotopath");
            this.email = userInfo.getString("email");
            this.sex = userInfo.getString("sex");
            this.sexname = userInfo.getString("sexname");

            this.qqnumber = userInfo.getString("qqnumber");
            this.hometowncode = userInfo.getString("hometowncode"); // 户口所在地区代号
            this.hometownname = userInfo.getString("hometownname"); // 户口所在地区名称
            this.userEvaluatePoint = userInfo.getIntValue("userEvaluatePoint");
            this.wechat = userInfo.getString("wechat");
            this.citycode = userInfo.getString("citycode"); // 现住城市代号
            this.cityname = userInfo.getString("cityname"); // 现住城市名称
            this.islikemusic = userInfo.getBooleanValue("islikemusic"); // 是否喜欢音乐
            this.islikepet = userInfo.getBooleanValue("islikepet"); // 是否喜欢宠物
            this.issmoke = userInfo.getBooleanValue("issmoke"); // 是否抽烟

            this.cardnumverifyflag = userInfo.getIntValue("cardnumverifyflag");
            this.cellphoneverifyflag = userInfo.getIntValue("cellphoneverifyflag");
            this.drivercodeverifyflag = userInfo.getIntValue("drivercodeverifyflag");


        }
    }

    /**
     * Copies identity, contact and location fields only. Phone, sexname, birthday, wechat, the
     * habits, the verification flags and userEvaluatePoint stay default, so getLevelStarRes gives
     * level_star_0 for such a user.
     */
    public User(TUserinfo tUserinfo){
        if(tUserinfo!=null){
            this.id = tUserinfo.id;
            this.internalid = tUserinfo.internalid;
            this.userphotopath = tUserinfo.userphotopath;
            this.sex = tUserinfo.sex;
            this.age = tUserinfo.age;
            this.nickname = tUserinfo.nickname;
            this.qqnumber = tUserinfo.qqnumber;
            this.email = tUserinfo.email;
            this.cityname =tUserinfo.cityname;
            this.citycode =tUserinfo.citycode;
            this.hometowncode = tUserinfo.hometowncode;
            this.hometownname = tUserinfo.hometownname;
        }
    }

    /**
     * Only identity, photo and display name are taken; the friend's shown name becomes the
     * nickname.
     */
    public User(TFriendInfoRs friendInfo){
        if(friendInfo!=null){
            this.id = friendInfo.id;
            this.internalid = friendInfo.internalid;
            this.userphotopath = friendInfo.friendphotopath;
            this.nickname = friendInfo.friendshowname;

        }
    }

    /**
     * Uses the receiving side (rev*) of the message, so the resulting user is the message's
     * receiver.
     */
    public User(ChatMsg chatMsg){
        if(chatMsg!=null){
            this.internalid = chatMsg.revuserpkid;
            this.userphotopath = chatMsg.revuserhead;
            this.id = chatMsg.revuserid;
            this.nickname = chatMsg.revnickname;
        }
    }

    public boolean isMale(){
        return "1".equals(this.sex);
    }

    public boolean isFemale(){
        return "2".equals(this.sex);
    }

    /**
     * For example, a point of 3 gives level_star_3, while 0, 6 or a negative point falls through
     * to level_star_0.
     */
    public int getLevelStarRes(){
        return  1==userEvaluatePoint? R.drawable.level_star_1:
                2==userEvaluatePoint? R.drawable.level_star_2:
                        3==userEvaluatePoint? R.drawable.level_star_3:
                                4==userEvaluatePoint? R.drawable.level_star_4:
                                        5==userEvaluatePoint? R.drawable.level_star_5:R.drawable.level_star_0;
    }
}
