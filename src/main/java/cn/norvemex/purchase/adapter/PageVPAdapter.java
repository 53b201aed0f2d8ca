/*
 * Serves fragments and their tab titles to a ViewPager from two arrays matched by index.
 */
package cn.norvemex.purchase.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 标题 + Fragment 的 ViewPager Adapter, 两个数组按下标对应
 */
public class PageVPAdapter extends FragmentPagerAdapter {
	private final String[] titles;
	private final Fragment[] pages;

	public PageVPAdapter(FragmentManager fm, String[] titles, Fragment[] pages) {
		super(fm);
		this.titles = titles;
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages[position];
	}

	@Override
	public int getCount() {
		// The count comes from pages alone, so titles needs at least as many entries.
		return pages.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
