/*
 * Shows the user agreement, whose text comes from its layout, under a fixed title with a back
 * button that closes the screen.
 */
package com.solvevan.pinche.activity.reglogin;

import android.os.Bundle;
import android.view.View;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;

/**
 * 用户协议。The agreement text is set in the layout.
 */
public class UserProtocolUI extends BaseActivity implements IActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		initViews();
		initEvents();
	}

	@Override
	public void initViews() {
		// The title is fixed because this screen reads no extras.
		setCustomTitle("用户协议");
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
	}
}
