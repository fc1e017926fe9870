/*
 * Shows a fixed four-page guide on adding address-book contacts. Each page is a layout with two
 * images decoded from app assets, and all pages are added to one panel. onCreate reads the display
 * metrics and the title extra, then finds the panel before fillContent builds the pages, because
 * fillContent needs the panel to exist. The last page also shows two buttons, one opening
 * ULPickUserListUI and one opening FeedbackUI, both with request code 11.
 */
package com.solvevan.pinche.activity.interperson;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.center.FeedbackUI;

import java.io.IOException;
import java.io.InputStream;

/**
 * @ClassName: ULGroupIntroduceUI
 * @Description: 添加通讯录联系人引导说明界面
 */
public class ULGroupIntroduceUI extends BaseActivity implements IActivity {

	LinearLayout introducePanel;

	DisplayMetrics dm = new DisplayMetrics();// 显示尺寸

	String title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_relation_introduce);
		// The metrics are filled here, before fillContent reads them.
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 初始化
		initParams();
		initViews();
		initEvents();
		fillContent();
	}

	public void initParams() {
		title = this.getIntent().getStringExtra("title");
	}

	public void fillContent() {
		int dpi = dm.densityDpi;
		int maxwidth = dm.widthPixels;
		int maxheight = dm.heightPixels;
		float ratio = (maxwidth * 1.0f / maxheight) * 1.0f;// 宽高比
		// Row i holds the two asset paths for page i; the loop below expects exactly four rows of
		// two paths each.
		String[][] introduceImagePaths = {
				{ "images/xl/page1_img1.png", "images/xl/page1_img2.png" },
				{ "images/xl/page2_img1.png", "images/xl/page2_img2.png" },
				{ "images/xl/page3_img1.png", "images/xl/page3_img2.png" },
				{ "images/xl/page4_img1.png", "images/xl/page4_img2.png" } };
		for (int i = 0; i < 4; i++) {
			View contentView = layoutInflater.inflate(
					R.layout.activity_user_relation_introduce_page, null);
			// Index 3 is the last of the four pages and the only one whose two buttons are made
			// visible and wired.
			if (i == 3) {// 第四个页面的时候做特殊处理
				Button operation1Btn = (Button) contentView
						.findViewById(R.id.operation1_btn);
				Button operation2Btn = (Button) contentView
						.findViewById(R.id.operation2_btn);
				operation1Btn.setText("点击设置通讯录里电话号码的比对范围");
				operation2Btn.setText("我还有其他问题或建议");
				operation1Btn.setVisibility(View.VISIBLE);
				operation2Btn.setVisibility(View.VISIBLE);
				operation1Btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ULGroupIntroduceUI.this,
								ULPickUserListUI.class);
						startActivityForResult(intent, 11);
					}

				});
				operation2Btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ULGroupIntroduceUI.this,
								FeedbackUI.class);
						startActivityForResult(intent, 11);
					}

				});

			}
			ImageView img1 = (ImageView) contentView
					.findViewById(R.id.introduce_img1);
			ImageView img2 = (ImageView) contentView
					.findViewById(R.id.introduce_img2);
			// An IOException on either image is only logged; the page is still added, showing
			// whichever images were set before the failure.
			try {
				Bitmap bitMap = decodeAsset(introduceImagePaths[i][0]);
				img1.setImageBitmap(bitMap);
				bitMap = decodeAsset(introduceImagePaths[i][1]);
				img2.setImageBitmap(bitMap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			introducePanel.addView(contentView);
		}
	}

	private Bitmap decodeAsset(String path) throws IOException {
		// The stream is closed in finally, so it is released whether decoding returns a bitmap,
		// returns null or throws.
		InputStream in = getAssets().open(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("说明");
		introducePanel = (LinearLayout) findViewById(R.id.introduce_panel);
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
