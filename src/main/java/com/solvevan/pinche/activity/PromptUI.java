/*
 * Displays a message taken from the "context" intent extra and closes when the "iknow" button or
 * the window's decor view is tapped. onCreate reads the extra and finds the text view before
 * fillContent sets the text, so initParams and initViews must run first.
 */
package com.solvevan.pinche.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;

public class PromptUI extends BaseActivity implements IActivity{
	
	TextView msgTv;
	String context = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prompt);
		initParams();
		initViews();
		initEvents();
		fillContent();
	}

	public void initParams() {
		// Without that extra, context becomes null instead of keeping its "" default.
		context = getIntent().getStringExtra("context");
	}
	@Override
	public void initViews() {
		msgTv = (TextView)findViewById(R.id.prompt_tv);
	}

	public void fillContent() {
		msgTv.setText(context);
	}
	
	@Override
	public void initEvents() {
		findViewById(R.id.iknow_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getWindow().getDecorView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
