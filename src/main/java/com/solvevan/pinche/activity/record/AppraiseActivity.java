/*
 * Loads one plan's details from the server by planpkid, then builds one rating card for each
 * participant in the plan's list and sends all the ratings in a single POST. onCreate sets up the
 * views and events first, then starts LoadPlanTask; when it succeeds, initEvalation inflates the
 * cards and keeps each PlanEvaluateInfo in evalInfos at the same index as its ViewHolder in
 * holders. A star click writes the chosen score straight into that info's star object. The submit
 * button copies each card's text into the matching info, turns the whole list into a JSON array,
 * and AppraisePlanTask posts it to an endpoint chosen by the usertype extra. Both tasks show a
 * loading dialog while they wait, treat a "type" of "1" as success, and otherwise show the
 * server's msg or a network error text.
 */
package com.solvevan.pinche.activity.record;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.dialog.AlertDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.PlanEvaluateInfo;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.entity.TUserEvaluateStar;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

//评价
public class AppraiseActivity extends BaseActivity implements IActivity{
	/**
	 * Each participant's inflated card is appended here in list order, so cards appear top to
	 * bottom in the same order as planList.
	 */
	LinearLayout appraisePanel;
	TextView buttonline1,buttonline2,buttonline3,buttonline4;
	Integer planpkid;
	ImageView userheadImg1,userheadImg2,userheadImg3,userheadImg4;
	TextView username1,username2,username3,username4;
	/**
	 * evalInfos stays null until the load succeeds and a plan list arrives, and the submit button
	 * does nothing while it is null.
	 */
	List<PlanResult> planList = null;
	ArrayList<PlanEvaluateInfo> evalInfos = null;
	String usertype;
	/**
	 * Entry i here is the card for evalInfos entry i; the submit handler reads the text box
	 * through this index pairing, so both lists must always be appended together.
	 */
	ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_appraise);
		initParams();
		initViews();
		initEvents();
		// The load starts only after the views and listeners exist, because its result is rendered
		// into appraisePanel.
		new LoadPlanTask(planpkid).execute();
	}

	public void initParams() {
		Intent intent = getIntent();
		// getIntExtra gives -1 when the extra is absent, and that -1 is still sent to the server
		// as the string "-1".
		planpkid = intent.getIntExtra("planpkid", -1);
		// May be null; AppraisePlanTask uses the evaluateDriver endpoint only for "1" and the
		// evaluatePassengers endpoint for every other value, null included.
		usertype = intent.getStringExtra("usertype");
	}

	
	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("评价");
		appraisePanel = (LinearLayout)findViewById(R.id.appraise_panel);
	}

	/**
	 * Runs on the UI thread from LoadPlanTask.onPostExecute. For each planList entry it builds an
	 * info from the entry, the plan id and the stored user id ("" if none), then inflates a card
	 * and binds it. If planList is empty, evalInfos becomes an empty list and a later submit posts
	 * "[]".
	 */
	public void initEvalation(PlanResult planResult){
		if(planResult != null){
			planList = planResult.planList;
			String planid = planResult.id;
			String userid = SharedPreferencesUtil.getString("userid", "");
			if(planList!=null){
				evalInfos = new ArrayList<PlanEvaluateInfo>(planList.size());
				for(int i=0;i<planList.size();i++){
					PlanEvaluateInfo pinfo = new PlanEvaluateInfo(planList.get(i), planid, userid);
					evalInfos.add(pinfo);
					//不同角色的评价是不同的
					View view = layoutInflater.inflate(R.layout.activity_pinche_appraise_user_item, null);
					appraisePanel.addView(view);
					ViewHolder holder = new ViewHolder(view);
					// Star listeners are bound before the header is filled, so even a card whose
					// participant has no user data can still be rated.
					renderAppraiseEvent(holder, pinfo);
					holders.add(holder);
					
					PlanResult pr = planList.get(i);
					// When the entry or its tuser is null, the card keeps the layout's default
					// header but stays in evalInfos and holders.
					if(pr!=null && pr.tuser!=null){
						String nickname = pr.tuser.nickname;
						String photopath = pr.tuser.userphotopath;
						// The shown name is whatever getCombineRoleUserNameWay2 returns for this
						// entry given the raw nickname.
						nickname = pr.getCombineRoleUserNameWay2(nickname);
						holder.userLevelImg.setImageResource(pr.tuser.getLevelStarRes());
						holder.userNameTv.setText(nickname);
						FillImageFactory.fillImageView(holder.userHeadImg, photopath);
					}
					
				}
			}
		}
	}
	
	//渲染评价
	public void renderAppraiseEvent(ViewHolder holder, PlanEvaluateInfo info){
		// Only a participant usertype of "1" shows the fourth star row; "2" and any other value
		// hide it. Hiding changes the display only, and the row-4 listener is still attached
		// below.
		if(info!=null && info.pr!=null){
			if("1".equals(info.pr.usertype)){//司机评价
				holder.panel4.setVisibility(View.VISIBLE);
			}else if("2".equals(info.pr.usertype)){//乘客评价
				holder.panel4.setVisibility(View.GONE);
			}else{
				holder.panel4.setVisibility(View.GONE);
			}
		}
		// All four rows get listeners whatever the visibility set above.
		initAppraiseStarEvent(holder, info);
	}
	
	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.appraise_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping before the plan has loaded, or after a failed load, sends nothing and
				// gives no message.
				if(evalInfos==null){
					return;
				}
				JSONArray array = new JSONArray();
				for(int i=0;i<evalInfos.size();i++){
					PlanEvaluateInfo info = evalInfos.get(i);
					// The text is read from the EditText only at submit time; typing is not
					// tracked. Stars are already stored in info by the click listeners.
					info.notes.content = holders.get(i).appraiseCtxTv.getText().toString();
					JSONObject obj = evalInfos.get(i).toJSONObject();
					array.add(obj);
				}
				String data = array.toJSONString();
				// The array is sent as one form field named "data".
				new AppraisePlanTask(data).execute();
			}
			
		});
	}
	
	/**
	 * Each listener binds itself to its row's star images in its constructor, so no reference has
	 * to be kept here.
	 */
	public void initAppraiseStarEvent(ViewHolder holder,PlanEvaluateInfo info){
		new AppraiseStarClickListener(info.star1, holder, 1);
		new AppraiseStarClickListener(info.star2, holder, 2);
		new AppraiseStarClickListener(info.star3, holder, 3);
		new AppraiseStarClickListener(info.star4, holder, 4);
	}
	
		
	/**
	 * Holds one card's views: the header, four rows of five star images, each with a score label,
	 * the text box, and the four row panels.
	 */
	class ViewHolder{
		ImageView userHeadImg,userLevelImg;
		TextView userNameTv;
		TextView appraiseScoreTv1;
		TextView appraiseScoreTv2;
		TextView appraiseScoreTv3;
		TextView appraiseScoreTv4;
		ImageView imgType1Star1,imgType1Star2,imgType1Star3,imgType1Star4,imgType1Star5;
		ImageView imgType2Star1,imgType2Star2,imgType2Star3,imgType2Star4,imgType2Star5;
		ImageView imgType3Star1,imgType3Star2,imgType3Star3,imgType3Star4,imgType3Star5;
		ImageView imgType4Star1,imgType4Star2,imgType4Star3,imgType4Star4,imgType4Star5;
		EditText appraiseCtxTv;
		View panel1,panel2,panel3,panel4;
		
		ViewHolder(View view){
			userHeadImg = (ImageView)view.findViewById(R.id.user_head_img);
			userLevelImg = (ImageView)view.findViewById(R.id.user_level_img);
			userNameTv = (TextView)view.findViewById(R.id.user_name_tv);
			
			appraiseScoreTv1 = (TextView)view.findViewById(R.id.appraise_type1_score);
			appraiseScoreTv2 = (TextView)view.findViewById(R.id.appraise_type2_score);
			appraiseScoreTv3 = (TextView)view.findViewById(R.id.appraise_type3_score);
			appraiseScoreTv4 = (TextView)view.findViewById(R.id.appraise_type4_score);
			
			imgType1Star1 = (ImageView)view.findViewById(R.id.appraise_star_type1_1);
			imgType1Star2 = (ImageView)view.findViewById(R.id.appraise_star_type1_2);
			imgType1Star3 = (ImageView)view.findViewById(R.id.appraise_star_type1_3);
			imgType1Star4 = (ImageView)view.findViewById(R.id.appraise_star_type1_4);
			imgType1Star5 = (ImageView)view.findViewById(R.id.appraise_star_type1_5);
			
			imgType2Star1 = (ImageView)view.findViewById(R.id.appraise_star_type2_1);
			imgType2Star2 = (ImageView)view.findViewById(R.id.appraise_star_type2_2);
			imgType2Star3 = (ImageView)view.findViewById(R.id.appraise_star_type2_3);
			imgType2Star4 = (ImageView)view.findViewById(R.id.appraise_star_type2_4);
			imgType2Star5 = (ImageView)view.findViewById(R.id.appraise_star_type2_5);
			
			imgType3Star1 = (ImageView)view.findViewById(R.id.appraise_star_type3_1);
			imgType3Star2 = (ImageView)view.findViewById(R.id.appraise_star_type3_2);
			imgType3Star3 = (ImageView)view.findViewById(R.id.appraise_star_type3_3);
			imgType3Star4 = (ImageView)view.findViewById(R.id.appraise_star_type3_4);
			imgType3Star5 = (ImageView)view.findViewById(R.id.appraise_star_type3_5);
			
			imgType4Star1 = (ImageView)view.findViewById(R.id.appraise_star_type4_1);
			imgType4Star2 = (ImageView)view.findViewById(R.id.appraise_star_type4_2);
			imgType4Star3 = (ImageView)view.findViewById(R.id.appraise_star_type4_3);
			imgType4Star4 = (ImageView)view.findViewById(R.id.appraise_star_type4_4);
			imgType4Star5 = (ImageView)view.findViewById(R.id.appraise_star_type4_5);
			
			appraiseCtxTv = (EditText)view.findViewById(R.id.appraise_content_et);
			panel1 = view.findViewById(R.id.star_panel1);
			panel2 = view.findViewById(R.id.star_panel2);
			panel3 = view.findViewById(R.id.star_panel3);
			panel4 = view.findViewById(R.id.star_panel4);
		}
	}
	
	/**
	 * Links one rating row (type 1 to 4) to its five star images and score label, and writes the
	 * chosen star count into the given TUserEvaluateStar that the card's info holds.
	 */
	class AppraiseStarClickListener implements View.OnClickListener{
		ImageView img1,img2,img3,img4,img5;
		TextView scoreTv;
		TUserEvaluateStar val;
		AppraiseStarClickListener(TUserEvaluateStar val,ViewHolder holder,int type){
			this.val = val;
			if(type==1){
				this.img1 = holder.imgType1Star1;
				this.img2 = holder.imgType1Star2;
				this.img3 = holder.imgType1Star3;
				this.img4 = holder.imgType1Star4;
				this.img5 = holder.imgType1Star5;
				this.scoreTv = holder.appraiseScoreTv1;
			}else if(type==2){
				this.img1 = holder.imgType2Star1;
				this.img2 = holder.imgType2Star2;
				this.img3 = holder.imgType2Star3;
				this.img4 = holder.imgType2Star4;
				this.img5 = holder.imgType2Star5;
				this.scoreTv = holder.appraiseScoreTv2;
			}else if(type==3){
				this.img1 = holder.imgType3Star1;
				this.img2 = holder.imgType3Star2;
				this.img3 = holder.imgType3Star3;
				this.img4 = holder.imgType3Star4;
				this.img5 = holder.imgType3Star5;
				this.scoreTv = holder.appraiseScoreTv3;
			}else if(type==4){
				this.img1 = holder.imgType4Star1;
				this.img2 = holder.imgType4Star2;
				this.img3 = holder.imgType4Star3;
				this.img4 = holder.imgType4Star4;
				this.img5 = holder.imgType4Star5;
				this.scoreTv = holder.appraiseScoreTv4;
			}
			// Registers this object on all five images so that a click on any star in the row
			// reaches onClick.
			attackEvent();
		}
		public void attackEvent(){
			img1.setOnClickListener(this);
			img2.setOnClickListener(this);
			img3.setOnClickListener(this);
			img4.setOnClickListener(this);
			img5.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			if(v==img1){
				img1.setImageResource(R.drawable.star_bad);
				img2.setImageResource(R.drawable.star_null);
				img3.setImageResource(R.drawable.star_null);
				img4.setImageResource(R.drawable.star_null);
				img5.setImageResource(R.drawable.star_null);
				val.value = 1;
			}else if(v==img2){
				img1.setImageResource(R.drawable.star_bad);
				img2.setImageResource(R.drawable.star_bad);
				img3.setImageResource(R.drawable.star_null);
				img4.setImageResource(R.drawable.star_null);
				img5.setImageResource(R.drawable.star_null);
				val.value = 2;
			}else if(v==img3){
				img1.setImageResource(R.drawable.star_good);
				img2.setImageResource(R.drawable.star_good);
				img3.setImageResource(R.drawable.star_good);
				img4.setImageResource(R.drawable.star_null);
				img5.setImageResource(R.drawable.star_null);
				val.value = 3;
			}else if(v==img4){
				img1.setImageResource(R.drawable.star_good);
				img2.setImageResource(R.drawable.star_good);
				img3.setImageResource(R.drawable.star_good);
				img4.setImageResource(R.drawable.star_good);
				img5.setImageResource(R.drawable.star_null);
				val.value = 4;
			}else if(v==img5){
				img1.setImageResource(R.drawable.star_good);
				img2.setImageResource(R.drawable.star_good);
				img3.setImageResource(R.drawable.star_good);
				img4.setImageResource(R.drawable.star_good);
				img5.setImageResource(R.drawable.star_good);
				val.value = 5;
			}
			// Updated only inside this handler; before any click the label keeps its layout text,
			// whatever val.value holds.
			scoreTv.setText(val.value+"分");
		}
		
	}

	class LoadPlanTask extends AsyncTask<Void, Void, Void>{
		Integer planpkid;
		PlanResult loadPlanResult;
		String type,msg;
		
		LoadPlanTask(Integer planpkid){
			this.planpkid = planpkid;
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
			// type and msg are written in doInBackground, and AsyncTask makes them visible here
			// after it completes.
			if("1".equals(type)){//加载计划询单成功
				// Success with a missing "data" object renders nothing and shows no toast.
				if(loadPlanResult!=null){
					initEvalation(loadPlanResult);//评价
				}
			}else{
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL+"phoneapp/myplan/viewMyPlanDetail.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			// sendReq pairs the names array with the following values by position: userid, then
			// planpkid as a string.
			String content = HttpPostClient.sendReq(url, new String[]{"userid","planpkid"}, userid,""+planpkid);
			if(StringUtils.isNotBlank(content)){
				// A parse error clears type and msg, so onPostExecute reports a failure.
				try{
					JSONObject json = JSONObject.parseObject(content);
					if(json!=null){
						type = json.getString("type");
						msg = json.getString("msg");
						if("1".equals(type)){//加载计划询单成功
							JSONObject data = json.getJSONObject("data");
							if(data!=null){
								loadPlanResult = JSONParseFactory.parsePlanResultJSONObject(data);
							}
						}
					}
				}catch(Exception ex){
					type = null;
					msg = null;
					
				}
			}
			return null;
		}
		
	}
	
	//提交评价
	class AppraisePlanTask extends AsyncTask<Void, Void, Void>{
		String type,msg;
		String data;
		/**
		 * These relative paths are appended to Net.URL; which one is used depends on the
		 * activity's usertype.
		 */
		String evaluatePassengerUrl = "phoneapp/myplan/evaluatePassengers.do";
		String evaluateDriverUrl = "phoneapp/myplan/evaluateDriver.do";
		AppraisePlanTask(String data){
			this.data= data;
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
			if("1".equals(type)){//评价成功
				// Only the SURE event closes the activity; any other event leaves the screen open
				// with the ratings still filled in.
				AlertDialog notifyDialog = new AlertDialog(AppraiseActivity.this, "评价", "评价成功!", new IDialogListener() {
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						if(IDialogEvent.SURE==event){
							finish();
						}
					}
				});
				notifyDialog.show();
			}else{
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			String url;
			if("1".equals(usertype)){
				url = Net.URL+evaluateDriverUrl;
			}else{
				url = Net.URL+evaluatePassengerUrl;
			}	
			String userid = SharedPreferencesUtil.getString("userid", "");
			// Posts the current user id and the JSON array built by the submit button.
			String content = HttpPostClient.sendReq(url, new String[]{"userid","data"}, userid,data);
			if(StringUtils.isNotBlank(content)){
				// A malformed reply throws before type is set, so type stays null and
				// onPostExecute shows the toast.
				try{
					JSONObject obj = JSONObject.parseObject(content);
					if(obj!=null){
						type = obj.getString("type");
						msg = obj.getString("msg");
					}
				}catch(Exception ex){
					
				}
			}
			return null;
		}
		
	}

}
