/*
 * Shows another user's profile screen. onCreate reads the target user's id, nickname, photo URL
 * and type from the launching Intent, binds the views and wires the click handlers, then starts
 * QueryUserDetailTask, which posts to the user-detail endpoint off the UI thread and fills the
 * profile fields, verification badges and friend button from the parsed TUserinfo. Two tabs switch
 * between the detail panel and the appraisal panel while an underline slides half the screen
 * width; the appraisal tab runs UserAppraiseTask whenever data is still null. The fields user,
 * data, isSelf and saveContactTips carry state between the tasks, the click handlers and onResume.
 */
package com.solvevan.pinche.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.center.UserChatUI;
import com.solvevan.pinche.activity.center.UserPictrueUI;
import com.solvevan.pinche.activity.record.AppraiseMoreUI;
import com.solvevan.pinche.contact.ContactHelper;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.dialog.SaveContactDialog;
import com.solvevan.pinche.entity.TUserinfo;
import com.solvevan.pinche.entity.User;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.MobileUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ViewPaddingUtils;
import com.solvevan.pinche.utils.ViewPaddingUtils.Padding;

import java.util.HashMap;

/**
 * 用户详情
 */
public class UserDetailUI extends BaseActivity implements IActivity{
	
	TextView detailTv, appraiseTv;
	TextView lineTv;
	ImageView mobileAuthImg, idcardAuthImg, driverAuthImg;
	TextView scoreAllTv, scoreCo2Tv;
	ImageView imageView, userLevalImg;
	TextView userNameTv, userPhoneTv, addressTv, sexTv, ageTv, qqTv, wechatTv;
	
	/**
	 * Filled in onCreate before initViews runs, because initViews reads widthPixels from it to
	 * size the tab underline.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	View detailPanel, appraisePanel;
	/**
	 * Full screen width in pixels. Half of it is both the underline's width and the distance the
	 * underline slides between the two tabs.
	 */
	int screenW;
	
