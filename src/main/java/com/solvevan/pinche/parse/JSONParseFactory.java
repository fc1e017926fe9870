/*
 * Turns fastjson JSONObject values into the app's entity objects by copying each known key into
 * the matching public field of a freshly built instance. The class has only static methods and
 * keeps no state, so parsers can be called in any order. Some parsers build nested objects by
 * calling each other: TPlan and PlanResult reuse the mutual-friend and user parsers, TUserinfo
 * uses the authentication parser, and ApplyDetail and PlanResult parse their own nested arrays
 * recursively. Only some entry points check for null input and return null; the rest read from the
 * object right away and expect a non-null argument.
 */
package com.solvevan.pinche.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.entity.ApplyDetail;
import com.solvevan.pinche.entity.ApplyInfo;
import com.solvevan.pinche.entity.ChatItem;
import com.solvevan.pinche.entity.CompareApplyUserDto;
import com.solvevan.pinche.entity.FriendApplyInfoRs;
import com.solvevan.pinche.entity.FriendInfo;
import com.solvevan.pinche.entity.MutualFriendInfo;
import com.solvevan.pinche.entity.MyFriendInfo;
import com.solvevan.pinche.entity.PlanMatchLevelItem;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.entity.Points;
import com.solvevan.pinche.entity.SearchNotesRs;
import com.solvevan.pinche.entity.SmsContent;
import com.solvevan.pinche.entity.TCarinfo;
import com.solvevan.pinche.entity.TCompareGroup;
import com.solvevan.pinche.entity.TCompareGroupMemberRs;
import com.solvevan.pinche.entity.TFriendInfoRs;
import com.solvevan.pinche.entity.TPlan;
import com.solvevan.pinche.entity.TPlanRule;
import com.solvevan.pinche.entity.TUserAuthentication;
import com.solvevan.pinche.entity.TUserRelationInfoRs;
import com.solvevan.pinche.entity.TUserinfo;
import com.solvevan.pinche.entity.User;
import com.solvevan.pinche.entity.UserEvaluateNotesRs;
import com.solvevan.pinche.service.MyReceiver;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;

/**
 *
 * JSON解析工厂类
 *
 */
public class JSONParseFactory {
    /**
     * Returns null when the string is null, empty or blank, and also when parsing or the Extra
     * constructor throws, so callers must treat null as "no usable extra" rather than as an error
     * signal.
     */
    public static MyReceiver.Extra parseExtra(String extra) {
        MyReceiver.Extra vo = null;
        if(StringUtils.isNotBlank(extra)) {
            try {
                // fastjson throws on malformed JSON text; the empty catch below swallows that,
                // leaving vo at null.
                JSONObject json = JSONObject.parseObject(extra);
                vo = new MyReceiver.Extra(json);
            } catch (Exception e) {

            }
        }
        return vo;
    }

    /**
     * No null check is made here, so whatever the ChatItem constructor does with a null object
     * applies directly.
     */
    public static ChatItem parseChatItem(JSONObject obj) {
        return new ChatItem(obj);
    }

    /**
     * A null input yields null, not an empty SmsContent, so callers must check the result before
     * use.
     */
    public static SmsContent parseSmsContent(JSONObject obj) {
        SmsContent smsContent=null;
        if (obj != null) {
            smsContent = new SmsContent();
            smsContent.content=obj.getString("content");
            smsContent.mobiles=obj.getString("mobiles");
            // getIntValue returns 0 when the key is absent or null, so a missing operType cannot
            // be told apart from an explicit 0.
            smsContent.operType=obj.getIntValue("operType");
            // The placeholder map is kept as a raw JSONObject, not converted into another type, so
            // readers of the field work with fastjson's API directly.
            smsContent.placeholderMap=obj.getJSONObject("placeholderMap");
        }
        return smsContent;
    }

    /**
     * Returns null for null input; every field except state is copied as a string, and an absent
     * key leaves that field null.
     */
    public static FriendApplyInfoRs parseFriendApplyInfoRs(JSONObject obj) {
        FriendApplyInfoRs info = null;
        if (obj != null) {
            info = new FriendApplyInfoRs();
            info.nickname = obj.getString("nickname");
            info.sex = obj.getString("sex");
            info.userphotopath = obj.getString("userphotopath");
            info.tonickname = obj.getString("tonickname");
            info.tosex = obj.getString("tosex");
            info.touserphotopath = obj.getString("touserphotopath");
            info.id = obj.getString("id");
            info.userid = obj.getString("userid");
            info.usercellphone = obj.getString("usercellphone");

            info.touserid= obj.getString("touserid");

            info.tousercellphone = obj.getString("tousercellphone");
            info.applycontent = obj.getString("applycontent");
            info.replycontent= obj.getString("replycontent");
            // getInteger, unlike getIntValue, returns null for a missing key, so a response
            // without "state" gives a null rather than 0.
            info.state = obj.getInteger("state");
        }
        return info;
    }

