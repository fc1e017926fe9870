/*
 * Runs the app's main screen: a bottom bar of five slots that swaps one fragment at a time into
 * fragment_content_main, starting with MainMapFragment. onCreate looks up the views, attaches the
 * click listeners, shows the first fragment, then starts the crash-log upload and version-check
 * services. curView marks the highlighted slot and fragment the one on screen. Each listener that
 * changes slot restyles all five slots, removes the old fragment and puts a new instance in its
 * place. Shared preferences carry flags in from other code: push flags drive the tip badges, and a
 * non-blank nav_click_index on resume jumps to the fourth slot.
 */
package com.solvevan.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.BaseFragmentActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.center.UCenterFragment;
import com.solvevan.pinche.activity.interperson.MyAContactFragment;
import com.solvevan.pinche.activity.record.MyRecordFragment;
import com.solvevan.pinche.service.UploadCrashLogService;
import com.solvevan.pinche.service.VersionCheckService;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

public class NavMainActivity extends BaseFragmentActivity
{

	View navp2;

	ImageView navImg1;

	View navp4;

	View navp5;

	ImageView navImg3;

	ImageView navImg2;

	ImageView navImg4;

	ImageView navImg5;

	ImageView navTipImg3;

	ImageView navTipImg4;

	View navp3;

	/**
	 * Set true in onResume and false in onPause, so it tells whether this activity is visible;
	 * being static, it can be read without a reference to the activity.
	 */
	public static boolean isForeground = false;
	TextView navTv1;

	TextView navTv2;

	TextView navTv3;

	TextView navTv4;

	TextView navTv5;

	View navp1;

	/**
	 * Used only to clear the double-back flag 2000 ms after the first back press.
	 */
	Handler handler = new Handler();

	/**
	 * The fragment now in fragment_content_main; each slot switch removes it before replacing it,
	 * and onHandlerNewMsg and onWindowFocusChanged forward to it.
	 */
	BaseFragment fragment = null;

	/**
	 * The highlighted slot; a click on it does nothing, so repeated taps don't rebuild the same
	 * fragment. It starts as navp1, set in initViews.
	 */
	View curView;

