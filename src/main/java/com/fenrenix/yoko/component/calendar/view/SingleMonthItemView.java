package com.fenrenix.yoko.component.calendar.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenrenix.yoko.component.calendar.Interface.IUpdatable;
import com.fenrenix.yoko.database.module.Event;

import java.util.ArrayList;

/**
 * A day cell in a month view that holds that day's events. refreshEvent picks its draw mode from
 * whether it has any.
 */
public class SingleMonthItemView extends LinearLayout implements IUpdatable {

    private static final int CANVAS_CLEAN = 0;
    private static final int CANVAS_DRAW_EVENT = 1;
    private static final int CANVAS_TEST = 2;


    public static final int MAX_EVENT_NUM = 5;

    private Paint mBlockPaint;
    private Paint mBGPaint;
    private Paint mTextPaint;
    private Paint mPointPaint;
    private Paint mMoreEventPaint;
    private Paint mDayPaint;

    private Paint mTestPaint = new Paint();

    /**
     * Stays in the test mode until refreshEvent picks clean or draw-event.
     */
    private int mDrawFlag = CANVAS_TEST;

    /**
     * When set on a canvas, this adds anti-aliasing and bitmap filtering without clearing any
     * flags.
     */
    PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private ArrayList<Event> mEvent = new ArrayList<Event>();
    private int Offset;
    private int Day;
    private int SidePadding;
    private boolean Today;
    private boolean isThisMonth;

    public SingleMonthItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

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
        if (mEvent != null) {
            mDrawFlag = (mEvent.size() == 0) ? CANVAS_CLEAN : CANVAS_DRAW_EVENT;
            invalidate();
        }


    }

    public void setOffset(int offset) {
        Offset = offset;
    }

    /**
     * Copies the entries into the cell's own list, so later changes to the caller's list do not
     * show here. A null list throws. This does not redraw; call refreshEvent afterwards.
     */
    public void setEvent(ArrayList<Event> Events) {
        mEvent.clear();
        mEvent.addAll(Events);
    }

    /**
     * Returns the live list, so changes made through it affect the cell.
     */
    public ArrayList<Event> getEvent() {
        return mEvent;
    }

    public int getOffset() {
        return Offset;
    }


    public void setDate(int day) {
        Day = day;
    }

    public boolean isToday() {
        return Today;
    }

    /**
     * index becomes the cell's offset.
     */
    public SingleMonthItemView(Context context, int index) {
        this(context);
        setOffset(index);
    }

    public SingleMonthItemView(Context context) {
        this(context, null);
    }

    public SingleMonthItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
