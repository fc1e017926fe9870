package com.solvevan.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.StringUtils;

/**
 * 消息显示页面
 */
public class ShowTextUI extends BaseActivity implements IActivity {

	TextView msgTitleTv;
	TextView msgContentTv;

	String title = "";
	String content = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		initParams();
		initViews();
		initEvents();
		fillContent();
	}

	public void initParams() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
	}

	/**
	 * The window title is replaced only when a non-blank title was passed in; the views found here
	 * must exist before fillContent runs.
	 */
	public void initViews() {
		if (StringUtils.isNotBlank(title)) {
			setCustomTitle(title);
		}
		setBackbuttonVisible(true);
		msgTitleTv = (TextView) findViewById(R.id.msg_title_tv);
		msgContentTv = (TextView) findViewById(R.id.msg_content_tv);
	}

	public void fillContent() {
		msgTitleTv.setText(title);
		// The body is rendered as HTML, and left as laid out when it is blank or absent.
		if (StringUtils.isNotBlank(content)) {
			msgContentTv.setText(Html.fromHtml(content));
		}
	}

	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
