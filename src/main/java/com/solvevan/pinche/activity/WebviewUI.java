/*
 * Shows a web page in a WebView, with the title and address taken from the launching intent's
 * "title" and "webUrl" extras. onCreate reads the extras before setting up the views, so the
 * fields are filled before the title or the page uses them.
 */
package com.solvevan.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.utils.StringUtils;

/**
 * 网页显示页面，例如积分规则
 */
public class WebviewUI extends BaseActivity implements IActivity {

	WebView webView;

	String title = "";
	String webUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initParams();
		initViews();
		initEvents();
		fillContent();
	}

	public void initParams() {
		Intent intent = getIntent();
		// getStringExtra answers null for a missing extra, which replaces the empty defaults; the
		// isNotBlank checks below cover that.
		title = intent.getStringExtra("title");
		webUrl = intent.getStringExtra("webUrl");
	}

	@Override
	public void initViews() {
		if (StringUtils.isNotBlank(title)) {
			setCustomTitle(title);
		}
		setBackbuttonVisible(true);
		webView = (WebView) findViewById(R.id.my_webview);
		// Links open in this page rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
	}

	public void fillContent() {
		// With no address the WebView is left blank.
		if (StringUtils.isNotBlank(webUrl)) {
			webView.loadUrl(webUrl);
		}
	}

	@Override
	public void initEvents() {
		// The back button only finishes this activity.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