    /**
     * Returns null for null input. All counters and flags are read with getIntValue, so each
     * missing numeric key becomes 0, for example a reply without "samecontactnum" reads as zero
     * shared contacts.
     */
    public static MyFriendInfo parseMyFriendInfo(JSONObject obj) {
        MyFriendInfo vo = null;
        if (obj != null) {
            vo = new MyFriendInfo();
            vo.allowcompareflag = obj.getIntValue("allowcompareflag");
            vo.contactstype = obj.getIntValue("contactstype");
            vo.friendFromName = obj.getString("friendFromName");
            vo.friendcellphone = obj.getString("friendcellphone");
            vo.friendcontactsname = obj.getString("friendcontactsname");
            vo.friendshowname = obj.getString("friendshowname");

            vo.usercellphone = obj.getString("usercellphone");
            vo.id = obj.getString("id");
            vo.userid = obj.getString("userid");
            vo.friendphotopath = obj.getString("friendphotopath");


            vo.reservesamecontactnum = obj.getIntValue("reservesamecontactnum");
            vo.samecontactnum = obj.getIntValue("samecontactnum");
            vo.samewaytype= obj.getIntValue("samewaytype");
            vo.state= obj.getIntValue("state");
            vo.frienduserid= obj.getString("frienduserid");
            vo.touserid= obj.getString("touserid");
            vo.tousercellphone= obj.getString("tousercellphone");
            vo.tousershowname= obj.getString("tousershowname");
            vo.touserpym= obj.getString("touserpym");
        }
        return vo;
    }

    /**
     * Returns null for null input; text fields become null when their key is absent.
     */
    public static UserEvaluateNotesRs parseUserEvaluateNotesRs(JSONObject obj) {
        UserEvaluateNotesRs vo = null;
        if (obj != null) {
            vo = new UserEvaluateNotesRs();
            vo.nickname = obj.getString("nickname");
            vo.sex = obj.getString("sex");
            vo.userid = obj.getString("userid");
            vo.usertype = obj.getString("usertype");
            vo.userphotopath = obj.getString("userphotopath");
            vo.content = obj.getString("content");
            // getLongValue gives 0 when "updatetime" is absent, so a zero timestamp here can mean
            // either "missing" or a real zero value.
            vo.updatetime = obj.getLongValue("updatetime");
            vo.tonickname = obj.getString("tonickname");
            vo.tousertype = obj.getString("tousertype");
            vo.toregularid = obj.getString("toregularid");

            vo.tosex = obj.getString("tosex");
            vo.touserid = obj.getString("touserid");
            vo.toplanid = obj.getString("toplanid");
            vo.touserphotopath = obj.getString("touserphotopath");
        }
        return vo;
    }

