/*
 * Shows a row of tab labels over a ViewPager that has one fragment page per tab, and keeps the
 * highlighted tab in step with the visible page. The layout, title, tab view ids and fragment
 * classes are kept in fields that onCreate reads, so a subclass can replace them in its
 * constructor to get another tab screen. Tapping a tab moves the pager, and the pager's
 * page-change callback then recolors the tabs.
 */
package com.solvevan.pinche.activity.interperson;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solvevan.pinche.BaseFragmentActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.interperson.fragment.ContactAllFragment;
import com.solvevan.pinche.activity.interperson.fragment.ContactInGroupFragment;
import com.solvevan.pinche.activity.interperson.fragment.ContactUnGroupFragment;
import com.solvevan.pinche.activity.interperson.fragment.ContactUnVipFragment;

/**
 * @ClassName: MyContactUI
 * @Description: 我的联系人: 全部、已建群、尚未建群、未注册, 一个标签一页 (MyFriendUI 换了布局、标签和页)
 */
public class MyContactUI extends BaseFragmentActivity implements IActivity {

	int layoutId = R.layout.activity_user_contacts;

	String title = "我的联系人";

	/**
	 * tabIds and pages pair up by index, so tab i shows page i; both arrays need the same length.
	 */
	int[] tabIds = { R.id.all_tv, R.id.ingroup_tv, R.id.uningroup_tv, R.id.unvip_tv };

	Class<?>[] pages = { ContactAllFragment.class, ContactInGroupFragment.class, ContactUnGroupFragment.class,
			ContactUnVipFragment.class };

	ViewPager viewPager;

	TextView[] tabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		initViews();
		initEvents();
	}

	@Override
	public void initViews() {
		setCustomTitle(title);
		setBackbuttonVisible(true);
		tabs = new TextView[tabIds.length];
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = (TextView) findViewById(tabIds[i]);
		}
		viewPager = (ViewPager) findViewById(R.id.myfriends_viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Fragment.instantiate builds the page from its class name through the fragment's
				// public no-argument constructor.
				return Fragment.instantiate(MyContactUI.this, pages[position].getName());
			}

			@Override
			public int getCount() {
				// The page count follows the tab count, so pages needs at least as many entries as
				// tabIds.
				return tabs.length;
			}
		});
		// The pager shows page 0 first without calling onPageSelected, so the first tab is colored
		// here.
		selectTab(0);
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so that each listener keeps its own index.
			final int position = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// false switches pages without the scroll animation; onPageSelected still
					// fires on a change and recolors the tabs.
					viewPager.setCurrentItem(position, false);
				}
			});
		}
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	/**
	 * 标记当前标签
	 */
	public void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// Only the tab at position gets the hover color, and every other tab is reset, so
			// exactly one is highlighted.
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.text_hover_color : R.color.c444));
		}
	}
}
