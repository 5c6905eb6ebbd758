/*
 * A form item for an event's time span, which pairs a date-time picker as its tool with an
 * NETimeView as its result. Each picker callback copies its change into this item's fields and
 * into the view, so all three agree. getResult turns the state into nine values in PROPS order:
 * begin, end, six nulls for the repeat fields, and a whole-day flag. A whole-day event is stored
 * with its end at the following midnight, so setData takes one day off when loading and getResult
 * adds it back. The item counts as active once the tool has been opened or data has been loaded.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.fenrenix.yoko.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NETimeItem extends NewEventBaseView {
    private static final String[] PROPS = {"timeBegin", "timeEnd", "repeatFreq", "repeatInterval",
            "repeatValue", "repeatDateStart", "repeatDateEnd", "repeatCount", "isWholeDayEvent"};
    private static final int spotDrawableActive = R.drawable.ic_yoko_new_event_time_active;
    private static final int spotDrawableIdle = R.drawable.ic_yoko_new_event_time_idle;
    /**
     * Starts false, so getResult treats the event as whole-day unless a picker callback or setData
     * sets it.
     */
    private boolean isTimeEnable = false;
    private boolean isEndEnable = false;
    /**
     * Cleared by openTool or setData; getActiveStatus reports its negation.
     */
    private boolean firstEntry = true;
    private int padding = getResources().getDimensionPixelSize(R.dimen.NewEvent_TimePadding);
    private long mBeginTime;
    private long mEndTime;
    private YokoTimeDatePicker mYokoTimeDatePicker;
    private NETimeView mNeTimeView;

    public NETimeItem(Context context) {
        super(context, spotDrawableIdle, spotDrawableActive);
        initView();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Every call adds this item's padding to the values it is given, so asking for 0 still
        // leaves `padding` pixels on each side.
        super.setPadding(padding + left, padding + top, padding + right, padding + bottom);
    }

    private void initView() {
        mNeTimeView = new NETimeView(getContext());
        Calendar calendar = new GregorianCalendar();
        // Rounds the current time down to the hour; for example 14:37:22 becomes 14:00:00.000, and
        // begin and end start out equal.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.mBeginTime = calendar.getTimeInMillis();
        this.mEndTime = calendar.getTimeInMillis();

        mYokoTimeDatePicker = new YokoTimeDatePicker(getContext());
        mYokoTimeDatePicker.setYokoTimeDatePickerListener(new YokoTimeDatePicker.YokoTimeDatePickerListener() {
            @Override
            public void onBeginDateChange(long time) {
                mBeginTime = time;
                mNeTimeView.setBeginTime(time);
            }

            @Override
            public void onEndDateChange(long time) {
                mEndTime = time;
                mNeTimeView.setEndTime(time);
            }

            @Override
            public void onIsEndTimeEnableChange(boolean isEnable) {
                isEndEnable = isEnable;
                mNeTimeView.setIsEndEnable(isEnable);
            }

            @Override
            public void onIsWholedayChange(boolean isWholeday) {
                isTimeEnable = !isWholeday;
                mNeTimeView.setIsTimeEnable(!isWholeday);
            }
        });

        // Seeds the view and the picker with the same start values, so both show the same times
        // before any callback fires.
        mNeTimeView.setBeginTime(mBeginTime);
        mNeTimeView.setEndTime(mEndTime);
        mYokoTimeDatePicker.setBeginTime(mBeginTime);
        mYokoTimeDatePicker.setEndTime(mEndTime);
        mYokoTimeDatePicker.resetBeginEnd();

        //初始化结束，使设计一致
        initViewComplete();
        //设置背景色
        setContentBg();
    }

    @Override
    public boolean getActiveStatus() {
        return !firstEntry;
    }

    @Override
    public View getResultView() {
        return mNeTimeView;
    }

    @Override
    public View getToolView() {
        return mYokoTimeDatePicker;
    }

    @Override
    public void openTool() {
        this.firstEntry = false;
    }

    @Override
    public void setData(Object[] datas) {
        firstEntry = false;
        // Indices follow PROPS: 0 is the begin Date, 1 is the end Date and 8 is the whole-day
        // Boolean.
        boolean isWholedayEvent = (boolean) datas[8];
        //当读取数据时需要将全天时间事件的结束时间减去一天，并设置独有字段
        long beginTime = ((Date) datas[0]).getTime();
        long endTime = ((Date) datas[1]).getTime();
        if (isWholedayEvent) {
            // A one-day whole-day event stored as day D 00:00 to day D+1 00:00 loads with its end
            // on day D, which is undone by the add in getResult.
            endTime -= DateUtils.DAY_IN_MILLIS;
        }
        mYokoTimeDatePicker.setBeginTime(beginTime);
        mYokoTimeDatePicker.setEndTime(endTime);
        mYokoTimeDatePicker.setIsWholedayEvent(isWholedayEvent);
        mYokoTimeDatePicker.resetBeginEnd();

        // Both flags are read back from the picker after resetBeginEnd, not from datas, so the
        // item and the view follow whatever state the picker settles on.
        isEndEnable = mYokoTimeDatePicker.isEndEnable();
        mNeTimeView.setIsEndEnable(isEndEnable);
        isTimeEnable = !mYokoTimeDatePicker.isWholedayEvent();
        mNeTimeView.setIsTimeEnable(!mYokoTimeDatePicker.isWholedayEvent());
        this.mBeginTime = beginTime;
        mNeTimeView.setBeginTime(beginTime);
        this.mEndTime = endTime;
        mNeTimeView.setEndTime(endTime);

        invalidate();
    }

    @Override
    public String[] getPropName() {
        return PROPS;
    }

    @Override
    public Object[] getResult() {
        GregorianCalendar dateBegin = new GregorianCalendar();
        dateBegin.setTimeInMillis(mBeginTime);
        GregorianCalendar dateEnd = new GregorianCalendar();
        // When the end is disabled the end equals the begin, so the event has no length before any
        // whole-day widening.
        if (isEndEnable) {
            dateEnd.setTimeInMillis(mEndTime);
        } else {
            dateEnd.setTimeInMillis(mBeginTime);
        }
        // For a whole-day event, only hour and minute are cleared. A begin at 09:30 with the end
        // disabled becomes 00:00 of that day to 00:00 of the next day.
        if (!isTimeEnable) {
            dateBegin.set(Calendar.HOUR_OF_DAY, 0);
            dateBegin.set(Calendar.MINUTE, 0);

            dateEnd.add(Calendar.DATE, 1);
            dateEnd.set(Calendar.HOUR_OF_DAY, 0);
            dateEnd.set(Calendar.MINUTE, 0);

        }

        // The six nulls cover repeatFreq through repeatCount; the last slot is the whole-day flag.
        return new Object[]{dateBegin.getTime(), dateEnd.getTime(), null, null, null, null, null, null, !isTimeEnable};
    }


}