    /**
     * Builds a TPlan from a non-null object; there is no guard, so a null argument fails with
     * NullPointerException on the first getString call.
     */
    public static TPlan parseJSONObject(JSONObject obj) {
        TPlan tplan = new TPlan();

        tplan.id=obj.getString("id");
        tplan.userid=obj.getString("userid");

        // getInteger, getDouble and getBoolean return boxed values that are null when the key is
        // missing, unlike the getBooleanValue call used below for ihaveApply, which yields false.
        tplan.internalid=obj.getInteger("internalid");
        tplan.regularid=obj.getString("regularid");
        tplan.destinationaddr=obj.getString("destinationaddr");

        tplan.startaddr=obj.getString("startaddr");
        tplan.planname=obj.getString("planname");
        tplan.startx=obj.getDouble("startx");
        tplan.starty=obj.getDouble("starty");

        tplan.combineflag=obj.getString("combineflag");
        tplan.drivernearmiles=obj.getInteger("drivernearmiles");

        tplan.passengernearmiles=obj.getInteger("passengernearmiles");
        tplan.driverstarttypeflag=obj.getBoolean("driverstarttypeflag");
        tplan.driverdestinationtypeflag=obj.getBoolean("driverdestinationtypeflag");

        tplan.passengerstarttypeflag=obj.getBoolean("passengerstarttypeflag");
        tplan.passengerdestinationtypeflag=obj.getBoolean("passengerdestinationtypeflag");
        tplan.necessaryroadname=obj.getString("necessaryroadname");
        tplan.destinationx=obj.getDouble("destinationx");

        tplan.destinationy=obj.getDouble("destinationy");
        tplan.plandatestr=obj.getString("plandatestr");
        tplan.preaftertime=obj.getInteger("preaftertime");
        tplan.driverpricemethod=obj.getString("driverpricemethod");
        tplan.passengerpricemethod=obj.getString("passengerpricemethod");
        tplan.samewaypsngrpricemethod=obj.getString("samewaypsngrpricemethod");
        // The nested mutual-friend object is parsed only when present; otherwise mutualFriendInfo
        // keeps whatever value TPlan gives it on construction.
        JSONObject jsonObject=obj.getJSONObject("mutualFriendInfo");
        if(jsonObject!=null){
            tplan.mutualFriendInfo=JSONParseFactory.parseMutualFriendInfoJSONObject(jsonObject);
        }
        // Absent or null "ihaveApply" reads as false.
        tplan.ihaveApply=obj.getBooleanValue("ihaveApply");

        tplan.plantype=obj.getString("plantype");

        tplan.usertype=obj.getString("usertype");
        tplan.usersubtype=obj.getString("usersubtype");
        tplan.planmode=obj.getString("planmode");

        tplan.necessaryRoute=obj.getString("necessaryRoute");

        tplan.earlisthour=obj.getString("earlisthour");
        tplan.earlistminute=obj.getString("earlistminute");
        tplan.lastesthour=obj.getString("lastesthour");
        tplan.lastestminute=obj.getString("lastestminute");

        tplan.driverseatunitprice=obj.getInteger("driverseatunitprice");
        tplan.passengerkmunitprice=obj.getInteger("passengerkmunitprice");
        tplan.passengerseatunitprice=obj.getInteger("passengerseatunitprice");
        tplan.samewaypsngrseatunitprice=obj.getInteger("samewaypsngrseatunitprice");

        tplan.offerseatnum=obj.getInteger("offerseatnum");
        tplan.leaveseatnum=obj.getInteger("leaveseatnum");
        tplan.leavemember=obj.getInteger("leavemember");
        tplan.takemiles=obj.getInteger("takemiles");

        // The user list is created only for a non-empty array; for a missing key or "[]" the field
        // is left as constructed, so readers cannot rely on getting an empty list.
        JSONArray jsonArray=obj.getJSONArray("combineUserList");
        if(jsonArray!=null&&!jsonArray.isEmpty()) {
            tplan.combineUserList=new ArrayList<TUserinfo>();

            for (int i=0;i<jsonArray.size();i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // A JSON null element comes back from getJSONObject as null, and
                // parseTUserinfoJSONObject returns null for it, so the list can hold null entries
                // in that case.
                TUserinfo user = parseTUserinfoJSONObject(item);
                tplan.combineUserList.add(user);
            }
        }

        // Unlike parsePlanResultJSONObject, no presence check is made, so when "user" is missing
        // the User constructor receives null.
        tplan.planuser=new User(obj.getJSONObject("user"));

        return tplan;
    }

    /**
     * Builds an ApplyInfo from a non-null object with no null guard. Missing string keys become
     * null, and most numbers come from getInteger, which returns null for a missing key.
     */
    public static ApplyInfo parseApplyInfoJSONObject(JSONObject obj) {
        ApplyInfo tplan = new ApplyInfo();

        tplan.id=obj.getString("id");
        tplan.userid=obj.getString("userid");

        tplan.internalid=obj.getInteger("internalid");

        tplan.destinationaddr=obj.getString("destinationaddr");
        tplan.startaddr=obj.getString("startaddr");
        tplan.planname=obj.getString("planname");
        tplan.startx=obj.getDouble("startx");
        tplan.starty=obj.getDouble("starty");

        tplan.necessaryroadname=obj.getString("necessaryroadname");
        tplan.destinationx=obj.getDouble("destinationx");
        tplan.destinationy=obj.getDouble("destinationy");

        tplan.earlisthour=obj.getString("earlisthour");
        tplan.earlistminute=obj.getString("earlistminute");
        tplan.endplandatestr=obj.getString("endplandatestr");
        tplan.earlisthour=obj.getString("earlisthour");

        tplan.lastesthour=obj.getString("lastesthour");
        tplan.lastestminute=obj.getString("lastestminute");
        tplan.startplandatestr=obj.getString("startplandatestr");
        tplan.endplandatestr=obj.getString("endplandatestr");

        tplan.plantype=obj.getString("plantype");

        tplan.usertype=obj.getString("usertype");
        tplan.usersubtype=obj.getString("usersubtype");
        // totaldays uses getIntValue, so it becomes 0 rather than null when absent, unlike the
        // other counts in this method.
        tplan.totaldays=obj.getIntValue("totaldays");
        tplan.planmode=obj.getString("planmode");
        tplan.offerseatnum=obj.getInteger("offerseatnum");

        tplan.leavemember=obj.getInteger("leavemember");
        tplan.applyNum=obj.getInteger("applyNum");
        tplan.takemiles=obj.getInteger("takemiles");

        return tplan;
    }

