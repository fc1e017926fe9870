/*
 * Shows one push message that the list screen passes in as a serializable "msg" extra: its title,
 * its content and its push time formatted to the second. onCreate reads the extra before binding
 * the views, so fillContent can use both. A missing extra leaves the views as the layout defines
 * them.
 */
package com.solvevan.pinche.activity.center;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.SysPushmsg;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SysPushMsgDetailUI extends BaseActivity implements IActivity {
	
	SysPushmsg msg;	
	
	TextView msgTitleTv;
	TextView msgContentTv;
	TextView msgTimeTv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_pushmsg_detail);
		initParams();
		initViews();
		initEvents();
		fillContent();
	}
	
	public void initParams(){
		msg = (SysPushmsg)getIntent().getSerializableExtra("msg");
	}
	
	public void fillContent(){
		if (msg != null){
			msgTitleTv.setText(msg.title);
			msgContentTv.setText(msg.content);
			
			// pushtime is taken as milliseconds since the epoch. A null time clears the time view
			// instead of being formatted.
			if (msg.pushtime != null){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				msgTimeTv.setText(sdf.format(new Date(msg.pushtime)));
			}else{
				msgTimeTv.setText("");
			}
		}
	}
	
	@Override
	public void initViews() {
		setCustomTitle("信息详情");
		setBackbuttonVisible(true);
		
		msgTitleTv = (TextView)findViewById(R.id.msg_title_tv);
		msgContentTv = (TextView)findViewById(R.id.msg_content_tv);
		msgTimeTv = (TextView)findViewById(R.id.msg_time_tv);
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SysPushMsgDetailUI.this.finish();
			}
		});
	}
	
	
}
