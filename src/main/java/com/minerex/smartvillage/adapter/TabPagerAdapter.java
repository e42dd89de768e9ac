/*
 * Serves a fixed list of fragments as pager pages. Page titles come from a separate list, indexed
 * with wrap-around.
 */
package com.minerex.smartvillage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter{

	List<Fragment> fragments;
	List<String> titles;

	/**
	 * The two lists are kept as passed. The page count comes from fragments alone, so titles may
	 * be shorter.
	 */
	public TabPagerAdapter(FragmentManager fm,List<Fragment> fragments,List<String> titles) {
		super(fm);
		this.fragments=fragments;
		this.titles=titles;
	}
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	@Override
	public CharSequence getPageTitle(int position) {
		// Wraps the position over the title list: with 2 titles, page 3 gives 3 % 2 = 1, the
		// second title. An empty title list makes the modulo throw ArithmeticException.
		return titles.get(position%titles.size());
	}

}
