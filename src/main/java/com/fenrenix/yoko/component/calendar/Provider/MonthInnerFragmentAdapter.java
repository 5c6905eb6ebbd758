/*
 * Pages the seven days of one week of a month, with one SingleMonthInnerFramgment per day.
 * setMonth and setWeekDatas should run before pages are built, because getItem reads Year, Month,
 * week and the per-day event lists they store. Each page gets a listener that refills its list
 * from mWeekDatas and turns quick-add requests into new Events sent to CalendarPresenter.
 * notifyDataSetChanged reaches the pager at most once for each setWeekDatas call.
 */
package com.fenrenix.yoko.component.calendar.Provider;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.format.DateUtils;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.fragment.SingleMonthInnerFramgment;
import com.fenrenix.yoko.tools.CalendarTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class MonthInnerFragmentAdapter extends FragmentStatePagerAdapter {

	/**
	 * One event list per day, indexed by page position 0 to 6. While it is null, new pages start
	 * without items.
	 */
	private ArrayList<Event>[] mWeekDatas;

	private int Year, Month, week = 0;
	/**
	 * Cleared by setWeekDatas and set by the first notifyDataSetChanged after it, so repeated
	 * notices for the same data do not rebuild the pages again.
	 */
	private boolean isFresh = false;
	/**
	 * Holds the latest fragment built for each position. getItem overwrites the entry for a
	 * rebuilt page, and entries are never removed.
	 */
	private HashMap<Integer, SingleMonthInnerFramgment> mFragmentMap = new HashMap<Integer, SingleMonthInnerFramgment>();

	public MonthInnerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Handed to each fragment's setItemData. It is null when the one-argument constructor was
	 * used.
	 */
	private ExecutorService mThreadPool;

	public MonthInnerFragmentAdapter(FragmentManager fm,
			ExecutorService mThreadPool) {
		super(fm);
		this.mThreadPool = mThreadPool;
	}

	public void setMonth(int Year, int Month) {
		this.Month = Month;
		this.Year = Year;
	}

	public void setWeekDatas(ArrayList<Event>[] WeekDatas, int week) {
		this.mWeekDatas = WeekDatas;
		this.week = week;
		isFresh = false;
	}

	@Override
	public void notifyDataSetChanged() {
		if (!isFresh) {
			super.notifyDataSetChanged();
			isFresh = true;
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop every page on each notify, so the visible pages are
		// rebuilt through getItem with the current week data.
		return FragmentStatePagerAdapter.POSITION_NONE;
	}

	@Override
	public Fragment getItem(final int position) {
		final SingleMonthInnerFramgment singleMonthInnerFramgment = SingleMonthInnerFramgment
				.newInstance(
						CalendarTools.getDateFromIndex(Year, Month, week,
								position, true), position);
		singleMonthInnerFramgment.setIndex(position);
		singleMonthInnerFramgment
				.setInnerFragmentListener(new SingleMonthInnerFramgment.InnerFragmentListener() {

					@Override
					public void UpdateView(int Day) {
						// Day indexes mWeekDatas, so it has to be 0 to 6 and the week data has to
						// be set, or this throws.
						singleMonthInnerFramgment.setItemData(mWeekDatas[Day],
								mThreadPool);
					}

					@Override
					public void AddQuickEvent(String Summary, Integer Type,
							int Day, int Hour) {
						// The timed overload shifts the day's start by Hour and passes true to
						// quickAdd. The day-only overload below passes the unshifted day with
						// false.
						Event event = new Event();
						event.setSummary(Summary);
						event.setType(Type);
						event.setLocalCalendarId(CalendarActivity
								.getCurrentCalendar());
						Date Begin = CalendarTools.getDayOfMonthInDate(Year,
								Month, week, Day);
						// Hour is an offset from the day's start: Hour 9 adds 9 * 3600 * 1000 =
						// 32,400,000 ms.
						CalendarPresenter.getInstance().quickAdd(
								event,
								new Date(Begin.getTime() + DateUtils.HOUR_IN_MILLIS
										* Hour), true);
					}

					@Override
					public void AddQuickEvent(String Summary, Integer Type,
							int Day) {
						Event event = new Event();
						event.setSummary(Summary);
						event.setType(Type);
						event.setLocalCalendarId(CalendarActivity
								.getCurrentCalendar());
						CalendarPresenter.getInstance().quickAdd(event,
								CalendarTools.getDayOfMonthInDate(Year, Month,
										week, Day), false);
					}
				});

		if (mWeekDatas != null) {
			singleMonthInnerFramgment.setItemData(mWeekDatas[position],
					mThreadPool);
		}
		mFragmentMap.put(position, singleMonthInnerFramgment);
		return singleMonthInnerFramgment;
	}

	public SingleMonthInnerFramgment getFragment(int position) {
		return mFragmentMap.get(position);
	}

	@Override
	public int getCount() {
		// Fixed at seven pages, one for each day of the week.
		return 7;
	}

}
