/*
 * Shows one image full screen with pinch zoom and closes when the image is tapped. The "url" extra
 * is read in onCreate and, if non-blank, loaded into the ImageView through FillImageFactory; a
 * blank or missing url shows "无图像!" and leaves the empty screen open. PhotoViewAttacher supplies
 * the zoom and the tap callback.
 */
package com.solvevan.pinche.activity.center;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.utils.StringUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图
 */
public class UserPictrueUI extends BaseActivity implements IActivity {
	public String url;
	ImageView userImage=null;
	PhotoViewAttacher mAttacher = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_imageview);
		initParams();
		initViews();
		initEvents();
		if(StringUtils.isNotBlank(url)){
			FillImageFactory.fillImageView(userImage, url,"");
		}else{
			showCustomToast("无图像!");
		}
	}

	public void initParams() {
		url = getIntent().getStringExtra("url");
	}

	@Override
	public void initViews() {
		userImage = (ImageView) findViewById(R.id.detail_image);
		// The attacher wraps the ImageView found just above, so it has to be created after
		// findViewById.
		mAttacher = new PhotoViewAttacher(userImage);
		// 点击事件关闭
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {

				finish();
			}
		});
	}

	@Override
	public void initEvents() {
	}

	class LoadUserdetailTask extends AsyncTask<Void, Void, Void> {
		
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}
	}
}
