/*
 * Shows the signed-in user's identity-card and driver-licence verification status and opens
 * screens for submitting each. On creation, and whenever either submission screen returns, a
 * background task posts the stored userid to the user-detail endpoint and parses the
 * "authentication" block into a shared field. The UI thread then turns each flag into a coloured
 * label. The same field is passed to both submission screens, so it stays null until a query
 * succeeds.
 */
package com.solvevan.pinche.activity.center;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.TUserAuthentication;
import com.solvevan.pinche.entity.TUserinfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

public class UserAutherUI extends BaseActivity implements IActivity {
	
	TextView driverAuthTv;//车辆认证状态
	TextView idcardAuthTv;//身份认证状态
	/**
	 * Request codes are only compared in onActivityResult, where both lead to the same refresh.
	 */
	final int IDCARD_REQ=111;
	final int VEHICLE_REQ=112;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_userauth);
		initViews();
		initEvents();
		
		new QueryUserDetailTask().execute();
	}
	
	@Override
	public void initViews(){
		this.setBackbuttonVisible(true);
		this.setCustomTitle("用户认证");
		idcardAuthTv=(TextView) findViewById(R.id.idcard_check_tv);
		driverAuthTv=(TextView) findViewById(R.id.driver_check_tv);
	}
	
	@Override
	public void initEvents(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回上一层
				UserAutherUI.this.finish();
			}
		});
		
		findViewById(R.id.identcard_panel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserAutherUI.this, UserIdcardUi.class);
				// userAuthentication may still be null here if the first query has not finished or
				// did not succeed.
				intent.putExtra("userAuthentication", userAuthentication);
				UserAutherUI.this.startActivityForResult(intent, IDCARD_REQ);
			}
		});
		
		findViewById(R.id.drivercard_panel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserAutherUI.this, UserDriverLicenseUi.class);
				intent.putExtra("userAuthentication", userAuthentication);
				UserAutherUI.this.startActivityForResult(intent, VEHICLE_REQ);
			}
		});
		
		findViewById(R.id.mycardinfo_panel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserAutherUI.this, UserPickCarUI.class);
				// This screen is started without a request code, so returning from it does not
				// reload the verification status.
				intent.putExtra("method", "edit");
				UserAutherUI.this.startActivity(intent);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// resultCode is ignored, so a cancelled submission still triggers a reload.
		if(requestCode==VEHICLE_REQ){
			new QueryUserDetailTask().execute();
		}else if(requestCode==IDCARD_REQ){
			new QueryUserDetailTask().execute();
		}
	}
	
	/**
	 * Written on the worker thread in doInBackground and read on the UI thread. It keeps the last
	 * parsed value and is never cleared, so a later failed query leaves the old status in place.
	 */
	TUserAuthentication userAuthentication=null;
	//查询用户信息
	class QueryUserDetailTask extends AsyncTask<Void, Void, Void>{
		TUserinfo userinfo=null;
		String type;
		String msg;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UserAutherUI.this.showLoadingDialog("用户信息加载中...");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			UserAutherUI.this.dismissLoadingDialog();
			
			// Labels change only when the server replied with type "1". Any other type, an empty
			// reply or a parse error leaves the current text as it is.
			if("1".equals(type)){
				if(userAuthentication!=null){
					// Green is the default. For example, flag 3 gives "认证失败" in red, 0 gives "未认证"
					// in orange, and 1 or 2 stay green. A null flag or a value outside 0–3 keeps
					// the old text but colours it green.
					driverAuthTv.setVisibility(View.VISIBLE);
					driverAuthTv.setTextColor(getResources().getColor(R.color.green));
					if(userAuthentication.drivercodeverifyflag!=null){
						if(userAuthentication.drivercodeverifyflag==0){
							driverAuthTv.setText("未认证");
							driverAuthTv.setTextColor(getResources().getColor(R.color.orange));
						}else if(1==userAuthentication.drivercodeverifyflag){
							driverAuthTv.setText("认证中");
						}else if(2==userAuthentication.drivercodeverifyflag){
							driverAuthTv.setText("已认证");
						}else if(3==userAuthentication.drivercodeverifyflag){
							driverAuthTv.setText("认证失败");
							driverAuthTv.setTextColor(getResources().getColor(R.color.red));
						}
					}
					
					// Same mapping as above, applied to the identity-card flag.
					idcardAuthTv.setVisibility(View.VISIBLE);
					idcardAuthTv.setTextColor(getResources().getColor(R.color.green));
					if(userAuthentication.cardnumverifyflag!=null){
						if(userAuthentication.cardnumverifyflag==0){
							idcardAuthTv.setText("未认证");
							idcardAuthTv.setTextColor(getResources().getColor(R.color.orange));
						}else if(1==userAuthentication.cardnumverifyflag){
							idcardAuthTv.setText("认证中");
						}else if(2==userAuthentication.cardnumverifyflag){
							idcardAuthTv.setText("已认证");
						}else if(3==userAuthentication.cardnumverifyflag){
							idcardAuthTv.setText("认证失败");
							idcardAuthTv.setTextColor(getResources().getColor(R.color.red));
						}
					}
					
				}
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String url=Net.URL+"phoneapp/user/getUserDetail.do";
			// If no userid is stored, an empty string is sent. The same id goes out as both userid
			// and touserid.
			String userid = SharedPreferencesUtil.getString("userid", "");
			
			String content=HttpPostClient.sendReq(url,new String[]{"userid","touserid"},userid,userid);
			
			// A blank reply skips parsing and leaves type null, so onPostExecute does nothing.
			if(StringUtils.isNotBlank(content)){
				// Exceptions are swallowed. If one is thrown after type has been set to "1", the
				// previous userAuthentication is shown again.
				try {
					JSONObject obj=JSONObject.parseObject(content);
					if(obj!=null){
						type=obj.getString("type");
						msg=obj.getString("msg");
						//如果为1成功,则解析
						if("1".equals(type)){
							JSONObject data=obj.getJSONObject("data");
							if(data!=null){
								
								JSONObject authentication = data.getJSONObject("authentication");
								if(authentication!=null){
									// The field is only replaced when the reply contains an
									// authentication object.
									userAuthentication=JSONParseFactory.parseTUserAuthenticationJSONObject(authentication);
								}
							}
						}
					}
				} catch (Exception e) {
					
				}
			}
			return null;
		}
	}
}
