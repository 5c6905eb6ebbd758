/*
 * Intercepts touches while the activity's month-year selector or calendar selection view is open,
 * closing that panel through the calendar manager instead of passing the event to children. It
 * assumes its context is a CalendarActivity and casts it on every event.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.fenrenix.yoko.activity.CalendarActivity;

/**
 * 父适配层
 */
public class FrameLayoutOfCalendarMonth extends FrameLayout {
    public FrameLayoutOfCalendarMonth(Context context) {
        this(context,null);
    }

    public FrameLayoutOfCalendarMonth(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FrameLayoutOfCalendarMonth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 有选择器打开时，触摸只用于关闭选择器
        boolean handled = true;
        // The month-year selector is checked first. Every event that arrives while a panel is
        // open, not only the down, triggers another close call and is reported as handled.
        if(((CalendarActivity)getContext()).getChangeMonthYearFragment().isShown()){
            ((CalendarActivity)getContext()).getmCalendarManager().startMoveCalendarView(
                    ((CalendarActivity)getContext()).getChangeMonthYearFragment().closeSelector(),
                    CalendarActivity.OPEN_STATUS.STATUS_CLOSED
            );
        } else if (((CalendarActivity)getContext()).isCalendarSelectOpened()){
            ((CalendarActivity) getContext()).getmCalendarManager().startMoveCalendarView(
                    ((CalendarActivity)getContext()).getmCalendarManager().closeCalendarSelectionView(),
                    CalendarActivity.OPEN_STATUS.STATUS_CLOSED
            );
        } else {
            // With nothing open, touches reach the children normally.
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }
}
