/*
 * Builds the invite-a-friend screen. It loads two string resources and fills the user's stored
 * invite code into the invite text. It shows both texts in text views, with the part after the
 * first full stop highlighted, and hands the combined text to the share helper when the share
 * button is pressed. onCreate runs initViews, initEvents and fillContent in that order, and
 * fillContent must run before any click because the share listener reads the inviteContent field
 * it sets.
 */
package com.solvevan.pinche.activity.center;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.utils.ShareSdkUtil;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

public class ShareUI extends BaseActivity implements IActivity {

	TextView inviteDescTv;
	TextView inviteTv;
	
	/**
	 * Invite text with the code already substituted; written by fillContent and read by the share
	 * button listener.
	 */
	String inviteContent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initViews();
		initEvents();
		fillContent();
	}
	
	@Override
	public void initViews() {
		setCustomTitle("邀请朋友加入");
		setBackbuttonVisible(true);
		
		inviteDescTv = (TextView)findViewById(R.id.invite_desc_tv);
		inviteTv = (TextView)findViewById(R.id.invite_tv);
	}
	
	public void fillContent(){
		inviteContent = getString(R.string.share_invite_content);
		// If no invite code is stored, the placeholder is replaced by an empty string.
		String inviteCode = SharedPreferencesUtil.getString("invite_code", "");
		inviteContent = inviteContent.replaceAll("\\{invitecode\\}", inviteCode);
		
		String content = getString(R.string.share_public_content);
		
		// The two full-width spaces indent the first line of the paragraph.
		inviteDescTv.setText("　　"+content);
		
		String msgCtx="　　"+inviteContent;
        int startIndex = msgCtx.indexOf("。");
        
        // highlight the text after the first full stop
        SpannableString inviteSpan = new SpannableString(msgCtx);
        inviteSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_hover_color)),startIndex+1, msgCtx.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inviteSpan.setSpan(new StyleSpan(Typeface.BOLD), startIndex+1, msgCtx.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        inviteTv.setText(inviteSpan);
	}
	
	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ShareUI.this.finish();
			}
		});
		
		findViewById(R.id.share_invite_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = getString(R.string.share_public_content);
				// The shared text joins the public text and the invite text, without the
				// indentation used on screen.
				content = content + inviteContent;
				
				String userid = SharedPreferencesUtil.getString("userid", "");
				String nickname = SharedPreferencesUtil.getString("nickname", "");
				String title = "好友分享";
				// A blank nickname keeps the generic title.
				if (StringUtils.isNotBlank(nickname)){
					title = "好友" + nickname + "分享";
				}

				ShareSdkUtil shareSdkUtil = new ShareSdkUtil(ShareUI.this);
				shareSdkUtil.showShareRecommend(title, content, userid, nickname);
			}
		});
		
	}
	
}
