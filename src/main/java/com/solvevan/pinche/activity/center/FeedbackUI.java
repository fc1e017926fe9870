/*
 * Lets the user type feedback and posts it, with the stored user id, to the server's feedback
 * endpoint. The submit button checks that the text is not blank, then starts a FeedbackTask. That
 * task shows a loading dialog and sends the request off the UI thread. Back on the UI thread it
 * closes the screen on success, or shows a toast otherwise.
 */
package com.solvevan.pinche.activity.center;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

public class FeedbackUI extends BaseActivity implements IActivity{

	EditText feedBackEt = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_feedback);
		initViews();
		initEvents();
	}

	/**
	 * 初始化界面组件
	 */
	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("意见反馈");
		feedBackEt = (EditText)findViewById(R.id.feedback_et);
	}

	/**
	 * 初始化事件
	 */
	@Override
	public void initEvents() {
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				FeedbackUI.this.finish();
			}
		});
		
		findViewById(R.id.feedback_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String content = feedBackEt.getText().toString();
				// Blank input never reaches the network; a toast asks for text instead.
				if(StringUtils.isNotBlank(content)){
					new FeedbackTask(content).execute();
				}else{
					showCustomToast("请输入反馈意见!");
				}
			}

		});
	}
	
	class FeedbackTask extends AsyncTask<Void, Void, Void>{

		String type;
		String msg;
		String content;
		
		FeedbackTask(String content){
			this.content = content;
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
			// Only a "type" of exactly "1" counts as success. Otherwise the server's msg is shown.
			// If msg is blank too (no response, a parse error or a missing key), a generic
			// network-error toast appears.
			if("1".equals(type)){
				showCustomToast("发送成功!");
				FeedbackUI.this.finish();
			}else if(StringUtils.isNotBlank(msg)){
				showCustomToast(msg);
			}else{
				showCustomToast("网络异常!");
			}
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			String url = Net.URL+"phoneapp/user/feedback.do";
			// An empty userid is sent when none has been stored.
			String userid = SharedPreferencesUtil.getString("userid", "");
			String ret = HttpPostClient.sendReq(url, new String[]{"userid", "content"}, userid, content);
			if(StringUtils.isNotBlank(ret)){
				JSONObject jsonObj;
				// Parse errors are swallowed, leaving type and msg null, so onPostExecute falls
				// through to the network-error toast.
				try {
					jsonObj = JSONObject.parseObject(ret);
					if(jsonObj != null){
						type = jsonObj.getString("type");
						msg = jsonObj.getString("msg");
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
}