	/**
	 * Cleared in onDestroy only if it still points to this object, so destroying an older instance
	 * does not erase a newer one.
	 */
	public static NavMainActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navmain);

		instance = this;
		// initViews must run before initEvents, because the listeners are attached to the views it
		// looks up.
		initViews();
		initEvents();
		fillContent();

		startService(new Intent(this, UploadCrashLogService.class));
		//版本检查
		startService(new Intent(this, VersionCheckService.class));

	}

	/**
	 * Simulates a tap, so the same restyling and fragment swap as a user click run; if the fourth
	 * slot is already current, nothing changes.
	 */
	public void fillNavContent()
	{
		this.navp4.performClick();
	}

	public void initViews()
	{
		this.navp1 = findViewById(R.id.nav_p1);
		this.navp2 = findViewById(R.id.nav_p2);
		this.navp3 = findViewById(R.id.nav_p3);
		this.navp4 = findViewById(R.id.nav_p4);
		this.navp5 = findViewById(R.id.nav_p5);
		this.navImg1 = (ImageView) findViewById(R.id.nav_img1);
		this.navImg2 = (ImageView) findViewById(R.id.nav_img2);
		this.navImg3 = (ImageView) findViewById(R.id.nav_img3);
		this.navImg4 = (ImageView) findViewById(R.id.nav_img4);
		this.navImg5 = (ImageView) findViewById(R.id.nav_img5);
		this.navTipImg3 = (ImageView) findViewById(R.id.nav_tip3);
		this.navTipImg4 = (ImageView) findViewById(R.id.nav_tip4);

		this.navTv1 = (TextView) findViewById(R.id.nav_tv1);
		this.navTv2 = (TextView) findViewById(R.id.nav_tv2);
		this.navTv3 = (TextView) findViewById(R.id.nav_tv3);
		this.navTv4 = (TextView) findViewById(R.id.nav_tv4);
		this.navTv5 = (TextView) findViewById(R.id.nav_tv5);
		// Marks the first slot as selected, to match the MainMapFragment that fillContent shows.
		this.navImg1.setImageResource(R.drawable.nav_icon_1_sel);
		this.navTv1.setTextColor(getResources().getColor(R.color.text_hover_color));
		curView = navp1;
	}

	public void fillContent()
	{
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		fragment = new MainMapFragment();
		ft.replace(R.id.fragment_content_main, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	public void initEvents()
	{
		this.navp1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Unlike the other slots, curView is set after the check, so it becomes navp1 even
				// when no switch happens.
				if (navp1 != curView)
				{
					navp1.setBackgroundResource(R.drawable.nav_bg_pre);
					navp2.setBackgroundResource(R.drawable.bottom_nav);
					navp3.setBackgroundResource(R.drawable.bottom_nav);
					navp4.setBackgroundResource(R.drawable.bottom_nav);
					navp5.setBackgroundResource(R.drawable.bottom_nav);

					navImg1.setImageResource(R.drawable.nav_icon_1_sel);
					navImg2.setImageResource(R.drawable.nav_icon_2);
					navImg3.setImageResource(R.drawable.nav_icon_3);
					navImg4.setImageResource(R.drawable.nav_icon_4);
					navImg5.setImageResource(R.drawable.nav_icon_5);

					navTv1.setTextColor(getResources().getColor(R.color.text_hover_color));
					navTv2.setTextColor(getResources().getColor(R.color.white));
					navTv3.setTextColor(getResources().getColor(R.color.white));
					navTv4.setTextColor(getResources().getColor(R.color.white));
					navTv5.setTextColor(getResources().getColor(R.color.white));

					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					// A new fragment instance is built on every switch, so a tab's fragment state
					// is not kept when the user leaves and returns.
					ft.remove(fragment);
					fragment = new MainMapFragment();
					ft.replace(R.id.fragment_content_main, fragment);
					ft.addToBackStack(null);
					ft.commit();
				}
				curView = navp1;
			}
		});

		this.navp3.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (navp3 != curView)
				{
					curView = v;
					navp1.setBackgroundResource(R.drawable.bottom_nav);
					navp2.setBackgroundResource(R.drawable.bottom_nav);
					navp3.setBackgroundResource(R.drawable.nav_bg_pre);
					navp4.setBackgroundResource(R.drawable.bottom_nav);
					navp5.setBackgroundResource(R.drawable.bottom_nav);

					navImg1.setImageResource(R.drawable.nav_icon_1);
					navImg2.setImageResource(R.drawable.nav_icon_2);
					navImg3.setImageResource(R.drawable.nav_icon_3_sel);
					navImg4.setImageResource(R.drawable.nav_icon_4);
					navImg5.setImageResource(R.drawable.nav_icon_5);

					navTv1.setTextColor(getResources().getColor(R.color.white));
					navTv2.setTextColor(getResources().getColor(R.color.white));
					navTv3.setTextColor(getResources().getColor(R.color.text_hover_color));
					navTv4.setTextColor(getResources().getColor(R.color.white));
					navTv5.setTextColor(getResources().getColor(R.color.white));

					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.remove(fragment);
					fragment = new MyRecordFragment();
					ft.replace(R.id.fragment_content_main, fragment);
					ft.addToBackStack(null);
					ft.commit();

					// Opening this tab clears the record tip flag and refreshes the badges at
					// once, so the navTipImg3 badge disappears.
					SharedPreferencesUtil.putString("push_tips_flag", "");
					showTipsFlag();
				}

			}
		});

		this.navp4.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (navp4 != curView)
				{
					curView = v;
					navp1.setBackgroundResource(R.drawable.bottom_nav);
					navp2.setBackgroundResource(R.drawable.bottom_nav);
					navp3.setBackgroundResource(R.drawable.bottom_nav);
					navp4.setBackgroundResource(R.drawable.nav_bg_pre);
					navp5.setBackgroundResource(R.drawable.bottom_nav);

					navImg1.setImageResource(R.drawable.nav_icon_1);
					navImg2.setImageResource(R.drawable.nav_icon_2);
					navImg3.setImageResource(R.drawable.nav_icon_3);
					navImg4.setImageResource(R.drawable.nav_icon_4_sel);
					navImg5.setImageResource(R.drawable.nav_icon_5);

					navTv1.setTextColor(getResources().getColor(R.color.white));
					navTv2.setTextColor(getResources().getColor(R.color.white));
					navTv3.setTextColor(getResources().getColor(R.color.white));
					navTv4.setTextColor(getResources().getColor(R.color.text_hover_color));
					navTv5.setTextColor(getResources().getColor(R.color.white));

					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.remove(fragment);
					fragment = new MyAContactFragment();
					ft.replace(R.id.fragment_content_main, fragment);
					ft.addToBackStack(null);
					ft.commit();

				}

			}
		});

		this.navp5.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (navp5 != curView)
				{
					curView = v;
					navp1.setBackgroundResource(R.drawable.bottom_nav);
					navp2.setBackgroundResource(R.drawable.bottom_nav);
					navp3.setBackgroundResource(R.drawable.bottom_nav);
					navp4.setBackgroundResource(R.drawable.bottom_nav);
					navp5.setBackgroundResource(R.drawable.nav_bg_pre);

					navImg1.setImageResource(R.drawable.nav_icon_1);
					navImg2.setImageResource(R.drawable.nav_icon_2);
					navImg3.setImageResource(R.drawable.nav_icon_3);
					navImg4.setImageResource(R.drawable.nav_icon_4);
					navImg5.setImageResource(R.drawable.nav_icon_5_sel);

					navTv1.setTextColor(getResources().getColor(R.color.white));
					navTv2.setTextColor(getResources().getColor(R.color.white));
					navTv3.setTextColor(getResources().getColor(R.color.white));
					navTv4.setTextColor(getResources().getColor(R.color.white));
					navTv5.setTextColor(getResources().getColor(R.color.text_hover_color));

					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.remove(fragment);
					fragment = new UCenterFragment();
					ft.replace(R.id.fragment_content_main, fragment);
					ft.addToBackStack(null);
					ft.commit();
				}

			}
		});
	}

	public void onHandlerNewMsg()
	{
		if (fragment != null)
		{
			// Stores the unread marker before telling the fragment; when no fragment is set,
			// nothing is stored.
			SharedPreferencesUtil.putString("new_unread_msg", "1");
			fragment.onNewMsg();
		}
	}

	boolean isFirstExist = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// The first press sets isFirstExist and shows a toast; a second press before the posted
		// runnable clears the flag ends every activity and kills the process. For example, presses
		// at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!isFirstExist)
			{
				isFirstExist = true;
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						isFirstExist = false;

					}
				}, 2000);
				showCustomCenterToast("再按一次, 退出程序");
			} else
			{
				finish();
				BaseActivity.finishAllActivity();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}
		// The back key is reported as handled; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with JPushInterface.onPause in onPause, so the push library is told when this
		// screen is shown and hidden.
		JPushInterface.onResume(this);
		isForeground = true;

		// Badges are re-read on every resume, since the push flags can change while the activity
		// is hidden.
		showTipsFlag();

		// Only blankness is checked, not the stored value; a non-blank value is reset to empty
		// first, so the jump to the fourth slot happens once.
		String index = SharedPreferencesUtil.getString("nav_click_index", "");
		if (StringUtils.isNotBlank(index))
		{
			SharedPreferencesUtil.putString("nav_click_index", "");
			fillNavContent();
		}
	}

	public void showTipsFlag()
	{
		String flag = SharedPreferencesUtil.getString("push_tips_flag", "");
		String flag2 = SharedPreferencesUtil.getString("push_newfriend_flag", "");

		// A badge shows only for the exact string "true"; a missing, empty or other value hides
		// it.
		if ("true".equals(flag))
		{
			navTipImg3.setVisibility(View.VISIBLE);
		} else
		{
			navTipImg3.setVisibility(View.GONE);
		}

		if ("true".equals(flag2))
		{
			navTipImg4.setVisibility(View.VISIBLE);
		} else
		{
			navTipImg4.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
		isForeground = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (instance == this)
		{
			instance = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Window focus changes go to the fragment only while the map fragment is showing.
		if (fragment != null && fragment instanceof MainMapFragment)
		{
			((MainMapFragment) fragment).onWindowFocusChanged(hasFocus);
		}
	}

}
