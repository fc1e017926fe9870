/*
 * Shows a confirmation screen after an application succeeds. The title-bar back button and the
 * operation back button both simply close it. The details button opens MyUnreplayActivity with
 * queryType "1".
 */
package com.solvevan.pinche.activity.query;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.record.MyUnreplayActivity;

/**
 * 顺风车
 * 
 * 申请成功
 * 
 * 界面
 */
public class PincheSuccessActivity extends BaseActivity implements IActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinche_plan_apply_success);

		initParams();
		initViews();
		initEvents();
	}

	public void initParams() {

	}

	@Override
	public void initViews() {
		setCustomTitle("申请成功");
		setBackbuttonVisible(true);

	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.view_detail_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This screen is not finished here, so leaving the details screen returns to it.
				Intent intent = new Intent(PincheSuccessActivity.this, MyUnreplayActivity.class);
				intent.putExtra("queryType", "1");
				startActivity(intent);
			}
		});

		findViewById(R.id.operation_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
