/*
 * Feeds a caller-supplied list of fragments to a FragmentPagerAdapter, one page per list entry, in
 * list order.
 */
package app.cinema;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * Held by reference, so the page count and page order follow this list.
	 */
	private List<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments)
	{
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int pos)
	{
		return fragments.get(pos);
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}
}
