/*
 * String constants shared across the app, mostly key names, with a nested Vehicle class for car
 * details. USER_ID is the key the upload and version-check services use to read the user id
 * through SharedPreferencesUtil.
 */
package com.solvevan.pinche.utils;

public class ConstantKey {
	public static final String FRIST_BOOT = "frist_boot";
	/**
	 * Read with a default of "unknown" in UploadCrashLogService and "" in VersionCheckService, so
	 * callers see either default when no id is stored. Changing the value changes the key used for
	 * lookups.
	 */
	public static final String USER_ID = "userid";
	//刷新时间间隔
	public static final String REFREASH_TIME = "refreash_time";
	//用户号
	public static final String USER_NO = "userno";
	//邀请码
	public static final String USER_INVITE_CODE = "invite_code";
	//昵称
	public static final String USER_NICK_NAME = "nickname";
	//用户头像
	public static final String USER_PHOTOPATH = "userphotopath";
	//用户本地头像路径
	public static final String USER_LOCAL_PHOTOPATH = "userlocal_photopath";
	//用户token
	public static final String USER_TOKEN = "user_token";
	//用户设备内部标志
	public static final String USER_INTERNAL_ID = "internal_id";
	//初始化配置
	public static final String GUIDE_PAGER_CFG = "guide_pager_cfg";
	
	//欢迎页面停留几秒
	public static final String WELCOME_PAGE_DELAY = "welcome_page_delay";
	//当前版本标志
	public static final String GUIDE_PAGER_VERSION = "guide_pager_version";
	public static final String UPLOAD_CONTACT_FLAG = "upload_contact_flag";
	public static final String UPLOAD_CONTACT_TIME = "upload_contact_syntime";
	public static final String UPLOAD_CONTACT_PROCESS_DATE = "upload_contact_process_date";
	//新未读消息数
	public static final String NEW_UNREAD_MSG = "new_unread_msg";
	//有新消息推送
	public static final String PUSH_TIPS_FLAG = "push_tips_flag";
	//有新好友推送
	public static final String PUSH_NEWFRIEND_FLAG = "push_newfriend_flag";
	//标签点击index
	public static final String NAV_CLICK_INDEX = "nav_click_index";
	//最后一次定位过的地点,保留
	public static final String THE_LAST_LOCATION_LAT = "the_last_location_lat";
	public static final String THE_LAST_LOCATION_LNG = "the_last_location_lng";
	//历史记录标识
	public static final String HISTORY_INDEX = "history_index";
	//有新回复推送
	public static final String PUSH_NEW_REPLAY_FLAG = "push_new_replay_flag";
	//是否接人版本的标志字段
	public static final String VERSION_FLAG = "version_flag";
	/**
	 * Unlike the constants around it, this value is Chinese text and not a lowercase identifier.
	 */
	public static final String PLAN_TYPE_MUTI = "多次性出行";
	//定位的城市
	public static final String LOCATION_CITY = "location_city";
	
	public static final String PUBLISH_DRIVER_TIPS = "publish_driver_tips";
	public static final String PUBLISH_PASSENGER_TIPS = "publish_passenger_tips";
	
	/**
	 * Keys for the car's plate, model, colour, seat count, type, comfort and preference, kept
	 * apart from the user keys.
	 */
	public static class Vehicle{
		//车牌
		public static final String VEHICLE_NO = "vehicle_no";
		//品牌型号
		public static final String VEHICLE_BRAND = "vehicle_brand";
		//车颜色
		public static final String VEHICLE_COLOR="vehicle_color";
		//车座位数
		public static final String VEHICLE_SEAT_NUM = "vehicle_seat_num";
		//车类型
		public static final String VEHICLE_TYPE = "vehicle_type";
		//舒适度
		public static final String VEHICLE_COMFORT = "vehicle_comfort";
		//车偏好
		public static final String VEHICLE_PRE = "vehicle_pre";
	}
}
