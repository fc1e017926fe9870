/*
 * Shows an editable invitation text message and sends it. onCreate reads the friend id and an
 * SmsContent from the Intent, then fillSmsContent renders the template: it substitutes both
 * nickname placeholders and makes the first occurrence of each one a clickable span. Tapping a
 * span opens EditMsgUI for a result, and onActivityResult stores the edited name and re-renders
 * from the unchanged template. The invite button either hands the displayed text to the system SMS
 * app or posts it to the server in SendInviteFriendTask.
 */
package com.solvevan.pinche.activity.interperson;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.regex.Matcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.EditMsgUI;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.SmsContent;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

public class ULInviteUserUI extends BaseActivity implements IActivity {

	TextView smsContentTv;// 短信内容
	String friendid;
	SmsContent smsContent;
	/**
	 * The brace-wrapped literals are matched with indexOf and String.replace, so they are taken
	 * literally; the MAP_ keys look up the replacement text in smsContent.placeholderMap.
	 */
	public final String FRIEND_NICKNAME_KEY = "{friendNickname}";
	public final String NICKNAME_KEY = "{nickname}";
	public final String MAP_FRIEND_NICKNAME_KEY = "friendNickname";
	public final String MAP_NICKNAME_KEY = "nickname";
	/**
	 * These are regex-escaped copies of the placeholders for replaceAll, because a bare brace is a
	 * quantifier in a Java regex.
	 */
	public final String REPLACE_FRIEND_NICKNAME_KEY = "\\{friendNickname\\}";
	public final String REPLACE_NICKNAME_KEY = "\\{nickname\\}";
	/**
	 * These serve both as the MyClickSpan request codes and as the onActivityResult codes, so each
	 * code tells which placeholder an edited value replaces.
	 */
	public final int FRIEND = 11;
	public final int MY = 12;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_user);
		initParams();
		initViews();
		initEvents();
		// The view lookup in initViews must run before fillSmsContent, which writes into
		// smsContentTv.
		fillSmsContent();
	}

	public void initParams() {
		Intent intent = getIntent();
		friendid = intent.getStringExtra("friendid");
		smsContent = (SmsContent) intent.getSerializableExtra("smscontent");
	}

	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("邀请用户");

		smsContentTv = (TextView) findViewById(R.id.invite_smscontent_tv);
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.invite_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing when no SmsContent was passed in.
				if (smsContent != null) {
					// operType 2 opens the SMS app addressed to smsContent.mobiles with the
					// on-screen text prefilled; the user still sends it from there.
					if (smsContent.operType == 2) {// send sms to contact

						String smsBody = smsContentTv.getText().toString();
						Uri smsToUri = Uri.parse("smsto:" + smsContent.mobiles);
						Intent intent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);
						intent.putExtra("sms_body", smsBody);
						startActivity(intent);
					} else {

						new SendInviteFriendTask().execute();

					}

				}

			}
		});

	}

	/**
	 * The method rebuilds from smsContent.content each time, which keeps the placeholders, so it
	 * can be re-run after an edit without losing them.
	 */
	public void fillSmsContent() {
		if (smsContent != null) {
			
			String content = smsContent.content;//短信内容
			
			// Every occurrence of the placeholder is replaced, but only the first, at
			// spannedIndex, becomes clickable; a missing map value becomes "", which gives an
			// empty span.
			int spannedIndex = content.indexOf(FRIEND_NICKNAME_KEY);
			if(spannedIndex > -1){
			    String txt = (String) smsContent.placeholderMap.get(MAP_FRIEND_NICKNAME_KEY);
                if(txt == null){
                    txt = "";
                }
			    // quoteReplacement keeps a '$' or '\' in a nickname from being read as a group
			    // reference.
			    content = content.replaceAll(REPLACE_FRIEND_NICKNAME_KEY, Matcher.quoteReplacement(txt));
			    friendSpan =  new MyClickSpan(FRIEND,content.substring(spannedIndex, spannedIndex+txt.length()) ,spannedIndex, spannedIndex+txt.length());
			}
			
			// This index is taken after the friend substitution, so it is already correct for the
			// current text.
			spannedIndex = content.indexOf(NICKNAME_KEY);
            if(spannedIndex > -1){
                String txt = (String) smsContent.placeholderMap.get(MAP_NICKNAME_KEY);
                if(txt == null){
                    txt = "";
                }
                int shift = 0;
                // When {nickname} occurs before the friend span, that span moves by the length
                // change of the text before it. Example: "{nickname} invites {friendNickname}"
                // with "Wang" gives friendSpan 19..23; with "Li", the head "{nickname} invites "
                // (19 chars) becomes 11 chars, so shift = -8 and friendSpan becomes 11..15 in "Li
                // invites Wang".
                if(friendSpan != null){
                    String head = content.substring(0, friendSpan.start);
                    shift = head.replace(NICKNAME_KEY, txt).length() - head.length();
                }
                content = content.replaceAll(REPLACE_NICKNAME_KEY, Matcher.quoteReplacement(txt));
                nicknameSpan =  new MyClickSpan(MY,content.substring(spannedIndex, spannedIndex+txt.length()) ,spannedIndex, spannedIndex+txt.length());
                if(friendSpan != null){
                    friendSpan.start += shift;
                    friendSpan.end += shift;
                }
            }
            
            // The spans use the offsets computed above; EXCLUSIVE_EXCLUSIVE keeps text typed at
            // either edge outside the span.
            SpannableString spStr = new SpannableString(content);
            if(friendSpan != null){
                spStr.setSpan(friendSpan, friendSpan.start, friendSpan.end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(nicknameSpan != null){
                spStr.setSpan(nicknameSpan, nicknameSpan.start, nicknameSpan.end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
            smsContentTv.setText(spStr);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
            smsContentTv.setMovementMethod(LinkMovementMethod.getInstance());
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   
	   // A null Intent, for example when the editor is left without a result, leaves the text
	   // unchanged.
	   if(requestCode == FRIEND){
	       if(data != null){
	           String msg = data.getStringExtra("msg");
	           smsContent.placeholderMap.put(MAP_FRIEND_NICKNAME_KEY, msg);
	           fillSmsContent();
	       }
	   }else if(requestCode == MY){
           if(data != null){
               String msg = data.getStringExtra("msg");
               smsContent.placeholderMap.put(MAP_NICKNAME_KEY, msg);
               fillSmsContent();
           }
       }
	}
	/**
	 * These are reassigned on each render in which their placeholder is found; start and end are
	 * mutable because the nickname pass shifts friendSpan.
	 */
	MyClickSpan friendSpan = null;
	MyClickSpan nicknameSpan = null;
	
	/**
	 * content is the substituted name shown inside the span, and it is passed to the editor as its
	 * starting text.
	 */
	class MyClickSpan extends ClickableSpan{
	    int requestCode;
	    String content;
	    int start;
	    int end;
	    public MyClickSpan(int requestCode,String content,int start,int end){
	        this.requestCode = requestCode;
	        this.content = content;
	        this.start = start;
	        this.end = end;
	    }
	    public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
	            ds.setColor(getResources().getColor(R.color.text_hover_color));//自定义合适的颜色
        }
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(ULInviteUserUI.this,EditMsgUI.class);
            intent.putExtra("content", content);
            intent.putExtra("title", "编辑");
            ULInviteUserUI.this.startActivityForResult(intent, requestCode);
        }
    }

	class SendInviteFriendTask extends AsyncTask<Void, Void, Void> {
		String type;
		String msg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Only a server type of "1" counts as success; a failed or missing response leaves
			// type null and shows the server message or a generic network error.
			if ("1".equals(type)) {
				showCustomToast("邀请成功!");
				Intent data = new Intent();
				setResult(1, data);
				finish();
			} else {
				if (StringUtils.isNotBlank(msg)) {
					showCustomToast(msg);
				} else {
					showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/social/sendInviteFriendSMS.do";

			String userid = SharedPreferencesUtil.getString("userid", "");
		    // The rendered text stands in for the template while serializing, so the server gets the text as displayed.
		    String template = smsContent.content;
		    smsContent.content = smsContentTv.getText().toString();
			String data = JSON.toJSON(smsContent).toString();
			smsContent.content = template;

			JSONObject obj = HttpPostClient.sendReqJson(url, new String[] {
					"userid", "friendid", "data" }, userid, friendid, data);
			// A null response leaves type and msg null, which onPostExecute reports as a network
			// error.
			if (obj != null) {

				type = obj.getString("type");
				msg = obj.getString("msg");

			}

			return null;
		}

	}

}