	/**
	 * The order of calls matters. The metrics must be read before initViews uses screenW.
	 * initParams must run before initViews, which reads nickname, photourl, usertype and isSelf.
	 * initViews must run before initEvents, which attaches listeners to the views found there. The
	 * detail request starts last, once every view it writes to exists.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail_ui);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initParams();
		initViews();
		initEvents();
		new QueryUserDetailTask().execute();
	}

	public void initParams() {
		Intent intent = getIntent();
		touserid = intent.getStringExtra("touserid");
		nickname = intent.getStringExtra("nickname");
		photourl = intent.getStringExtra("photourl");
		usertype = intent.getStringExtra("usertype");
		String userid = SharedPreferencesUtil.getString("userid", "");
		// The id of the logged-in user, read from preferences with "" as the default, is compared
		// with the target id. If the "touserid" extra is absent, equals(null) is false, so the
		// screen treats the profile as someone else's.
		isSelf = userid.equals(touserid);
	}

	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle(nickname);
		detailTv = (TextView) findViewById(R.id.user_detail_tv);
		appraiseTv = (TextView) findViewById(R.id.user_appraise_tv);
		lineTv = (TextView) findViewById(R.id.switch_flag_tv);
		mobileAuthImg = (ImageView) findViewById(R.id.mobile_auth_img);
		idcardAuthImg = (ImageView) findViewById(R.id.identcard_auth_img);
		driverAuthImg = (ImageView) findViewById(R.id.driver_auth_img);
		
		screenW = dm.widthPixels;
        // The underline spans one tab, half the screen, and keeps its layout height. On a screen
        // 1080 px wide the bar is 540 px, and both tab animations move it by 540 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenW/2,lineTv.getLayoutParams().height);
        lp.setMargins(0, 0, 0, 0);
        lineTv.setLayoutParams(lp);  
        
        scoreAllTv = (TextView) findViewById(R.id.score_all);
        scoreCo2Tv = (TextView) findViewById(R.id.score_co2);
        imageView = (ImageView) findViewById(R.id.user_head_img);
        userLevalImg = (ImageView) findViewById(R.id.user_level_img);
        
        addFriendBtn = findViewById(R.id.join_friend_btn);
        callphoneBtn = findViewById(R.id.callphone_btn);
        splitLineTv = (TextView)findViewById(R.id.split_bottom_line_tv);
        
        userNameTv = (TextView) findViewById(R.id.username_tv);
        userPhoneTv = (TextView) findViewById(R.id.user_phone_tv);
        addressTv = (TextView) findViewById(R.id.address_tv);
        sexTv = (TextView) findViewById(R.id.sex_tv);
        ageTv = (TextView) findViewById(R.id.age_tv);
        qqTv = (TextView) findViewById(R.id.qq_tv);
        wechatTv = (TextView) findViewById(R.id.wechat_tv);
        
        detailPanel = findViewById(R.id.userinfo_panel);
        appraisePanel = findViewById(R.id.appraise_panel);
        
        appraiseType1s1 = (ImageView) findViewById(R.id.appraise_star_type1_1);
  		appraiseType1s2 = (ImageView) findViewById(R.id.appraise_star_type1_2);
  		appraiseType1s3 = (ImageView) findViewById(R.id.appraise_star_type1_3);
  		appraiseType1s4 = (ImageView) findViewById(R.id.appraise_star_type1_4);
  		appraiseType1s5 = (ImageView) findViewById(R.id.appraise_star_type1_5);
  		    
  		appraiseType2s1 = (ImageView) findViewById(R.id.appraise_star_type2_1);
  		appraiseType2s2 = (ImageView) findViewById(R.id.appraise_star_type2_2);
  		appraiseType2s3= (ImageView) findViewById(R.id.appraise_star_type2_3);
  		appraiseType2s4 = (ImageView) findViewById(R.id.appraise_star_type2_4);
  		appraiseType2s5 = (ImageView) findViewById(R.id.appraise_star_type2_5);
  			
  		appraiseType3s1 = (ImageView) findViewById(R.id.appraise_star_type3_1);
  		appraiseType3s2 = (ImageView) findViewById(R.id.appraise_star_type3_2);
  		appraiseType3s3 = (ImageView) findViewById(R.id.appraise_star_type3_3);
  		appraiseType3s4 = (ImageView) findViewById(R.id.appraise_star_type3_4);
  		appraiseType3s5 = (ImageView) findViewById(R.id.appraise_star_type3_5);
	    
  		appraiseType4s1 = (ImageView) findViewById(R.id.appraise_star_type4_1);
  		appraiseType4s2 = (ImageView) findViewById(R.id.appraise_star_type4_2);
  		appraiseType4s3 = (ImageView) findViewById(R.id.appraise_star_type4_3);
  		appraiseType4s4 = (ImageView) findViewById(R.id.appraise_star_type4_4);
  		appraiseType4s5 = (ImageView) findViewById(R.id.appraise_star_type4_5);
  		
  		appraiseScore1 = (TextView) findViewById(R.id.appraise_star_type1_score);
	    appraiseScore2 = (TextView) findViewById(R.id.appraise_star_type2_score);
	    appraiseScore3 = (TextView) findViewById(R.id.appraise_star_type3_score);
	    appraiseScore4 = (TextView) findViewById(R.id.appraise_star_type4_score);
        
        userNameTv.setText(nickname);
        // On your own profile the add-friend, split-line and call controls are hidden.
        // QueryUserDetailTask skips its friend-button toggle when isSelf is true, so they stay
        // hidden.
        if(isSelf) {
        	addFriendBtn.setVisibility(View.GONE);
        	splitLineTv.setVisibility(View.GONE);
        	callphoneBtn.setVisibility(View.GONE);
        }
        // Shows the photo passed in the Intent straight away, before the detail request returns.
        // onPostExecute may later replace it.
        if(StringUtils.isNotBlank(photourl)) {
        	FillImageFactory.fillImageView(imageView,photourl);
        }
        
        
        
        // A usertype of exactly "2" hides the row and divider for the fourth appraisal category.
        // UserAppraiseTask can also hide that row when its score is missing.
        if("2".equals(usertype)) {
        	findViewById(R.id.cj_line).setVisibility(View.GONE);
    		findViewById(R.id.cj_panel).setVisibility(View.GONE);
        }
        
        
	}

	@Override
	public void initEvents() {
		findViewById(R.id.score_all_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserDetailUI.this,WebviewUI.class);
				intent.putExtra("title", "积分规则");
				intent.putExtra("webUrl", Net.URL + "/points.html");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.moreappraise_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserDetailUI.this,AppraiseMoreUI.class);
				intent.putExtra("touserid", touserid);
				startActivity(intent);
			}
		});
		
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isNotBlank(photourl)) {
					Intent intent = new Intent(UserDetailUI.this,UserPictrueUI.class);
					intent.putExtra("url", photourl);
					startActivity(intent);
				} else {
					showCustomToast("无图像信息!");
				}
				
			}
		});
		// Checks again against the stored login id. If the detail has loaded, user.userid is sent
		// as the target phone; otherwise an empty string is sent.
		addFriendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userid = SharedPreferencesUtil.getString("userid", "");
				if (userid.equals(touserid)) {
					showCustomToast("不能添加自己!");
				} else {
					String phone = "";
					if(user != null) {
						phone = user.userid;
					}
					new AddFriendTask(phone).execute();
				}
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		detailTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while the detail panel is hidden, so clicking the active tab does not
				// replay the animation.
				if (detailPanel.getVisibility() == View.GONE) {
					// Slides the underline from screenW/2 back to 0. Its layout position is at x =
					// 0 with zero margins, and setFillAfter holds the end offset after the 300 ms
					// animation.
					TranslateAnimation animation = new TranslateAnimation(
							screenW / 2, 0, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					lineTv.startAnimation(animation);

					Padding padding = ViewPaddingUtils
							.getViewPadding(detailTv);
					detailTv.setTextColor(getResources().getColor(
							R.color.font_click_color));
					ViewPaddingUtils.setViewPadding(detailTv, padding);

					padding = ViewPaddingUtils.getViewPadding(appraiseTv);
					appraiseTv.setTextColor(getResources().getColor(
							R.color.c999));
					ViewPaddingUtils.setViewPadding(appraiseTv, padding);

					detailPanel.setVisibility(View.VISIBLE);
					appraisePanel.setVisibility(View.GONE);
				}
			}

		});
		appraiseTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appraisePanel.getVisibility() == View.GONE) {
					// Slides the underline from 0 to screenW/2, under the right-hand tab.
					// setFillAfter keeps it there, because the layout position itself never
					// changes.
					TranslateAnimation animation = new TranslateAnimation(0,
							screenW / 2, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					lineTv.startAnimation(animation);

					Padding padding = ViewPaddingUtils
							.getViewPadding(appraiseTv);
					appraiseTv.setTextColor(getResources().getColor(
							R.color.font_click_color));
					ViewPaddingUtils.setViewPadding(appraiseTv, padding);

					padding = ViewPaddingUtils.getViewPadding(detailTv);
					detailTv.setTextColor(getResources().getColor(R.color.c999));
					ViewPaddingUtils.setViewPadding(detailTv, padding);

					detailPanel.setVisibility(View.GONE);
					appraisePanel.setVisibility(View.VISIBLE);
					
					// data stays null until a response with type "1" arrives. A failed or rejected
					// request therefore fetches again on the next click, while a successful one is
					// never repeated.
					if(data == null) {
						new UserAppraiseTask().execute();
					}
				}
			}

		});
		
		findViewById(R.id.sendmessage_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat needs the detail response to have loaded and to carry a non-blank id. The
				// TUserinfo is wrapped in a User before it is passed to UserChatUI.
				if(user != null && StringUtils.isNotBlank(user.id)) {
					Intent intent = new Intent(UserDetailUI.this,UserChatUI.class);
					intent.putExtra("user", new User(user));
					startActivity(intent);
				} else {
					showCustomToast("用户不存在!");
				}
			}
		});
		findViewById(R.id.callphone_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refuses the call when the detail has not loaded yet, or when userid is exactly
				// the asterisk string.
				if (user == null || "******".equals(user.userid)) {
					showCustomToast("您还不是对方的好友!不能拨打电话");
					return;
				}
				String phoneNo = user.userid;
				if(MobileUtils.isPhone(phoneNo)) {
					// isSend makes sendCallPhoneRecord run at most once per activity instance,
					// however many times the button is pressed.
					if (!isSend) {
						sendCallPhoneRecord(user.id,"");
						isSend = true;
					}
					HashMap<String, String> contact = ContactHelper.getContactByPhone(
							UserDetailUI.this, phoneNo);
					// If the number is not already among the device's contacts, the flag is set,
					// and onResume offers to save the contact on return.
					if (contact == null) {
						saveContactTips = true;
					}
					// ACTION_DIAL opens the dialer with the number filled in. The user still has
					// to start the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ phoneNo));
					startActivity(intent);
				} else {
					showCustomToast("手机号码格式不正确!");
				}
			}
		});

	}

	/**
	 * Set once sendCallPhoneRecord has been called for this screen; it is never reset.
	 */
	private boolean isSend = false;
	private boolean isSelf = false;
	TextView splitLineTv;
	View addFriendBtn,callphoneBtn;
	private String	nickname, photourl,touserid, usertype;
	/**
	 * Null until QueryUserDetailTask parses a response with type "1". Every handler that uses it
	 * checks for null first.
	 */
	TUserinfo user = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Normally this runs when the user returns from the dialer. The flag is cleared before the
		// dialog is shown, so the offer appears once per dial without a saved contact.
		if (saveContactTips && user != null) {
			saveContactTips = false;
			String contactName = "拼友_" + user.nickname;
			final String phoneNo = user.userid;
			new SaveContactDialog(this, contactName, new IDialogListener() {

				@Override
				public void onSelect(Context ctx, IDialogEvent event,
						Object... params) {
					if (IDialogEvent.SURE == event) {
						// params[0] is the name the dialog returns on confirm, which may differ
						// from the suggested contactName.
						String contactName = (String) params[0];
						try {
							String groupIdStr = ContactHelper.getGroupId(
									UserDetailUI.this, "拼友");
							// The contact group is looked up by name, and a new group is created
							// only when the lookup returns a blank id.
							long groupId = 0;
							if (StringUtils.isNotBlank(groupIdStr)) {
								groupId = Long.parseLong(groupIdStr);
							} else {
								groupId = ContactHelper.addGroup(
										UserDetailUI.this, "拼友");
							}
							long rawContactId = ContactHelper.addPhone(
									UserDetailUI.this, null, phoneNo, "12",
									contactName);
							// Links the new raw contact to the group, passing both ids as strings.
							ContactHelper.addGroupLxr(UserDetailUI.this, ""
									+ rawContactId, "" + groupId);
							showCustomToast("联系人保存成功!");
						} catch (Exception e) {
							e.printStackTrace();
							showCustomToast("联系人保存失败!");
						}
					}
				}
			}).show();
		}
	}
	
	/**
	 * Holds the cached appraisal object from UserAppraiseTask. While it is non-null, the appraisal
	 * tab does not fetch again.
	 */
	JSONObject data = null;
	/**
	 * Set by the call button when the number is not in the device's contacts, and consumed in
	 * onResume.
	 */
	boolean saveContactTips = false;
	TextView appraiseScore1, appraiseScore2, appraiseScore3, appraiseScore4;
	ImageView appraiseType1s1, appraiseType1s2, appraiseType1s3, appraiseType1s4, appraiseType1s5;	//守约
	ImageView appraiseType2s1, appraiseType2s2, appraiseType2s3, appraiseType2s4, appraiseType2s5;	//准时
	ImageView appraiseType3s1, appraiseType3s2, appraiseType3s3, appraiseType3s4, appraiseType3s5;	//态度
	ImageView appraiseType4s1, appraiseType4s2, appraiseType4s3, appraiseType4s4, appraiseType4s5;	//车技
	
	/**
	 * Posts the viewer's id and the target id to the appraisal endpoint. On type "1" it stores the
	 * "data" object in the activity's data field. A parse failure leaves type null, so
	 * onPostExecute shows either the server msg or the network toast.
	 */
	class UserAppraiseTask extends AsyncTask<Void, Void, Void>{
		String type, msg;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/user/getUserEvalulateType.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient
					.sendReq(url,
							new String[] { "userid", "touserid" },
							userid, touserid);
			if(StringUtils.isNotBlank(content)) {
				JSONObject obj;
				try {
					obj = JSONObject.parseObject(content);
					if(obj != null) {
						type = obj.getString("type");
						msg = obj.getString("msg");
						if("1".equals(type)) {
							UserDetailUI.this.data = obj.getJSONObject("data");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if("1".equals(type)) {
				if(data != null) {
					
					// Each category key maps to one star row: sy to row 1, zs to row 2, td to row
					// 3 and cj to row 4. A missing key hides that row; for sy only the panel is
					// hidden, with no divider.
					Integer td = data.getInteger("态度");
					Integer sy = data.getInteger("守约");
					Integer zs = data.getInteger("准时");
					Integer cj = data.getInteger("车技");
					if(sy != null) {
						appraiseScore1.setText(sy + "分");
						ImageView[] types = new ImageView[]{appraiseType1s1, appraiseType1s2, appraiseType1s3, appraiseType1s4, appraiseType1s5};
		        		// The first score stars are recoloured: star_bad when the score is below
		        		// 3, star_good otherwise. Stars past the score keep their layout image.
		        		// For example, sy = 2 makes stars 1–2 bad and leaves 3–5 alone, while sy =
		        		// 4 makes stars 1–4 good. The loop stops at 5, so larger scores fill all
		        		// five, and 0 or less changes none.
		        		boolean unsatisfied = sy < 3;
		        		for(int i = 0; i < 5; i++) {
		        			ImageView view = types[i];
		        			if(i < sy) {
		        				view.setImageResource(unsatisfied ? R.drawable.star_bad : R.drawable.star_good);
		        			}
		        		}
					} else {
						findViewById(R.id.sy_panel).setVisibility(View.GONE);
					}
					
					if(zs != null) {
						appraiseScore2.setText(zs + "分");
						ImageView[] types =new ImageView[]{appraiseType2s1, appraiseType2s2, appraiseType2s3, appraiseType2s4, appraiseType2s5};
		        		boolean unsatisfied = zs < 3;
		        		for(int i = 0; i < 5; i++) {
		        			ImageView view = types[i];
		        			if(i < zs) {
		        				view.setImageResource(unsatisfied ? R.drawable.star_bad : R.drawable.star_good);
		        			}
		        		}
					} else {
						findViewById(R.id.zs_panel).setVisibility(View.GONE);
						findViewById(R.id.zs_line).setVisibility(View.GONE);
					}
					
					if(td != null) {
						appraiseScore3.setText(td + "分");
						ImageView[] types = new ImageView[]{appraiseType3s1, appraiseType3s2, appraiseType3s3, appraiseType3s4, appraiseType3s5};
		        		boolean unsatisfied = td < 3;
		        		for(int i = 0; i < 5; i++) {
		        			ImageView view = types[i];
		        			if(i < td) {
		        				view.setImageResource(unsatisfied ? R.drawable.star_bad : R.drawable.star_good);
		        			}
		        		}
					} else {
						findViewById(R.id.td_panel).setVisibility(View.GONE);
						findViewById(R.id.td_line).setVisibility(View.GONE);
					}
					
					if(cj != null) {
						appraiseScore4.setText(cj + "分");
						ImageView[] types = new ImageView[]{appraiseType4s1, appraiseType4s2, appraiseType4s3, appraiseType4s4, appraiseType4s5};
		        		boolean unsatisfied = cj < 3;
		        		for(int i = 0; i < 5; i++) {
		        			ImageView view = types[i];
		        			if(i < cj) {
		        				view.setImageResource(unsatisfied ? R.drawable.star_bad : R.drawable.star_good);
		        			}
		        		}
					} else {
						findViewById(R.id.cj_panel).setVisibility(View.GONE);
						findViewById(R.id.cj_line).setVisibility(View.GONE);
					}
				}
			} else {
				if(StringUtils.isNotBlank(msg)) {
					showCustomToast(msg);
				} else {
					showCustomToast("网络异常!");
				}
			}
		}
	}
	
	
	
	/**
	 * Posts the viewer's id and the target id to the user-detail endpoint. doInBackground writes
	 * the parsed result into the activity's user field, and onPostExecute fills the views only
	 * when type is "1" and user was parsed.
	 */
	class QueryUserDetailTask extends AsyncTask<Void, Void, Void>{
		String type, msg;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("用户信息加载中...");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if("1".equals(type) && user != null) {
				// For other users, the add-friend button and its split line are shown only when
				// isFriend is false.
				if(!isSelf) {
					if(user.isFriend) {
						addFriendBtn.setVisibility(View.GONE);
						splitLineTv.setVisibility(View.GONE);
					} else {
						addFriendBtn.setVisibility(View.VISIBLE);
						splitLineTv.setVisibility(View.VISIBLE);
					}
				}
				
				// A null point or carbon value is shown as "0".
				scoreAllTv.setText(String.valueOf(user.userpoint == null ? "0" : user.userpoint));
				scoreCo2Tv.setText(String.valueOf(user.reducecarbon == null ? "0" : user.reducecarbon));
				addressTv.setText(user.cityname);
				qqTv.setText(user.qqnumber);
				wechatTv.setText(user.wechat);
				sexTv.setText(user.getSexname());
				ageTv.setText(user.age);
				userNameTv.setText(user.nickname);
				userPhoneTv.setText(user.userid);
				userLevalImg.setImageResource(user.getUserLevalImg());
				
				// For each verification flag, the value 2 shows the authenticated icon and any
				// other non-null value shows the unauthenticated icon. A null flag leaves the
				// layout's default icon.
				if(user.authentication != null) {
					if(user.authentication.cellphoneverifyflag != null) {
						if(user.authentication.cellphoneverifyflag == 2) {
							mobileAuthImg.setImageResource(R.drawable.icon_authentication);
						} else {
							mobileAuthImg.setImageResource(R.drawable.icon_unauthentication);
						}
					}
					if(user.authentication.drivercodeverifyflag != null) {
						if(user.authentication.drivercodeverifyflag == 2) {
							driverAuthImg.setImageResource(R.drawable.icon_authentication);
						} else {
							driverAuthImg.setImageResource(R.drawable.icon_unauthentication);
						}
					}
					if(user.authentication.cardnumverifyflag != null) {
						if(user.authentication.cardnumverifyflag == 2) {
							idcardAuthImg.setImageResource(R.drawable.icon_authentication);
						} else {
							idcardAuthImg.setImageResource(R.drawable.icon_unauthentication);
						}
					}
				}
				
				setCustomTitle(user.nickname);
				// First resets the head to a default picture by sex, then loads userphotopath over
				// it if the path is non-blank. If neither applies, the image set in initViews
				// stays.
				if (user.isFemale()) {
					imageView.setImageResource(R.drawable.icon_default_head_female);
				} else if (user.isMale()) {
					imageView.setImageResource(R.drawable.icon_default_head_male);
				}
				if (StringUtils.isNotBlank(user.userphotopath)) {
					FillImageFactory.fillImageView(imageView,
							user.userphotopath, user.id);
				}
			
				
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/user/getUserDetail.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient
					.sendReq(url,
							new String[] { "userid", "touserid" },
							userid, touserid);
			if(StringUtils.isNotBlank(content)) {
				JSONObject obj;
				try {
					obj = JSONObject.parseObject(content);
					if(obj != null) {
						type = obj.getString("type");
						msg = obj.getString("msg");
						if("1".equals(type)) {
							JSONObject data = obj.getJSONObject("data");
							// user is assigned only on type "1", so a rejected or unparsable
							// response leaves it null. An exception thrown here is caught and
							// ignored.
							user = JSONParseFactory.parseTUserinfoJSONObject(data);
						}
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
	
	
	/**
	 * Sends a friend request. It posts the viewer's id and the stored "userno" along with the
	 * target id and the phone passed to the constructor. On type "1" it hides the add-friend
	 * button and its split line; otherwise it shows the server msg, or the network toast when msg
	 * is blank.
	 */
	class AddFriendTask extends AsyncTask<Void, Void, Void>{
		String type;
		String msg;
		String tousercellphone;
		AddFriendTask(String tousercellphone) {
			this.tousercellphone = tousercellphone;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if("1".equals(type)) {
				showCustomToast("申请成功!");
				addFriendBtn.setVisibility(View.GONE);
				splitLineTv.setVisibility(View.GONE);
			} else {
				if(StringUtils.isNotBlank(msg)) {
					showCustomToast(msg);
				} else {
					showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/social/friendApply.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String usercellphone = SharedPreferencesUtil.getString("userno",
					"");
			String ret = HttpPostClient
					.sendReq(url,
							new String[] { "userid", "usercellphone",	"touserid",	"tousercellphone" },
							userid, usercellphone, touserid,
							tousercellphone);
			if (StringUtils.isNotBlank(ret)) {
				try {
					JSONObject obj = JSONObject.parseObject(ret);
					if (obj != null) {
						type = obj.getString("type");
						msg = obj.getString("msg");
					}
				} catch (Exception e) {
				}
			}
			return null;
		}

	}

	
}
