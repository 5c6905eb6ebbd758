/*
 * Builds the rows of one day's list: the events, plus hour rows for the hours of the day that no
 * event covers. setEventList starts a DateUpdateTask, which sorts the events and interleaves hour
 * entries off the UI thread. Its onPostExecute swaps in the events and the entry map together and
 * notifies the list. getView then turns each entry into a MonthInnerListItemView, sized as an
 * event row or an hour row. The rows of the last finished task stay on screen until a newer task
 * delivers.
 */
package com.fenrenix.yoko.component.calendar.Provider;

import android.os.AsyncTask;
import android.support.v4.widget.Space;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.component.calendar.view.MonthInnerListItemView;
import com.fenrenix.yoko.database.module.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MonthInnerListAdapter extends BaseAdapter {
	private static final String DEBUG_TAG = "MonthInnerListAdapter";
	private ArrayList<Event> mEventList;

	/**
	 * The day's window: mEndDate is exactly one day after mBeginDate. An event that ends after it
	 * or begins before mBeginDate counts as reaching outside the day.
	 */
	private Date mBeginDate, mEndDate;

	private DateUpdateTask mDateUpdateTask;

	public int TouchPosition;

	// Negative entries point to mEventList as (-entry - 1), others are hours of the day
	private ArrayList<Integer> mItemMap = new ArrayList<Integer>();

	public MonthInnerListAdapter(Date BeginDate) {
		this.mBeginDate = BeginDate;
		this.mEndDate = new Date(BeginDate.getTime() + DateUtils.DAY_IN_MILLIS);
	}

	/**
	 * -1 means no row is open; any other value is a row position.
	 */
	int openNum = -1;

	public int getOpenNum() {
		return openNum;
	}

	public void setOpenNum(int openNum) {
		this.openNum = openNum;
	}

	/**
	 * Cancelling through AsyncTask and the flag makes the old task stop its loops early and keeps
	 * its rows from being delivered. The new list is shown only with its own rows.
	 */
	public void setEventList(ArrayList<Event> eventList) {
		if (mDateUpdateTask != null) {
			mDateUpdateTask.cancel(true);
			mDateUpdateTask.setIsCancelled(true);
		}
		mDateUpdateTask = new DateUpdateTask();
		mDateUpdateTask.execute(eventList);
	}

	@Override
	public int getCount() {
		// This stays zero until the first task finishes, because mItemMap starts out empty.
		return mItemMap.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are reused, so each branch sets the event again. Hour rows get null, so a
			// recycled view does not keep an earlier event.
			convertView = new MonthInnerListItemView(parent.getContext());
		}
		int hour = mItemMap.get(position);
		// Entry -1 stands for event 0, and entry -3 for event 2.
		if (hour < 0) {
			AbsListView.LayoutParams EventParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, parent.getContext()
							.getResources()
							.getDimensionPixelSize(
									R.dimen.Day_Event_List_Of_Event_Height));
			((MonthInnerListItemView) convertView).setCurrentDayEvent(mEventList
					.get(-hour - 1));
			((MonthInnerListItemView) convertView).setCurrentDate(mBeginDate);
			convertView.setLayoutParams(EventParams);
		} else {
			((MonthInnerListItemView) convertView).setCurrentDayEvent(null);
			((MonthInnerListItemView) convertView).setHour(hour);
			AbsListView.LayoutParams HourParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					parent.getContext()
							.getResources()
							.getDimensionPixelSize(
									R.dimen.Day_Event_List_Of_NoEvent_Height));
			convertView.setLayoutParams(HourParams);
		}
		return convertView;
	}

	private void handleConvertView(int position, ViewHolder viewHolder,
			View parent) {
		int hour = mItemMap.get(position);
		viewHolder.remark.setVisibility(View.GONE);
		viewHolder.buttonGroup.setVisibility(View.GONE);
		if (hour < 0) {
			LinearLayout.LayoutParams EventParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, parent.getContext()
							.getResources()
							.getDimensionPixelSize(
									R.dimen.Day_Event_List_Of_Event_Height));
			Event event = mEventList.get(-hour - 1);
			viewHolder.monthInnerListItemView.setCurrentDayEvent(event);
			viewHolder.monthInnerListItemView.setCurrentDate(mBeginDate);
			viewHolder.monthInnerListItemView.setLayoutParams(EventParams);
			if (event.getDescription() != null
					&& !"".equals(event.getDescription())) {
				viewHolder.remark.setText("备注：" + event.getDescription());
			}

		} else {
			LinearLayout.LayoutParams HourParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					parent.getContext()
							.getResources()
							.getDimensionPixelSize(
									R.dimen.Day_Event_List_Of_NoEvent_Height));
			viewHolder.monthInnerListItemView.setHour(hour);
			viewHolder.monthInnerListItemView.setLayoutParams(HourParams);
			viewHolder.monthInnerListItemView.setCurrentDayEvent(null);
		}
		if (hour < 0) {
			final Event event = mEventList.get(-hour - 1);
			if (openNum != -1 && position == openNum) {
				if (event.getDescription() != null
						&& !event.getDescription().isEmpty()) {
					viewHolder.remark.setVisibility(View.VISIBLE);
				}
				viewHolder.buttonGroup.setVisibility(View.VISIBLE);
				if (event.getIsWholeDayEvent()) {
					viewHolder.nextDay.setVisibility(View.VISIBLE);
					viewHolder.space.setVisibility(View.VISIBLE);
				} else {
					viewHolder.nextDay.setVisibility(View.GONE);
					viewHolder.space.setVisibility(View.GONE);
				}
				setOnListener(viewHolder, parent, event);
			}
		}
	}

	private void setOnListener(ViewHolder viewHolder, final View parent, final Event event) {
		viewHolder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CalendarActivity)parent.getContext()).openNewEvent(event);
			}
		});
		viewHolder.nextDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(event.getIsWholeDayEvent()){
					CalendarPresenter.getInstance().moveToTomorrow(event);
				}
			}
		});
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarPresenter.getInstance().deleteEvent(event);
			}
		});
		viewHolder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CalendarActivity)parent.getContext()).openNewEvent(event);
			}
		});
	}

	private final class ViewHolder {
		MonthInnerListItemView monthInnerListItemView;
		View buttonGroup;
		TextView remark;
		Button check;
		Button nextDay;
		Space space;
		Button edit;
		Button delete;
	}

	/**
	 * Takes one event list and returns the entry map. It publishes no progress.
	 */
	class DateUpdateTask extends AsyncTask<ArrayList<Event>, Object, ArrayList<Integer>> {
		private boolean isCancelled = false;
		// The list the rows are built for
		private ArrayList<Event> mEvents;
		
		public void setIsCancelled(boolean isCancelled){
			this.isCancelled = isCancelled;
		}

		@Override
		protected ArrayList<Integer> doInBackground(ArrayList<Event>... Data) {
			// The first pass inserts each event before the first entry it must precede, or appends
			// it. A whole-day event goes before the first timed event. A timed event reaching
			// outside the day goes before the first timed entry. A timed event inside the day is
			// appended. Example: input A (timed, inside), B (whole-day), C (timed, outside) gives
			// [-1], then [-2,-1], then [-2,-3,-1], which is B, C, A. Events reaching outside the
			// day therefore end up in reverse input order.
			ArrayList<Integer> itemMap = new ArrayList<Integer>();
			mEvents = Data[0];
			for (int i = 0; i < Data[0].size(); i++) {
				// The flag set by setEventList is checked on every step. Returning null ends the
				// task early.
				if(isCancelled){
					return null;
				}
				Event event = Data[0].get(i);
				// If the scan never breaks, index ends at the map's size, so the event is
				// appended. For an empty map it stays 0.
				int index = 0;
				for (int j = 0; j < itemMap.size(); j++) {
					index = j + 1;
					int num = itemMap.get(j);
					if (num < 0) {
						Event second = Data[0].get(-1 - num);
						if (event.getIsWholeDayEvent()) {
							if (!second.getIsWholeDayEvent()) {
								index = index - 1;
								break;
							}
						} else {
							if (!second.getIsWholeDayEvent()
									&& (event.getTimeEnd().getTime() > mEndDate
											.getTime() || event.getTimeBegin()
											.getTime() < mBeginDate.getTime())) {
								index = index - 1;
								break;
							}
						}
					}
				}
				itemMap.add(index, -i - 1);
			}
			GregorianCalendar Begin, End;
			End = new GregorianCalendar();
			Begin = new GregorianCalendar();
			// LastTime is the first hour not yet covered by an hour row or an earlier in-day
			// event. i is moved past each inserted hour, so it still points at the same event
			// afterwards.
			int LastTime = 0;
			for (int i = 0; i < itemMap.size(); i++) {
				if(isCancelled){
					return null;
				}
				int hour = itemMap.get(i);
				if (hour < 0) {
					Event event = Data[0].get(-1 - hour);
					// Only timed events inside the window add hours; the others, already placed
					// first, are passed over.
					if (!event.getIsWholeDayEvent()
							&& event.getTimeEnd().getTime() <= mEndDate
									.getTime()
							&& event.getTimeBegin().getTime() >= mBeginDate
									.getTime()) {
						End.setTime(event.getTimeEnd());
						Begin.setTime(event.getTimeBegin());
						int BeginHour = Begin.get(Calendar.HOUR_OF_DAY);
						int BeginMinute = Begin.get(Calendar.MINUTE);
						// An end at midnight, the day's end, is hour 24
						int EndHour = event.getTimeEnd().getTime() == mEndDate.getTime() ? 24 : End.get(Calendar.HOUR_OF_DAY);
						int EndMinute = End.get(Calendar.MINUTE);
						// Example: LastTime 0 and an event 9:30–11:00 add hours 0 to 8, then 9
						// because it starts at minute 30, and set LastTime to 11. A next event
						// 10:00–12:15 starts before 11 and adds no hours, and its end sets
						// LastTime to 13. An event that begins before LastTime adds nothing.
						if (BeginHour >= LastTime) {
							for (int k = LastTime; k < BeginHour; k++) {
								itemMap.add(i, k);
								i++;
							}
							if (BeginMinute > 0) {
								itemMap.add(i, BeginHour);
								i++;
							}
						}
						if (EndHour > LastTime) {
							// A partly used end hour counts as covered: 17:45 gives 18, while
							// 17:00 gives 17.
							if (EndMinute == 0) {
								LastTime = EndHour;
							} else {
								LastTime = EndHour + 1;
							}
						}
					}
				}
			}
			if (LastTime < 24) {
				if(isCancelled){
					return null;
				}
				// The uncovered evening hours go after everything else. A day with no in-day
				// events gets hours 0 to 23 after its events.
				for (int i = LastTime; i < 24; i++) {
					itemMap.add(i);
				}
			}
			return itemMap;
		}

		@Override
		protected void onPostExecute(ArrayList<Integer> result) {
			// The events and the map are swapped together on the UI thread, so every negative
			// entry indexes the list it was built from.
			mEventList = mEvents;
			mItemMap = result;
			MonthInnerListAdapter.this.notifyDataSetChanged();
		}
	}

}
