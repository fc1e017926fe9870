/*
 * Shows the registration-complete screen, from which every exit leads onward instead of back into
 * the registration flow. The survey button opens UserSurveyActivity, and the start button and the
 * back key open NavMainActivity; each of these paths also finishes this screen. The back button in
 * the title bar is hidden, and onKeyDown sends the back key through onBackPressed.
 */
package com.solvevan.pinche.activity.reglogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.NavMainActivity;

/**
 * 注册第三步
 */
public class RegStep3Activity extends BaseActivity implements IActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regstep3);
		initViews();
		initEvents();
	}

	@Override
	public void initViews() {
		setCustomTitle("注册成功");
		setBackbuttonVisible(false);
	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes this screen before the main screen is started, so
		// registration steps are not returned to.
		super.onBackPressed();
		Intent intent = new Intent(RegStep3Activity.this, NavMainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through onBackPressed and is reported as handled; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void initEvents() {

		// Each button finishes this screen after starting the next one, so back from there does
		// not return here.
		findViewById(R.id.survey_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RegStep3Activity.this,
								UserSurveyActivity.class);
						RegStep3Activity.this.startActivity(intent);
						finish();
					}
				});

		findViewById(R.id.start_use_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RegStep3Activity.this,
								NavMainActivity.class);
						RegStep3Activity.this.startActivity(intent);
						finish();
					}
				});

	}
}
