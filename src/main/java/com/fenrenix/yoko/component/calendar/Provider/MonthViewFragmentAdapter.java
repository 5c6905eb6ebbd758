/*
 * Pages months: position p becomes SingleMonthFragment.newInstance(p), and
 * CalendarTools.DurationMonth gives the number of pages, so that fragment decides which month a
 * position shows.
 */
package com.fenrenix.yoko.component.calendar.Provider;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenrenix.yoko.fragment.SingleMonthFragment;
import com.fenrenix.yoko.tools.CalendarTools;

public class MonthViewFragmentAdapter extends FragmentStatePagerAdapter{
	
	public MonthViewFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) {
		return SingleMonthFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return CalendarTools.DurationMonth;
	}

}
