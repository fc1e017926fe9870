/*
 * A confirmation screen shown after a plan is marked complete. The agree button opens
 * AppraiseActivity with the plan key and user type taken from this screen's intent, then closes
 * this screen. The deny and back buttons simply close it.
 */
package com.solvevan.pinche.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;

public class PlanCfirmCompleteUI extends BaseActivity implements IActivity {
	
	Integer planpkid ;
	String usertype;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_complete_tips);
		initParams();
		initViews();
		initEvents();
	}
	
	public void initParams() {
		Intent intent = getIntent();
		// Read as a Serializable and cast, so planpkid is null if the extra was not supplied.
		planpkid = (Integer)intent.getSerializableExtra("planpkid");
		usertype = intent.getStringExtra("usertype");
	}

	@Override
	public void initViews() {
		setCustomTitle("确认成功");
		setBackbuttonVisible(true);
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.deny_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.agree_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlanCfirmCompleteUI.this,AppraiseActivity.class);
				intent.putExtra("planpkid", planpkid);
				intent.putExtra("usertype", usertype);
				startActivityForResult(intent,15);
				// Finishes right after the appraisal screen is started, so the user returns past
				// this screen, not to it.
				finish();
			}
		});
	}
	
	
}