    /**
     * Builds an ApplyDetail from a non-null object: the applicant fields first, then the
     * plan-level fields, then any nested "applydetails" array, which is parsed with this same
     * method.
     */
    public static ApplyDetail parseApplyDetailJSONObject(JSONObject obj) {
        ApplyDetail ad = new ApplyDetail();
        ad.id=obj.getString("id");
        ad.userid=obj.getString("userid");
        ad.nickname=obj.getString("nickname");
        ad.sex=obj.getString("sex");
        ad.age=obj.getString("age");
        ad.combinetype=obj.getString("combinetype");
        ad.applycontent=obj.getString("applycontent");
        ad.batchno=obj.getString("batchno");

        //planResult
        ad.destinationaddr = obj.getString("destinationaddr");
        // These plan keys sit on the same JSON object as the applicant keys and are flattened into
        // the same ApplyDetail.
        ad.startaddr = obj.getString("startaddr");
        ad.planname = obj.getString("planname");

        ad.startx = obj.getDouble("startx");
        ad.starty = obj.getDouble("starty");
        ad.combinetype = obj.getString("combinetype");
        ad.earlisthour = obj.getString("earlisthour");
        ad.earlistminute = obj.getString("earlistminute");
        ad.lastesthour = obj.getString("lastesthour");
        ad.lastestminute = obj.getString("lastestminute");
        ad.startplandatestr = obj.getString("startplandatestr");
        ad.endplandatestr = obj.getString("endplandatestr");
        ad.plandatestr = obj.getString("plandatestr");

        ad.necessaryroadname = obj.getString("necessaryroadname");
        ad.destinationx = obj.getDouble("destinationx");
        ad.destinationy = obj.getDouble("destinationy");
        ad.plantype = obj.getString("plantype");
        ad.usertype = obj.getString("usertype");
        ad.usersubtype = obj.getString("usersubtype");
        ad.userphotopath = obj.getString("userphotopath");

        ad.planmode= obj.getString("planmode");
        ad.offerseatnum = obj.getInteger("offerseatnum");
        ad.leavemember = obj.getInteger("leavemember");
        ad.leaveseatnum=obj.getInteger("leaveseatnum");
        ad.takemiles = obj.getInteger("takemiles");
        // applydays is boxed from getInteger, so a missing key gives null.
        ad.applydays= obj.getInteger("applydays");

        // Recursion depth follows the input nesting: for example, a detail whose array holds two
        // items that have no arrays of their own yields one ApplyDetail with a two-element list,
        // and both children keep applydetails unset.
        JSONArray tempplandetails =obj.getJSONArray("applydetails");
        // Both a missing array and an empty array leave applydetails unset; a list is assigned
        // only when at least one item exists.
        if(tempplandetails!=null&&!tempplandetails.isEmpty()) {
            ArrayList<ApplyDetail> details=new ArrayList<ApplyDetail>();
            for(int i=0;i<tempplandetails.size();i++){
                // Each element is passed to this method, which has no null guard, so every element
                // must be a JSON object.
                JSONObject item = tempplandetails.getJSONObject(i);
                details.add(parseApplyDetailJSONObject(item));
            }

            ad.applydetails=details;
        }
        return ad;
    }

    /**
     * Returns null for null input. totalfriendnum falls back to 0 and isfriend to false when their
     * keys are missing.
     */
    public static MutualFriendInfo parseMutualFriendInfoJSONObject(JSONObject obj) {
        MutualFriendInfo info = null;
        if (obj != null) {
            info = new MutualFriendInfo();
            info.totalfriendnum=obj.getIntValue("totalfriendnum");
            info.userid=obj.getString("userid");
            info.touserid=obj.getString("touserid");
            info.isfriend=obj.getBooleanValue("isfriend");
        }
        return info;
    }

