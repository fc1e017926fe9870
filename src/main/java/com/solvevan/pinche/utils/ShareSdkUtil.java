/*
 * Opens the ShareSDK one-key share dialog for a carpool plan, a friend recommendation or a
 * registration, and asks the server to award points when a share completes. Each share method
 * fills an OnekeyShare with title, text, links, the app name and, if BaseActivity.location is set,
 * its coordinates. It then installs a per-platform callback that attaches a completion listener
 * and, for WechatMoments, Wechat and QQ, turns the share into a web page with the shared image. On
 * completion, a background thread posts the stored user id and reports the reply through showToast
 * on the main thread.
 */
package com.solvevan.pinche.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ShareSdkUtil{

	/**
	 * Image shown on WeChat and QQ web-page shares; it is static and not final, so any code can
	 * reassign it.
	 */
	public static String SHARE_IMAGE_URL= Net.URL+"images_/share.jpg";
	/**
	 * Base page for plan and registration shares. showShareRecommend declares a local variable
	 * with the same name, which hides this field.
	 */
	public final String shareUrl=Net.URL+"share.html";
	Context ctx;
	public ShareSdkUtil(Context ctx) {
		super();
		this.ctx = ctx;
	}
	public Context getContext() {
		return ctx;
	}
	private void showToast(final String text){
		// The point-award requests run on their own threads, so the toast is handed to the main
		// looper rather than shown directly.
		new Handler(Looper.getMainLooper()).post(new Runnable() {public void run() {
			Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
		}});
	}
	/**
	 * String.valueOf turns a null argument into the text "null" before encoding, so a null
	 * nickname is sent as that word. If UTF-8 encoding throws, the raw value is returned
	 * unencoded.
	 */
	private static String encode(String s){
		try{
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		}catch(UnsupportedEncodingException e){
			return s;
		}
	}
	/**
	 * 分享计划
	 * @param title
	 * @param content
	 * @param pr
	 * @param uid
	 * @param type
	 */
	public void showShare(String title,String content,final PlanResult pr,final String uid,final String type){
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(shareUrl);
		oks.setText(content);
		oks.setUrl(shareUrl);
		oks.setComment(getContext().getString(R.string.share_content));
		oks.setSite(getContext().getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		
		// The location is shared static state and may still be null, in which case no coordinates
		// are attached; the doubles are narrowed to float.
		BDLocation loc = BaseActivity.location;
		if(loc != null){
			oks.setLatitude((float)loc.getLatitude());
			oks.setLongitude((float)loc.getLongitude());
		}
		
		oks.setSilent(true);

		
		oks.setDialogMode();
		// 去自动授权
		oks.disableSSOWhenAuthorize();

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams shareParams) {
				// A fresh listener is set on the platform the user picked, so points are requested
				// only after that platform reports completion; errors and cancels do nothing.
				platform.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int action, Throwable t) {
					}
					
					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
						// Without a plan result, no points request is made.
						if(pr!=null){
							sharePlanComplete(pr.id,type);
						}
					}
					
					@Override
					public void onCancel(Platform platform, int action) {
					}
				});
				// Only these three platforms get the web-page type and image; the others keep the
				// fields set on the dialog.
				if("WechatMoments".equals(platform.getName())||"Wechat".equals(platform.getName())||"QQ".equals(platform.getName())){
					shareParams.setShareType(Platform.SHARE_WEBPAGE);
					if(pr!=null){
						// Values are appended without URL encoding. For example, uid "u1", plan id
						// "7", regularid "3" and type "2" give
						// share.html?uid=u1&pid=7&rid=3&type=2.
						String url=shareUrl+"?uid="+uid;
						url=url+"&pid="+pr.id;//计划id
						url=url+"&rid="+pr.regularid;//定制id
						url=url+"&type="+type;
						shareParams.setUrl(url);
					}else{
						shareParams.setUrl(shareUrl);
					}
					shareParams.setImageUrl(SHARE_IMAGE_URL);
				}
				
			}
		});

		// 启动分享GUI
		oks.show(getContext());
	}
	
	
	/**
	 * 推荐朋友 
	 * @param title
	 * @param content
	 * @param userid
	 * @param nickName
	 */
	public void showShareRecommend(String title,String content,final String userid,String nickName){
		OnekeyShare oks = new OnekeyShare();
		// Unlike the user id, the nickname is URL-encoded, because free text can contain
		// characters such as & or spaces that would break the query string.
		String shareUrl=Net.URL+"recommend.html?uid="+userid+"&nn="+encode(nickName);
		oks.setTitle(title);
		oks.setTitleUrl(shareUrl);
		oks.setText(content);
		oks.setUrl(shareUrl);
		oks.setComment(getContext().getString(R.string.share_content));
		oks.setSite(getContext().getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		
		BDLocation loc = BaseActivity.location;
		if(loc != null){
			oks.setLatitude((float)loc.getLatitude());
			oks.setLongitude((float)loc.getLongitude());
		}
		
		oks.setSilent(true);

		
		oks.setDialogMode();
		// 去自动授权
		oks.disableSSOWhenAuthorize();

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams shareParams) {
				platform.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int action, Throwable t) {
					}
					
					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
						// Every completed recommendation share calls shareComplete, whatever
						// platform was used.
						shareComplete();
					}
					
					@Override
					public void onCancel(Platform platform, int action) {
					}
				});
				if("WechatMoments".equals(platform.getName())||"Wechat".equals(platform.getName())||"QQ".equals(platform.getName())){
					shareParams.setShareType(Platform.SHARE_WEBPAGE);
					shareParams.setImageUrl(SHARE_IMAGE_URL);
				}
				
			}
		});

		// 启动分享GUI
		oks.show(getContext());
	}
	
	/**
	 * 用户分享添加积分 
	 */
	public void shareComplete(){
		new Thread(new Runnable() {public void run() {
			String url=Net.URL+"phoneapp/background/shareAppPoint.do";
			// With no stored user id, an empty string is posted.
			String userid=SharedPreferencesUtil.getString("userid", "");
			JSONObject json=HttpPostClient.sendReqJson(url, new String[]{"userid"},userid);
			String type=null;
			String msg=null;
			if(json!=null){
				type=json.getString("type");
				msg=json.getString("msg");
			}
			//type 1:分享成功
			if("1".equals(type)){
				// A Toast needs a running Looper, so it is posted to the main thread.
				showToast("分享成功!");
			}else if(StringUtils.isNotBlank(msg)){
				// A reply whose type is not "1" shows the server's message; a null reply or a
				// blank message falls through to the network-error toast.
				showToast(msg);
			}else{
				showToast("网络异常!");
			}
		}}).start();
	}
	
	/**
	 *  分享计划添加积分
	 * @param planid 计划id
	 * @param sharePlantype 计划类型
	 */
	public void sharePlanComplete(final String planid,final String sharePlantype){
		new Thread(new Runnable() {public void run() {
			String url=Net.URL+"phoneapp/background/shareMyPlanPoint.do";
			String userid=SharedPreferencesUtil.getString("userid", "");
			String plantype = sharePlantype;
			// Values go in the same order as the parameter names: userid, then planid, then
			// plantype.
			JSONObject json=HttpPostClient.sendReqJson(url, new String[]{"userid","planid","plantype"},userid,planid,plantype);
			String type=null;
			String msg=null;
			if(json!=null){
				type=json.getString("type");
				msg=json.getString("msg");
			}
			//type 1:分享成功
			if("1".equals(type)){
				showToast("分享成功!");
			}else if(StringUtils.isNotBlank(msg)){
				showToast(msg);
			}else{
				showToast("网络异常!");
			}
		}}).start();
	}
	
	/**
	 * 分享报名信息 
	 * @param title
	 * @param content
	 * @param address
	 * @param regid
	 */
	public void showShare(String title,String content,String address,final String regid){
		OnekeyShare oks = new OnekeyShare();
		// A blank address is not passed to the dialog at all.
		if(StringUtils.isNotBlank(address)){
			oks.setAddress(address);
		}
		// The registration link always carries type=1, and the registration id is appended
		// unencoded.
		String url=shareUrl+"?rid="+regid+"&type=1";
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(content);
		oks.setUrl(url);
		oks.setComment(getContext().getString(R.string.share_content));
		oks.setSite(getContext().getString(R.string.app_name));
		oks.setSiteUrl(url);
		
		BDLocation loc = BaseActivity.location;
		if(loc != null){
			oks.setLatitude((float)loc.getLatitude());
			oks.setLongitude((float)loc.getLongitude());
		}
		
		oks.setSilent(true);

		
		oks.setDialogMode();
		// 去自动授权
		oks.disableSSOWhenAuthorize();

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams shareParams) {
				platform.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int action, Throwable t) {
					}
					
					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
						// The registration id is reported as the plan id, with plan type "0".
						sharePlanComplete(regid,"0");
					}
					
					@Override
					public void onCancel(Platform platform, int action) {
					}
				});
				if("WechatMoments".equals(platform.getName())||"Wechat".equals(platform.getName())||"QQ".equals(platform.getName())){
					shareParams.setShareType(Platform.SHARE_WEBPAGE);
					shareParams.setImageUrl(SHARE_IMAGE_URL);
				}
				
			}
		});

		// 启动分享GUI
		oks.show(getContext());
	}
		
	
}
