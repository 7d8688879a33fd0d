/*
 * Serves pages from the given list by index; the list is kept by reference, so its order is the
 * page order and its size the page count.
 */
package com.veltanor.babypass.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * 主页面各个tab的Fragment适配器。
 * The pager keeps every page alive, so all fragments are created at its first layout.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentList;

	public MainFragmentPagerAdapter(FragmentManager fm, ViewPager pager, ArrayList<Fragment> list) {
		super(fm);
		this.fragmentList = list;
		// MainActivity calls the fragments directly, so none of them may be left uncreated.
		pager.setOffscreenPageLimit(list.size());
	}

	@Override
	public Fragment getItem(int position) {
		// The same fragment instance comes back every time; FragmentPagerAdapter calls getItem
		// only when it holds no fragment for that position yet.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

}