    /**
     * Builds a PlanResult from a non-null object, including nested car, user, rule and
     * mutual-friend objects, and recursively parses two lists of further PlanResult objects.
     */
    public static PlanResult parsePlanResultJSONObject(JSONObject obj) {
        PlanResult pr = new PlanResult();

        pr.id=obj.getString("id");
        pr.userid=obj.getString("userid");
        pr.internalid=obj.getInteger("internalid");
        pr.regularid=obj.getString("regularid");

        // getBooleanValue maps a missing "friendWitness" to false; the same applies to ihaveApply
        // and evaluate below.
        pr.friendWitness=obj.getBooleanValue("friendWitness");

        pr.ihaveApply=obj.getBooleanValue("ihaveApply");

        pr.destinationaddr=obj.getString("destinationaddr");
        pr.startaddr=obj.getString("startaddr");
        pr.planname=obj.getString("planname");
        pr.startx=obj.getDouble("startx");
        pr.starty=obj.getDouble("starty");

        pr.combineflag=obj.getString("combineflag");
        pr.combineid=obj.getString("combineid");

        pr.earlisthour=obj.getString("earlisthour");
        pr.earlistminute=obj.getString("earlistminute");
        pr.lastesthour=obj.getString("lastesthour");
        pr.lastestminute=obj.getString("lastestminute");
        pr.takemiles=obj.getInteger("takemiles");

        pr.necessaryroadname=obj.getString("necessaryroadname");
        pr.destinationx=obj.getDouble("destinationx");
        pr.destinationy=obj.getDouble("destinationy");
        pr.plandatestr=obj.getString("plandatestr");
        pr.plantype=obj.getString("plantype");

        pr.usertype=obj.getString("usertype");
        pr.usersubtype=obj.getString("usersubtype");

        pr.planmode=obj.getString("planmode");
        // Seat counts, mileages and unit prices in this method are read with getInteger and are
        // null when their keys are absent.
        pr.offerseatnum=obj.getInteger("offerseatnum");

        pr.leaveseatnum=obj.getInteger("leaveseatnum");
        pr.leavemember=obj.getInteger("leavemember");

        pr.evaluate=obj.getBooleanValue("evaluate");

        pr.matchPlanNum=obj.getInteger("matchPlanNum");
        pr.combineMember=obj.getString("combineMember");

        pr.evaluateUserNum=obj.getInteger("evaluateUserNum");

        pr.driverseatunitprice=obj.getInteger("driverseatunitprice");

        pr.passengerseatunitprice=obj.getInteger("passengerseatunitprice");

        pr.passengernearmiles=obj.getInteger("passengernearmiles");
        pr.drivernearmiles=obj.getInteger("drivernearmiles");
        pr.samewaypsngrnearmiles=obj.getInteger("samewaypsngrnearmiles");

        pr.driverpricemethod=obj.getString("driverpricemethod");
        pr.passengerpricemethod=obj.getString("passengerpricemethod");
        pr.samewaypsngrpricemethod=obj.getString("samewaypsngrpricemethod");

        // Each nested object is parsed only when present, so absent keys leave the matching fields
        // as constructed instead of holding empty objects.
        JSONObject tempmutualFriendInfo=obj.getJSONObject("mutualFriendInfo");
        if(tempmutualFriendInfo!=null){
            pr.mutualFriendInfo=JSONParseFactory.parseMutualFriendInfoJSONObject(tempmutualFriendInfo);
        }


        JSONObject tempplanCarInfo=obj.getJSONObject("planCarInfo");
        if(tempplanCarInfo!=null){
            // parseTCarinfoJSONObject has no null check of its own, so this presence test is what
            // keeps a missing "planCarInfo" from reaching it.
            pr.planCarInfo=JSONParseFactory.parseTCarinfoJSONObject(tempplanCarInfo);
        }

        // The User is built only when "user" is present, which differs from parseJSONObject, where
        // the constructor is called unconditionally.
        JSONObject userObj = obj.getJSONObject("user");
        if(userObj != null) {
            pr.tuser = new User(userObj);
        }

        // Only the leave-message text is copied from the rule object; any other keys in "rule" are
        // ignored.
        JSONObject ruleObj=obj.getJSONObject("rule");
        if(ruleObj!=null){
            pr.rule=new TPlanRule();
            pr.rule.leavemsg=ruleObj.getString("leavemsg");
        }

        // Only null is checked here, so "planList": [] yields an empty list, while a missing key
        // leaves planList unset; this differs from combineUserList in parseJSONObject, which
        // treats an empty array like a missing one.
        JSONArray tempplanJsonLIst=obj.getJSONArray("planList");
        if(tempplanJsonLIst!=null){
            ArrayList<PlanResult> planList=new ArrayList<PlanResult>();
            for(int i=0;i<tempplanJsonLIst.size();i++){
                // Each element goes through this same method, so every entry must be a non-null
                // JSON object, and its own planList and matchPlanList are parsed in turn.
                PlanResult pre = JSONParseFactory.parsePlanResultJSONObject(tempplanJsonLIst.getJSONObject(i));
                planList.add(pre);
            }
            pr.planList=planList;
        }

        // Follows the same rules as planList, but with a separate list stored in matchPlanList;
        // the local name is reused only inside this block.
        JSONArray tempMatchplanJsonLIst=obj.getJSONArray("matchPlanList");
        if(tempMatchplanJsonLIst!=null){
            ArrayList<PlanResult> planList=new ArrayList<PlanResult>();
            for(int i=0;i<tempMatchplanJsonLIst.size();i++){
                PlanResult pre = JSONParseFactory.parsePlanResultJSONObject(tempMatchplanJsonLIst.getJSONObject(i));
                planList.add(pre);
            }
            pr.matchPlanList=planList;
        }

        return pr;
    }

