package com.solvevan.pinche.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 日历月份页的适配器，每页对应列表中的一个Fragment。
 * The fragments are kept by the manager once added, so the pages beside the current one stay
 * alive for the callers that update them directly.
 */
public class VerticalPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public VerticalPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
