/*
 * Shows months in an outer pager, with a day pager and a week view that open under a chosen week
 * row of the current month. A month page change moves the inner adapter to that month and shows or
 * hides the label that jumps back to today's month. The openPage, closePage and notifyUpdate
 * overrides copy the open week's dates into the week view and the inner adapter. Event add, delete
 * and update go to every built month page, then adjust alarms and may scroll to the event's month.
 * The isWeekMode flag and one cached thread pool, handed to the inner adapter and day pages, are
 * shared across these paths.
 */
package com.fenrenix.yoko.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.component.calendar.Interface.IUpdatable;
import com.fenrenix.yoko.component.calendar.Provider.MonthInnerFragmentAdapter;
import com.fenrenix.yoko.component.calendar.Provider.MonthViewFragmentAdapter;
import com.fenrenix.yoko.component.calendar.other.YokoAlarmManager;
import com.fenrenix.yoko.component.calendar.view.MonthInnerListView;
import com.fenrenix.yoko.component.calendar.view.SingMonthWeekView;
import com.fenrenix.yoko.component.calendar.view.SingleMonthView;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.general.ISystemTimeChangeRegister;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.EnableViewPager;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalendarMonthFragment extends Fragment
		implements SingleMonthView.SingleMonthViewListener, IUpdatable, View.OnClickListener, ISystemTimeChangeRegister {

	/**
	 * Adapter for the inner day pager; it is assigned only in onCreateView, so it is null until
	 * then, and it is built with the shared thread pool.
	 */
	private MonthInnerFragmentAdapter mMonthInnerFragmentAdapter;
	private ViewPager mMidViewPager;

	/**
	 * Outer pager of months; each month view carries its page position as its tag, which
	 * getCurView, getPreView and getnextView look up.
	 */
	private EnableViewPager mPager;
	private SingMonthWeekView mWeekView;

	/**
	 * ThreadPool for loading every day's Events
	 */
	private ExecutorService mThreadPool = Executors.newCachedThreadPool();

	/**
	 * True when the open week shows as the week view rather than day pages; closePage resets it to
	 * false.
	 */
	private boolean isWeekMode;

	private CalendarMonthFragmentLinstener mCalendarMonthFragmentLinstener;
	private TextView tvToCurrentMonth;
	private ImageView btnSwitch;
	private ImageView btnClosePager;

	public CalendarMonthFragment() {
		// Required empty public constructor
	}

	public EnableViewPager getPager() {
		return mPager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		// Position of today's month in the outer pager; it is applied only after the inner adapter
		// exists, because selecting a page calls into that adapter.
		int index = CalendarTools.getTodayIndex();
		View wholeView = inflater.inflate(R.layout.fragment_calendar_month,
				container, false);
		ImageView btnAddEvent = (ImageView) wholeView.findViewById(R.id.btnAddEvent);
		btnAddEvent.setOnClickListener(this);
		btnClosePager = (ImageView) wholeView.findViewById(R.id.btnClosePager);
		btnClosePager.setOnClickListener(this);
		btnSwitch = (ImageView) wholeView.findViewById(R.id.btnSwitch);
		btnSwitch.setOnClickListener(this);
		tvToCurrentMonth = (TextView) wholeView.findViewById(R.id.tvToCurrentMonth);

		mPager = (EnableViewPager) wholeView.findViewById(R.id.calendar_pager);
		mPager.setAdapter(new MonthViewFragmentAdapter(getFragmentManager()));
		// Keeps up to two months built on each side, so the neighbour lookups by tag can find
		// them.
		mPager.setOffscreenPageLimit(2);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (mCalendarMonthFragmentLinstener != null) {
					mCalendarMonthFragmentLinstener.onPageSelected(position);
				}
				// The inner day pages follow the year and month of the selected outer position,
				// both derived from the position by CalendarTools.
				mMonthInnerFragmentAdapter.setMonth(CalendarTools.getYearFromIndex(position)
						, CalendarTools.getMonthFromIndex(position));

				Calendar current = Calendar.getInstance();
				int currentIndex = CalendarTools.getIndexFromDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH));
				// The jump-back label shows only when a month other than today's is selected.
				if (currentIndex != mPager.getCurrentItem()) {
					tvToCurrentMonth.setVisibility(View.VISIBLE);
				} else {
					tvToCurrentMonth.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mMidViewPager = (ViewPager) wholeView.findViewById(R.id.inside_viewpager);
		mWeekView = (SingMonthWeekView) wholeView.findViewById(R.id.inside_weekview);
		mMidViewPager.setAdapter(mMonthInnerFragmentAdapter);
		mMidViewPager.setBackgroundColor(0xff000000);
		mMidViewPager.setOffscreenPageLimit(1);
		mMidViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// On every scroll step of the day pager, restore() is called on the list of the
				// page at the given position.
				MonthInnerListView monthInnerListView = ((MonthInnerFragmentAdapter) mMidViewPager.getAdapter())
						.getFragment(position).getMonthInnerListView();
				monthInnerListView.restore();
			}

			@Override
			public void onPageSelected(int position) {
				// An open number of MONTHCLOSE means no week row is open. Otherwise the focused day
				// follows the day page.
				int num = getCurView().getOpenNumber();
				if (num != SingleMonthView.MONTHCLOSE) {
					getCurView().getWeekRowItem(num).setFocusOn(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


		// Uses the child fragment manager so the day pages belong to this fragment; the same pool
		// is later passed to each day page in notifyUpdate.
		mMonthInnerFragmentAdapter = new MonthInnerFragmentAdapter(this.getChildFragmentManager(), mThreadPool);
		if (mMidViewPager != null) {
			mMidViewPager.setAdapter(mMonthInnerFragmentAdapter);
		}

		// Set current selected year and month
		mPager.setCurrentItem(index); // This will trigger onPageSelected
		// Jumps back to today's month; the resulting page change hides the label again in
		// onPageSelected.
		tvToCurrentMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar current = Calendar.getInstance();
				int position = CalendarTools.getIndexFromDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH));
				mPager.setCurrentItem(position);
			}
		});
		return wholeView;

	}

	@Override
	public void DisablePaging(boolean isdisable) {
		// Paging is enabled exactly when the disable flag is false.
		mPager.setEnablePaging(!isdisable);
	}

	@Override
	public SingleMonthView getPreView() {
		// Neighbours are found by tag current position minus or plus one; findViewWithTag gives
		// null when that page is not built.
		return (SingleMonthView) mPager
				.findViewWithTag(mPager.getCurrentItem() - 1);
	}

	@Override
	public SingleMonthView getnextView() {
		return (SingleMonthView) mPager
				.findViewWithTag(mPager.getCurrentItem() + 1);
	}

	@Override
	public void notifyUpdate() {
		// Works only while a week row is open: the week view always gets that week's dates, and in
		// day mode the day pages are reloaded too.
		int num = getCurView().getOpenNumber();
		int index = mPager.getCurrentItem();
		if (num != SingleMonthView.MONTHCLOSE) {
			if (isWeekMode) {
				mWeekView.setmWeekEvents(CalendarTools.getYearFromIndex(index),
						CalendarTools.getMonthFromIndex(index), num,
						getCurView().getMonthDate()[num]);
			} else {
				mWeekView.setmWeekEvents(CalendarTools.getYearFromIndex(index),
						CalendarTools.getMonthFromIndex(index), num,
						getCurView().getMonthDate()[num]);
				// Day mode also hands the week to the inner adapter and reloads the shown day page
				// and its two neighbours, the pages kept built by offscreen limit 1.
				mMonthInnerFragmentAdapter.setWeekDatas(getCurView().getMonthDate()[num], num);
				// The inner page index is the day within the week and picks the column of
				// getMonthDate()[num]; for example page 3 reloads columns 2, 3 and 4.
				int page = mMidViewPager.getCurrentItem();
				SingleMonthInnerFramgment current = mMonthInnerFragmentAdapter.getFragment(page);
				// The day pages of a week opened a moment ago are not built yet; they load this week when built.
				if (current == null) return;
				current.setItemData(getCurView().getMonthDate()[num][page], mThreadPool);
				// Page 0 is the first day of the week and has no page before it.
				if (page != 0) {
					SingleMonthInnerFramgment previous = mMonthInnerFragmentAdapter.getFragment(page - 1);
					previous.setItemData(getCurView().getMonthDate()[num][page - 1], mThreadPool);
				}

				// 6 is the last day page of the week
				if (page != 6) {
					SingleMonthInnerFramgment next = mMonthInnerFragmentAdapter.getFragment(page + 1);
					next.setItemData(getCurView().getMonthDate()[num][page + 1], mThreadPool);
				}

			}


		}
	}

	/**
	 * When the singlemonthview opens, share the clicked calendar data and threadpool to mid fragment
	 */
	@Override
	public void openPage() {
		// Nothing is opened until the month view has its date grid.
		if (getCurView().getMonthDate() == null) {
			return;
		}
		int index = mPager.getCurrentItem();
		int num = getCurView().getOpenNumber();
		// Marks the coming load as a first entry before the week's events are set.
		mWeekView.setIsFirstEntry(true);
		mWeekView.setmWeekEvents(CalendarTools.getYearFromIndex(index),
				CalendarTools.getMonthFromIndex(index), num,
				getCurView().getMonthDate()[num]);
		mMonthInnerFragmentAdapter.setWeekDatas(getCurView().getMonthDate()[num], num);
		// Signals the inner pager that its week data changed, so its pages can be rebuilt for the
		// new week.
		mMonthInnerFragmentAdapter.notifyDataSetChanged();
		// The flag picks which of the two views shows the open week; the other is hidden.
		if (isWeekMode) {
			mWeekView.setVisibility(View.VISIBLE);
			mMidViewPager.setVisibility(View.GONE);
		} else {
			mMidViewPager.setVisibility(View.VISIBLE);
			mWeekView.setVisibility(View.GONE);

		}

		// The jump-back label stays hidden while a week is open; closePage shows it again when the
		// month is not today's.
		tvToCurrentMonth.setVisibility(View.GONE);
	}

	@Override
	public void closePage() {
		mWeekView.setVisibility(View.GONE);
		mMidViewPager.setVisibility(View.GONE);

		// Closing always returns to day mode and its switch icon, so the next openPage shows day
		// pages.
		isWeekMode = false;
		btnSwitch.setImageResource(R.drawable.ic_yoko_week_switch);
		Calendar current = Calendar.getInstance();
		int currentIndex = CalendarTools.getIndexFromDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH));
		if (currentIndex != mPager.getCurrentItem()) {
			tvToCurrentMonth.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void setCurrentInnerPage(int page, boolean isShowAnim) {
		mMidViewPager.setCurrentItem(page, isShowAnim);
	}

	@Override
	public boolean isWeekMode() {
		return isWeekMode;
	}

	public SingleMonthView getCurView() {
		// The current month view is the one tagged with the current position; it is null while
		// that page is not built.
		return (SingleMonthView) mPager.findViewWithTag(mPager.getCurrentItem());
	}

	public void displaySelectedTime(int year, int month) {
		// month counts from zero as Calendar.MONTH does, matching the values passed to
		// getIndexFromDate elsewhere here.
		int index = CalendarTools.getIndexFromDate(year, month);
		mPager.setCurrentItem(index);
	}

	public void setCalendarMonthFragmentLinstener(CalendarMonthFragmentLinstener mCalendarMonthFragmentLinstener) {
		this.mCalendarMonthFragmentLinstener = mCalendarMonthFragmentLinstener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAddEvent: {
				SingleMonthView singleMonthView = getCurView();
				// A new event needs an open week, because its date comes from the open week row
				// and the shown day page.
				if (singleMonthView.getOpenNumber() == SingleMonthView.MONTHCLOSE) {
					// When singleMonthView is closed, do nothing
				} else {
					int week = singleMonthView.getOpenNumber();
					// The inner page index is used as the day within the open week.
					int day = mMidViewPager.getCurrentItem();
					int year = singleMonthView.getYear();
					int month = singleMonthView.getMonth();
					((CalendarActivity) getContext()).openNewEvent(CalendarTools.getDateFromIndex(year, month, week, day, true).getTime());
				}
			}
			break;
			case R.id.btnClosePager:
				// Asks the current month view to close its open week row.
				getCurView().CloseMidPager();
				break;
			case R.id.btnSwitch:
				// Swaps which view shows the open week, updates the switch icon, and tells the
				// month view the new mode before the flag changes.
				if (isWeekMode) {
					// week mode -> day mode
					btnSwitch.setImageResource(R.drawable.ic_yoko_week_switch);
					mMidViewPager.setVisibility(View.VISIBLE);
					mWeekView.setVisibility(View.GONE);
					getCurView().setWeekMode(false);
					isWeekMode = false;
				} else {
					// day mode -> week mode
					mWeekView.setVisibility(View.VISIBLE);
					mMidViewPager.setVisibility(View.GONE);
					getCurView().setWeekMode(true);
					btnSwitch.setImageResource(R.drawable.ic_yoko_day_switch);
					isWeekMode = true;
				}
				getCurView().setWeekMode(isWeekMode);
				break;
			default:
				break;
		}
	}

	@Override
	public void addEvent(Event event) {
		Toast.makeText(getContext(), "事件添加成功", Toast.LENGTH_SHORT).show();
		// Every built month page in the outer pager gets the event, not only the current one.
		for (int i = 0; i < mPager.getChildCount(); i++) {
			SingleMonthView singleMonthView = (SingleMonthView) mPager.getChildAt(i);
			singleMonthView.addEvent(event);
		}
		// After the views are updated the pager may move to the event's month, then an alarm is
		// added for new Event(event).
		scrollToEventMonth(event);
		YokoAlarmManager.newInstance(getContext()).addEventAlarm(new Event(event));
	}

	@Override
	public void deleteEvent(Event event) {
		Toast.makeText(getContext(), "事件删除成功", Toast.LENGTH_SHORT).show();
		for (int i = 0; i < mPager.getChildCount(); i++) {
			SingleMonthView singleMonthView = (SingleMonthView) mPager.getChildAt(i);
			singleMonthView.deleteEvent(event);
		}
		// Deletion removes the event's alarm and does not scroll.
		YokoAlarmManager.newInstance(getContext()).deleteAlarm(event);
	}

	@Override
	public void updateEvent(Event event) {
		Toast.makeText(getContext(), "事件修改成功", Toast.LENGTH_SHORT).show();
		for (int i = 0; i < mPager.getChildCount(); i++) {
			SingleMonthView singleMonthView = (SingleMonthView) mPager.getChildAt(i);
			singleMonthView.updateEvent(event);
		}
		scrollToEventMonth(event);
	}

	@Override
	public void refreshEvent() {
		// Asks each built month page to reload its events.
		for (int i = 0; i < mPager.getChildCount(); i++) {
			SingleMonthView singleMonthView = (SingleMonthView) mPager.getChildAt(i);
			singleMonthView.refreshEvent();
		}
	}

	@Override
	public void onSystemTimeChanged() {
		// Do nothing
	}

	/**
	 * Exposes the pool that is shared with the inner adapter and the day pages.
	 */
	public ExecutorService getmThreadPool() {
		return mThreadPool;
	}

	public SingleMonthInnerFramgment getCurrentSingleMonthInnerFragment(){
		// The shown day page; getFragment can give null for a page not yet built, as notifyUpdate
		// checks.
		int page = mMidViewPager.getCurrentItem();
		return mMonthInnerFragmentAdapter.getFragment(page);
	}

	public void switchDayWeek(){
		// Goes through the switch button so the change runs the same onClick path.
		btnSwitch.performClick();
	}

	public void pullBack(){
		// Closes only when a week row is open, using the close button's onClick path.
		if(getCurView().getOpenNumber() != SingleMonthView.MONTHCLOSE){
			btnClosePager.performClick();
		}
	}

	/**
	 * Switch to event location on Calendar
	 */
	private void scrollToEventMonth(Event event) {
		// Never scrolls in week mode. With no week open it jumps to the event's month. With a week
		// open it compares the day: if that differs, it closes the week and jumps.
		if (event != null) {
			if (!isWeekMode) {
				// A null current view counts as having no open week.
				SingleMonthView singleMonthView = (SingleMonthView) mPager.findViewWithTag(mPager.getCurrentItem());
				Calendar eventStart = Calendar.getInstance();
				eventStart.setTime(event.getTimeBegin());
				if (singleMonthView == null || singleMonthView.getOpenNumber() == SingleMonthView.MONTHCLOSE) {
					// compare months
					displaySelectedTime(eventStart.get(Calendar.YEAR), eventStart.get(Calendar.MONTH));
				} else {
					// compare days.
					Calendar openDayCalendar = Calendar.getInstance();
					openDayCalendar.setTime(singleMonthView.getOpenDay());
					// Days match only when both day of year and year match; the same date one year
					// apart counts as a different day.
					if (openDayCalendar.get(Calendar.DAY_OF_YEAR) != eventStart.get(Calendar.DAY_OF_YEAR)
							|| openDayCalendar.get(Calendar.YEAR) != eventStart.get(Calendar.YEAR)) {
						if (singleMonthView.getOpenNumber() != SingleMonthView.MONTHCLOSE) {
							singleMonthView.CloseMidPager();
						}
						displaySelectedTime(eventStart.get(Calendar.YEAR), eventStart.get(Calendar.MONTH));
					}
				}
			}
		}
	}

	/**
	 * Lets the host learn the selected outer page position; it is called before the inner adapter
	 * and the label are updated.
	 */
	public interface CalendarMonthFragmentLinstener {
		public void onPageSelected(int position);
	}

}