    /**
     * Builds a flat PlanMatchLevelItem from a non-null object with no nested parsing; missing
     * string keys become null and boxed numbers stay null.
     */
    public static PlanMatchLevelItem parseTPlanMatchJSONObject(JSONObject obj) {
        PlanMatchLevelItem tplan = new PlanMatchLevelItem();
        tplan.id=obj.getString("id");
        tplan.userid=obj.getString("userid");
        tplan.destinationaddr=obj.getString("destinationaddr");
        tplan.startaddr=obj.getString("startaddr");
        tplan.planname=obj.getString("planname");

        tplan.startx=obj.getDouble("startx");
        tplan.starty=obj.getDouble("starty");
        tplan.centertime=obj.getString("centertime");
        tplan.takemiles=obj.getInteger("takemiles");
        tplan.necessaryroadname=obj.getString("necessaryroadname");

        tplan.destinationx=obj.getDouble("destinationx");
        tplan.destinationy=obj.getDouble("destinationy");
        tplan.plantype=obj.getString("plantype");
        tplan.usertype=obj.getString("usertype");
        tplan.usersubtype=obj.getString("usersubtype");

        tplan.planmode=obj.getString("planmode");
        tplan.offerseatnum=obj.getInteger("offerseatnum");
        tplan.leavemember=obj.getInteger("leavemember");
        // countNum is read with getInteger, so it is null rather than 0 when the key is missing.
        tplan.countNum=obj.getInteger("countNum");

        return tplan;
    }

    /**
     * Builds a SearchNotesRs from a non-null object, reading every value, coordinates included, as
     * a string.
     */
    public static SearchNotesRs parseSearchNotesRsJSONObject(JSONObject obj) {
        SearchNotesRs tplan = new  SearchNotesRs();
        tplan.planid=obj.getString("planid");
        tplan.userid=obj.getString("userid");
        tplan.destinationaddr=obj.getString("destinationaddr");
        tplan.plandatestr=obj.getString("plandatestr");
        tplan.startaddr=obj.getString("startaddr");

        tplan.planname=obj.getString("planname");
        // The coordinates use getString, unlike the other parsers, which use getDouble; a numeric
        // JSON value such as 12.5 is stored as the text "12.5".
        tplan.startx=obj.getString("startx");
        tplan.starty=obj.getString("starty");
        tplan.nickname=obj.getString("nickname");

        tplan.age=obj.getString("age");
        tplan.userphotopath=obj.getString("userphotopath");
        tplan.destinationx=obj.getString("destinationx");
        tplan.destinationy=obj.getString("destinationy");
        tplan.usertype=obj.getString("usertype");
        tplan.sex=obj.getString("sex");

        return tplan;
    }

    /**
     * Returns null for null input, which lets callers such as parseJSONObject pass array elements
     * straight through.
     */
    public static TUserinfo parseTUserinfoJSONObject(JSONObject obj) {
        TUserinfo user = null;
        if(obj==null){
            return user;
        }else {
            user = new TUserinfo();
        }

        user.id=obj.getString("id");
        user.internalid=obj.getInteger("internalid");
        user.userid=obj.getString("userid");

        user.realname=obj.getString("realname");
        user.nickname=obj.getString("nickname");
        user.sex=obj.getString("sex");

        user.userphotopath=obj.getString("userphotopath");
        user.cardnum=obj.getString("cardnum");

        // Points and carbon counts come from getInteger and are null when their keys are absent.
        user.userEvaluatePoint=obj.getInteger("userEvaluatePoint");
        // The JSON key is "friend" while the field is isFriend; a missing key reads as false.
        user.isFriend=obj.getBooleanValue("friend");
        user.userpoint=obj.getInteger("userpoint");

        user.reducecarbon=obj.getInteger("reducecarbon");
        // getLong returns a boxed value that is null when "birthday" is absent.
        user.birthday=obj.getLong("birthday");
        user.age=obj.getString("age");

        user.email=obj.getString("email");
        user.qqnumber=obj.getString("qqnumber");
        user.wechat=obj.getString("wechat");

        user.nationality=obj.getString("nationality");
        user.cityname=obj.getString("cityname");
        user.provincename=obj.getString("provincename");

        // The JSON keys carry an "is" prefix that the field names drop; getBoolean returns null,
        // not false, when a key is missing.
        user.likemusic = obj.getBoolean("islikemusic");
        user.likepet = obj.getBoolean("islikepet");
        user.smoke = obj.getBoolean("issmoke");

        // Authentication is parsed only when present, which matters because
        // parseTUserAuthenticationJSONObject has no null guard.
        JSONObject authenticationObj=obj.getJSONObject("authentication");
        if(authenticationObj!=null){
            user.authentication=JSONParseFactory.parseTUserAuthenticationJSONObject(authenticationObj);
        }

        return user;
    }

    /**
     * Builds a Points from a non-null object; lat and lng come from getDouble and are null when
     * their keys are missing.
     */
    public static Points parsePointsJSONObject(JSONObject obj) {
        Points p = new Points();
        p.lat = obj.getDouble("lat");
        p.lng = obj.getDouble("lng");
        p.name = obj.getString("name");

        return p;
    }

