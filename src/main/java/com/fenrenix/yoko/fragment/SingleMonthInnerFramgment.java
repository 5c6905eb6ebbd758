/*
 * Shows one day's events as a list mixed with hour rows, with a quick-add panel for new events.
 * setItemData stores the events and submits sortEvents to an executor. sortEvents builds the row
 * order and posts it to mHandler, which passes the event list, row order and day to
 * MonthInnerListView. A long press on an hour fills the quick-add time. Saved quick-add text goes
 * to the InnerFragmentListener with this fragment's Day, as does refreshEvent, so the listener
 * must be set first. mHandler uses monthInnerListView, which exists only once onCreateView has
 * run.
 */
package com.fenrenix.yoko.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.component.calendar.Interface.IUpdatable;
import com.fenrenix.yoko.component.calendar.view.MonthInnerListView;
import com.fenrenix.yoko.component.calendar.view.QuickAddView;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.EventTool;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class SingleMonthInnerFramgment extends Fragment implements IUpdatable, View.OnClickListener {
    private int Day;
    private Date mBeginDate;
    private Date mEndDate;
    private int index;
    private Future mFuture;
    private ArrayList<Event> mEventList;
    // Counts the lists set; a sort's result is shown only while its list is still the last one set.
    private int mSortCount;
    private QuickAddView quickAddView;
    private MonthInnerListView monthInnerListView;
    private InnerFragmentListener mInnerFragmentListener;
    private View mFocusHolder;
    private final int DATA_OK = 1;
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public MonthInnerListView getMonthInnerListView() {
        return monthInnerListView;
    }

    public void setInnerFragmentListener(InnerFragmentListener mInnerFragmentListener) {
        this.mInnerFragmentListener = mInnerFragmentListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public static SingleMonthInnerFramgment newInstance(Date beginDate, int Day) {
        SingleMonthInnerFramgment singleMonthInnerFramgment = new SingleMonthInnerFramgment();
        singleMonthInnerFramgment.Day = Day;
        singleMonthInnerFramgment.mBeginDate = beginDate;
        // The day's window runs from beginDate to beginDate plus 24 hours; sortEvents sorts timed
        // events by whether they lie inside it or cross either end.
        singleMonthInnerFramgment.mEndDate = new Date(beginDate.getTime() + DateUtils.DAY_IN_MILLIS);
        return singleMonthInnerFramgment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_inner_single_month, container, false);
        quickAddView = (QuickAddView) view.findViewById(R.id.quickAddView);
        monthInnerListView = quickAddView.getMonthInnerListView();
        mFocusHolder = view.findViewById(R.id.fragment_month_inner_focusHolder);
        quickAddView.setmFocusChangedListener(new QuickAddView.FocusChangedListener() {
            @Override
            public void gainFocus() {
                SingleMonthInnerFramgment.this.monthInnerListView.setIsOutsideEditHasFocus(true);
                SingleMonthInnerFramgment.this.monthInnerListView.restore();
            }

            @Override
            public void releaseFocus() {
                SingleMonthInnerFramgment.this.monthInnerListView.setIsOutsideEditHasFocus(false);
            }

            @Override
            public void saveEvent(String item, Object tag, View currentView) {
                // Empty text is ignored. The event type is the tag of the current type view, or
                // the default type when that view is null. A non-null tag selects the overload
                // that also passes it as the hour.
                if (!item.isEmpty()) {
                    if (tag == null)
                        SingleMonthInnerFramgment.this.mInnerFragmentListener.AddQuickEvent(item, currentView == null ? EventTool.DefaultTypeLong.intValue() : (Integer) currentView.getTag(), Day);
                    else {
                        SingleMonthInnerFramgment.this.mInnerFragmentListener.AddQuickEvent(item, currentView == null ? EventTool.DefaultTypeLong.intValue() : (Integer) currentView.getTag(), Day, (Integer) tag);
                    }
                }
            }
        });

        monthInnerListView.setListener(new MonthInnerListView.MonthInnerListViewListener() {
            @Override
            public void setLongClickHour(int hour) {
                String displayText = OtherTools.getTwoDigString(hour);
                monthInnerListView.setIsOutsideEditHasFocus(true);
                quickAddView.setTagForTimeTv(hour);
                quickAddView.setTime(displayText + ":00");
                quickAddView.startAnimation();
            }

            @Override
            public void manageFocus() {
                if (quickAddView.isOpen()) {
                    quickAddView.startAnimation();
                }
            }
        });
        // Gives focus to the holder view, so the quick-add edit text does not start out focused.
        mFocusHolder.requestFocus();
        return view;
    }

    public void setQuickAddType(Integer quickAddType) {

    }

    /**
     * Null events leave everything unchanged. With a null executor, the list is stored but never
     * sorted, so the view is not refreshed. Cancelling the previous future drops an earlier sort
     * that has not started yet; one already running is dropped when it delivers.
     */
    public void setItemData(final ArrayList<Event> events, ExecutorService mExecutor) {
        if (events != null) {
            mEventList = events;
            // The count advances even with a null executor, so a sort already submitted for an
            // older list is discarded when it delivers.
            final int sortCount = ++mSortCount;
            if (mExecutor != null) {
                if(mFuture!=null)
                    mFuture.cancel(true);
                mFuture = mExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        sortEvents(events, sortCount);
                    }
                });
            }
        }
    }

    /**
     * Builds the row order for the list view: a negative entry -1-j stands for events[j], and a
     * non-negative entry is an hour row from 0 to 23. Runs on the executor thread, reads only the
     * events and the window dates, and passes the result to mHandler tagged with sortCount.
     */
    private void sortEvents(ArrayList<Event> events, int sortCount) {
        ArrayList<Integer> integerArrayList = new ArrayList<>();
        int j = 0, ListCount = events.size();
        // The first pass puts whole-day events first, in input order. Timed events that cross
        // either end of the window come next, in reverse input order, then timed events inside the
        // window, in input order. Example: input T1, W1, C1, C2 yields W1, C2, C1, T1.
        while (j < ListCount) {
            Event e = events.get(j);
            int addIndex = 0;
            for (int i = 0; i < integerArrayList.size(); i++) {
                addIndex = i + 1;
                int index = integerArrayList.get(i);
                if (index < 0) {
                    Event event = events.get(-1 - index);
                    if (e.getIsWholeDayEvent()) {
                        if (!event.getIsWholeDayEvent()) {
                            addIndex--;
                            break;
                        }
                    } else {
                        if (!event.getIsWholeDayEvent() && (e.getTimeEnd().getTime() > mEndDate.getTime() || e.getTimeBegin().getTime() < mBeginDate.getTime())) {
                            addIndex--;
                            break;
                        }
                    }
                }
            }
            integerArrayList.add(addIndex, -(j++) - 1);
        }

        //loop through at the event list and find events that is not wholeday and apart of it belong to this day
        //when find one event 1, find an 0-23:59 or any events that is conflict with event 1
        //skip an hour which is occupied by event 1, or belong to this day
        GregorianCalendar beginCalendar = new GregorianCalendar(), endCalendar = new GregorianCalendar();
        int beginHour = 0;
        // The second pass adds hour rows only around timed events inside the window; beginHour is
        // the first hour not yet covered by a row or an event. Inserting at i and then advancing i
        // keeps i on the same event entry.
        for (int i = 0; i < integerArrayList.size(); i++) {
            int index = integerArrayList.get(i);
            if (index < 0) {
                Event event = events.get(-1 - index);
                if (!event.getIsWholeDayEvent() && (event.getTimeEnd().getTime() <= mEndDate.getTime() && event.getTimeBegin().getTime() >= mBeginDate.getTime())) {
                    endCalendar.setTime(event.getTimeEnd());
                    beginCalendar.setTime(event.getTimeBegin());
                    // An end at the window's end (midnight) is hour 24, not hour 0 of the next day.
                    int endHour = event.getTimeEnd().getTime() == mEndDate.getTime() ? 24 : endCalendar.get(Calendar.HOUR_OF_DAY);

                    if (beginCalendar.get(Calendar.HOUR_OF_DAY) >= beginHour) {
                        for (int hour = beginHour; hour < beginCalendar.get(Calendar.HOUR_OF_DAY); hour++) {
                            integerArrayList.add(i, hour);
                            i++;
                        }
                        // An event starting mid-hour keeps that hour as its own row, while one
                        // starting on the hour takes the hour's place. Example: with beginHour 0,
                        // an event from 09:30 to 11:00 gets rows 0 to 9 before it.
                        if (beginCalendar.get(Calendar.MINUTE) > 0) {
                            integerArrayList.add(i, beginCalendar.get(Calendar.HOUR_OF_DAY));
                            i++;
                        }
                    }
                    // Example: an event from 09:30 to 11:00 sets beginHour to 11, because it ends
                    // on the hour. One from 11:15 to 12:45 sets 13. A zero-length event at 14:00
                    // sets 15, so hour 14 gets no row. An end earlier than beginHour leaves it
                    // unchanged.
                    if (endHour >= beginHour)
                        if (beginCalendar.getTimeInMillis() == endCalendar.getTimeInMillis()) {
                            beginHour = endHour + 1;
                        } else if (endCalendar.get(Calendar.MINUTE) == 0) {
                            beginHour = endHour;
                        } else
                            beginHour = endHour + 1;
                }
            }
        }
        // fill in the remaining hours of the day
        if (beginHour < 24) {
            // An event ending exactly at the window's end leaves beginHour at 24, so no rows are
            // appended.
            for (int hour = beginHour; hour < 24; hour++) {
                integerArrayList.add(hour);
            }
        }
        Message message = Message.obtain();
        message.what = DATA_OK;
        message.obj = integerArrayList;
        message.arg1 = sortCount;
        mHandler.sendMessage(message);
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so the view
     * is updated there rather than on the executor thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Applied only while arg1 still equals mSortCount, meaning no newer list has been set
            // since this sort began. mEventList is then the list that was sorted, so the entry
            // -1-j indexes it correctly.
            if (msg.what == DATA_OK && msg.arg1 == mSortCount) {
                ArrayList<Integer> itemMap = (ArrayList<Integer>) msg.obj;
                monthInnerListView.setmEventList(mEventList);
                monthInnerListView.setmItemMap(itemMap);
                monthInnerListView.setCurrentDate(mBeginDate);
                monthInnerListView.invalidate();
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void addEvent(Event event) {

    }

    @Override
    public void deleteEvent(Event event) {

    }

    @Override
    public void updateEvent(Event event) {

    }

    @Override
    public void refreshEvent() {
        mInnerFragmentListener.UpdateView(Day);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    /**
     * Implemented by the host to store quick-add events and reload a day; Hour is passed only when
     * the quick-add time view supplies a tag.
     */
    public interface InnerFragmentListener {
        public abstract void AddQuickEvent(String quickInput, Integer EventType, int Day, int Hour);

        void AddQuickEvent(String quickInput, Integer EventType, int Day);

        public abstract void UpdateView(int Day);
    }

    public EditText getmQuickInput() {
        return quickAddView.getEventEt();
    }


    public TextView getQuickSaveButton() {
        return quickAddView.getSaveTv();
    }

    public void showEventType() {
        quickAddView.requestFocusOfEditText();
    }

    public void hideEventType() {
        quickAddView.releaseFocus();
    }

    public QuickAddView getQuickAddView() {
        return quickAddView;
    }
}