    /**
     * Builds a TUserAuthentication from a non-null object with no guard; parseTUserinfoJSONObject
     * checks for presence before calling it.
     */
    public static TUserAuthentication parseTUserAuthenticationJSONObject(JSONObject obj) {
        TUserAuthentication u = new TUserAuthentication();
        u.id=obj.getString("id");
        u.userid=obj.getString("userid");
        u.cardnum=obj.getString("cardnum");
        // The verify flags are read with getInteger, so each one is null rather than 0 when its
        // key is missing.
        u.cardnumverifyflag=obj.getInteger("cardnumverifyflag");
        u.cardnumverifymsg=obj.getString("cardnumverifymsg");

        u.realname=obj.getString("realname");
        u.cardfilepath=obj.getString("cardfilepath");
        u.cellphone=obj.getString("cellphone");

        u.cellphoneverifymsg=obj.getString("cellphoneverifymsg");
        u.drivercode=obj.getString("drivercode");
        u.drivername=obj.getString("drivername");
        u.cellphoneverifyflag=obj.getInteger("cellphoneverifyflag");

        u.drivercodetype=obj.getString("drivercodetype");
        u.drivercodetime=obj.getString("drivercodetime");
        u.drivercodeverifymsg=obj.getString("drivercodeverifymsg");

        u.drivercodepath=obj.getString("drivercodepath");
        u.drivercodeverifyflag=obj.getInteger("drivercodeverifyflag");
        u.email=obj.getString("email");
        u.emailverifyflag=obj.getInteger("emailverifyflag");

        return u;
    }

    /**
     * Builds a FriendInfo from a non-null object; the phone-number keys are read using exactly the
     * same spelling as the field names.
     */
    public static FriendInfo parseFriendInfoJSONObject(JSONObject obj) {
        FriendInfo tplan = new FriendInfo();
        tplan.id=obj.getString("id");
        tplan.userid=obj.getString("userid");
        tplan.realname=obj.getString("realname");
        tplan.nickname=obj.getString("nickname");
        tplan.sex=obj.getString("sex");

        tplan.userphotopath=obj.getString("userphotopath");
        tplan.cardnum=obj.getString("cardnum");
        tplan.usercellphone=obj.getString("usercellphone");
        tplan.frienduserid=obj.getString("frienduserid");
        // contactstype and samewaytype are boxed from getInteger and are null when their keys are
        // absent.
        tplan.contactstype=obj.getInteger("contactstype");

        tplan.samewaytype=obj.getInteger("samewaytype");
        tplan.friendcontactsname=obj.getString("friendcontactsname");
        // friendtype is read as a string here, while parseTFriendInfo reads the same key as an
        // integer, so the two entities store it differently.
        tplan.friendtype=obj.getString("friendtype");
        tplan.friendcellpone=obj.getString("friendcellpone");
        tplan.friendcellpone2=obj.getString("friendcellpone2");
        tplan.friendcellpone3=obj.getString("friendcellpone3");
        tplan.friendcellpone4=obj.getString("friendcellpone4");
        tplan.friendcontactnum=obj.getString("friendcontactnum");

        return tplan;
    }

    /**
     * Builds a TCarinfo from a non-null object; this is reached from parsePlanResultJSONObject
     * only after a presence check.
     */
    public static TCarinfo parseTCarinfoJSONObject(JSONObject obj) {
        TCarinfo info = new TCarinfo();

        info.id=obj.getString("id");
        info.userid=obj.getString("userid");
        info.carnumber=obj.getString("carnumber");

        info.cartype=obj.getString("cartype");
        info.carbrand=obj.getString("carbrand");
        info.carphotopath=obj.getString("carphotopath");

        info.carcolor=obj.getString("carcolor");
        info.carcomfort=obj.getString("carcomfort");
        info.insurance=obj.getString("insurance");
        // getBoolean returns null when "defaultflag" is missing, so the flag can be unknown as
        // well as true or false.
        info.defaultflag=obj.getBoolean("defaultflag");
        info.seatnum=obj.getInteger("seatnum");

        info.carprovince=obj.getString("carprovince");
        info.carnumberfullname=obj.getString("carnumberfullname");

        return info;
    }

    /**
     * Builds a TFriendInfoRs from a non-null object; string keys become null when absent, and
     * numeric codes come from getInteger.
     */
    public static TFriendInfoRs parseTFriendInfo(JSONObject obj) {
        TFriendInfoRs info = new TFriendInfoRs();

        info.id=obj.getString("id");
        info.userid=obj.getString("userid");
        info.usercellphone=obj.getString("usercellphone");

        info.contactstype=obj.getInteger("contactstype");
        info.samewaytype=obj.getInteger("samewaytype");

        // friendtype and friendfromid are read as integers; a non-numeric value makes fastjson
        // throw during the cast.
        info.friendtype=obj.getInteger("friendtype");
        info.friendfromid=obj.getInteger("friendfromid");

        info.frienduserid=obj.getString("frienduserid");
        info.friendcellphone=obj.getString("friendcellphone");
        info.friendcontactsname=obj.getString("friendcontactsname");
        info.friendshowname=obj.getString("friendshowname");

        info.friendlabel=obj.getString("friendlabel");
        info.friendcontent=obj.getString("friendcontent");
        info.friendphotopath=obj.getString("friendphotopath");

        info.friendcellphone2=obj.getString("friendcellphone2");
        info.friendcellphone3=obj.getString("friendcellphone3");
        info.friendcellphone4=obj.getString("friendcellphone4");
        info.pym=obj.getString("pym");

        info.state=obj.getInteger("state");
        info.comparegroupid=obj.getString("comparegroupid");
        info.comparegroupname=obj.getString("comparegroupname");

        // The three contact counts are null, not 0, when their keys are missing.
        info.samecontactnum=obj.getInteger("samecontactnum");
        info.tosamecontactnum=obj.getInteger("tosamecontactnum");
        info.reservesamecontactnum=obj.getInteger("reservesamecontactnum");

        info.remarkname=obj.getString("remarkname");
        info.friendphotopath=obj.getString("friendphotopath");

        return info;
    }

    /**
     * Builds a TUserRelationInfoRs from a non-null object; the three comparison flags default to
     * false through getBooleanValue, while their paired counts stay null when absent.
     */
    public static TUserRelationInfoRs parseTUserRelationInfoRs(JSONObject obj) {
        TUserRelationInfoRs info = new TUserRelationInfoRs();

        info.touserphotopath=obj.getString("touserphotopath");
        info.id=obj.getString("id");
        info.userid=obj.getString("userid");
        info.usercellphone=obj.getString("usercellphone");
        info.touserid=obj.getString("touserid");
        info.tousercellphone=obj.getString("tousercellphone");

        info.tousershowname=obj.getString("tousershowname");
        info.touserpym=obj.getString("touserpym");
        info.type=obj.getInteger("type");
        info.comparedwithmersnum=obj.getInteger("comparedwithmersnum");
        // Each flag is read next to its count, so a flag of false with a null count usually means
        // that both keys were missing.
        info.comparedwithmeflag=obj.getBooleanValue("comparedwithmeflag");

        info.comparedbymeflag=obj.getBooleanValue("comparedbymeflag");
        info.comparedbymersnum=obj.getInteger("comparedbymersnum");
        info.tobecomparedflag=obj.getBooleanValue("tobecomparedflag");
        info.tobecomparedrsnum=obj.getInteger("tobecomparedrsnum");

        info.label=obj.getString("label");

        return info;
    }

    /**
     * Builds a TCompareGroup from a non-null object; membernum is null when absent.
     */
    public static TCompareGroup parseTCompareGroup(JSONObject obj) {
        TCompareGroup info = new TCompareGroup();

        info.id=obj.getString("id");
        info.name=obj.getString("name");
        info.remark=obj.getString("remark");
        info.userid=obj.getString("userid");
        info.membernum=obj.getInteger("membernum");

        info.usercellphone=obj.getString("usercellphone");

        return info;
    }

    /**
     * Builds a CompareApplyUserDto from a non-null object; only state is numeric, and it is null
     * when its key is missing.
     */
    public static CompareApplyUserDto parseCompareApplyUserDto(JSONObject obj) {
        CompareApplyUserDto info = new CompareApplyUserDto();

        info.id=obj.getString("id");
        info.userid=obj.getString("userid");
        info.realname=obj.getString("realname");
        info.sex=obj.getString("sex");
        info.nickname=obj.getString("nickname");

        info.state=obj.getInteger("state");
        info.applycontent=obj.getString("applycontent");
        info.friendid=obj.getString("friendid");

        info.friendcontactsname=obj.getString("friendcontactsname");
        info.userphotopath=obj.getString("userphotopath");
        info.comparegroupid=obj.getString("comparegroupid");
        info.comparegroupname=obj.getString("comparegroupname");
        info.friendFromName=obj.getString("friendFromName");

        return info;
    }

    /**
     * Builds a TCompareGroupMemberRs from a non-null object; every field is a string, so any
     * missing key simply leaves its field null.
     */
    public static TCompareGroupMemberRs parseTCompareGroupMemberRs(JSONObject obj) {
        TCompareGroupMemberRs rs =new TCompareGroupMemberRs();
        rs.id=obj.getString("id");
        rs.userid=obj.getString("userid");
        rs.usercellphone=obj.getString("usercellphone");
        rs.groupid=obj.getString("groupid");
        rs.groupname=obj.getString("groupname");

        rs.frienduserid=obj.getString("frienduserid");
        rs.friendcellphone=obj.getString("friendcellphone");
        rs.friendid=obj.getString("friendid");
        rs.friendcontactsname=obj.getString("friendcontactsname");

        rs.friendphotopath=obj.getString("friendphotopath");

        return rs;
    }

}
