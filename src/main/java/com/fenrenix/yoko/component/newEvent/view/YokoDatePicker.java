/*
 * Custom view that draws a header, a weekday row and a month grid from mYear, mMonth, mBeginDate
 * and mEndDate. Both dates are in milliseconds and are compared at local-midnight precision. The
 * host sets the dates, the end-enabled flag and the press mode. A tap in the header's outer
 * columns moves the shown month. A tap on a day stores that day in the field named by the press
 * mode, redraws, and then calls the listener with onDateClick followed by the matching begin or
 * end change. The press mode is never advanced here, so the host must call setNextPress to switch
 * between begin and end.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Sunday-first month grid under a header row (previous arrow, year and month, next arrow) and a
 * weekday row. A tap on a day reports that day's local midnight as the begin or the end, as the
 * host's press mode says; the end day and the days between are marked only while the end is on.
 */
public class YokoDatePicker extends View {

    public enum PressMode {BEGIN_TIME, END_TIME}

    public interface YokoDatePickerListener {
        void onDateClick(PressMode type);
        void onBeginDateChange(long time);
        void onEndDateChange(long time);
        void onRepeatBeginDateChange(long time);
        void onRepeatEndDateChange(long time);
        void invokeEndSelection();
    }

    /**
     * Used as the width only when the parent leaves width unspecified. The heights are fixed in
     * dp, converted to pixels.
     */
    private final int viewWidth = OtherTools.dip2px(getContext(), 200);
    private final int headerHeight = OtherTools.dip2px(getContext(), 32);
    private final int weekHeight = OtherTools.dip2px(getContext(), 20);
    private final int rowHeight = OtherTools.dip2px(getContext(), 24);
    /**
     * Movement below this distance between down and up counts as a tap rather than a drag.
     */
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    private YokoDatePickerListener mListener;
    private PressMode mNextPress = PressMode.BEGIN_TIME;
    private boolean isEndEnable = false;
    private long mBeginDate, mEndDate;
    private int mYear, mMonth;
    private float downX, downY;

    private Paint mTextPaint = new Paint();
    private Paint mSelectPaint = new Paint();
    private Paint mRangePaint = new Paint();
    private Paint mArrowPaint = new Paint();

    public YokoDatePicker(Context context) {
        super(context);
        int primeColor = getResources().getColor(R.color.colorPrimary);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(OtherTools.sp2px(getContext(), 12));
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setColor(primeColor);
        mRangePaint.setColor(primeColor);
        mRangePaint.setAlpha(60);
        mArrowPaint.setAntiAlias(true);
        mArrowPaint.setColor(Color.GRAY);
        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setStrokeCap(Paint.Cap.ROUND);
        mArrowPaint.setStrokeWidth(OtherTools.dip2px(getContext(), 2));
        Calendar calendar = new GregorianCalendar();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
    }

    public void setYokoDatePickerListener(YokoDatePickerListener listener) {
        mListener = listener;
    }

    /**
     * month is 0-based, as Calendar.MONTH.
     */
    public void setCurrentMonthYear(int year, int month) {
        // GregorianCalendar is lenient, so month −1 becomes December of the year before and month
        // 12 becomes January of the next year. The month arrows rely on this.
        Calendar calendar = new GregorianCalendar(year, month, 1);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        // The row count can change between months, which changes the measured height.
        requestLayout();
        invalidate();
    }

    public void setBeginDate(long time) {
        mBeginDate = time;
        invalidate();
    }

    public void setEndDate(long time) {
        mEndDate = time;
        invalidate();
    }

    public void setIsEndEnable(boolean isEndEnable) {
        this.isEndEnable = isEndEnable;
        invalidate();
    }

    public void setNextPress(PressMode pressMode) {
        mNextPress = pressMode;
        invalidate();
    }

    /**
     * Shows the month of the date the next tap will change.
     */
    public void resetToCurrent() {
        Calendar calendar = new GregorianCalendar();
        // The month shown is the one containing the end date in end mode and the begin date
        // otherwise.
        calendar.setTimeInMillis(mNextPress == PressMode.END_TIME ? mEndDate : mBeginDate);
        setCurrentMonthYear(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }

    private Calendar firstOfMonth() {
        return new GregorianCalendar(mYear, mMonth, 1);
    }

    // Blank cells before the 1st, Sunday = 0.
    private int getOffset() {
        // DAY_OF_WEEK runs Sunday = 1 to Saturday = 7, so subtracting 1 gives 0 to 6 blank cells.
        return firstOfMonth().get(Calendar.DAY_OF_WEEK) - 1;
    }

    private int getDayCount() {
        return firstOfMonth().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int getRows() {
        // Ceiling division. Example: a 31-day month starting on Saturday gives (6+31+6)/7 = 6
        // rows, and a 28-day month starting on Sunday gives 34/7 = 4 rows.
        return (getOffset() + getDayCount() + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for the header, the weekday row and 24dp per row, and resolveSize fits
        // that to the parent's constraint.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? viewWidth : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(headerHeight + weekHeight + rowHeight * getRows(), heightMeasureSpec));
    }

    private float getCellHeight() {
        // Derived from the actual height so the rows stretch to fill it; the clamp at 0 avoids a
        // negative height when the view is shorter than the two header rows.
        return Math.max(0, getHeight() - headerHeight - weekHeight) / (float) getRows();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = getCellHeight();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();

        // Header: arrows in the outer sevenths, year and month between them.
        float arrow = headerHeight / 6f;
        float cy = headerHeight / 2f;
        canvas.drawLine(cellWidth / 2 + arrow / 2, cy - arrow, cellWidth / 2 - arrow / 2, cy, mArrowPaint);
        canvas.drawLine(cellWidth / 2 - arrow / 2, cy, cellWidth / 2 + arrow / 2, cy + arrow, mArrowPaint);
        float rx = getWidth() - cellWidth / 2;
        canvas.drawLine(rx - arrow / 2, cy - arrow, rx + arrow / 2, cy, mArrowPaint);
        canvas.drawLine(rx + arrow / 2, cy, rx - arrow / 2, cy + arrow, mArrowPaint);
        mTextPaint.setColor(Color.BLACK);
        // mMonth is 0-based, so 1 is added for display.
        canvas.drawText(mYear + "年" + (mMonth + 1) + "月", getWidth() / 2f, OtherTools.getFontBaseline(fm, 0, headerHeight), mTextPaint);

        mTextPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            // Entry 0 goes in the first column, matching the Sunday-first offset.
            canvas.drawText(CalendarTools.dayOfWeekInChinaBrief.get(i), cellWidth * (i + 0.5f),
                    OtherTools.getFontBaseline(fm, headerHeight, headerHeight + weekHeight), mTextPaint);
        }

        // Both dates are cut to local midnight so they can be compared exactly with each cell's
        // midnight.
        long beginDay = CalendarTools.getStartOfDayMillis(mBeginDate);
        long endDay = CalendarTools.getStartOfDayMillis(mEndDate);
        Calendar day = firstOfMonth();
        int offset = getOffset();
        float radius = Math.min(cellWidth, cellHeight) / 2 * 0.85f;
        for (int d = 1; d <= getDayCount(); d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // firstOfMonth has zero time fields, so each cell's time is that day's local midnight.
            long time = day.getTimeInMillis();
            int cell = offset + d - 1;
            // Example: offset 3 and day 5 give cell 7, which is column 0 of the second row.
            float left = cellWidth * (cell % 7);
            float top = headerHeight + weekHeight + cellHeight * (cell / 7);
            boolean selected = time == beginDay || (isEndEnable && time == endDay);
            // Only days strictly between begin and end get the band, which has the circle's
            // height. If the end is on or before the begin, no band is drawn.
            if (isEndEnable && time > beginDay && time < endDay) {
                canvas.drawRect(left, top + cellHeight / 2 - radius, left + cellWidth, top + cellHeight / 2 + radius, mRangePaint);
            }
            if (selected) {
                canvas.drawCircle(left + cellWidth / 2, top + cellHeight / 2, radius, mSelectPaint);
            }
            // White text sits on the filled circle; every other day is black.
            mTextPaint.setColor(selected ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(d), left + cellWidth / 2,
                    OtherTools.getFontBaseline(fm, (int) top, (int) (top + cellHeight)), mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap, not a drag: acts where it went down.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    onTap(downX, downY);
                }
                break;
        }
        // Consuming ACTION_DOWN is what lets the view receive the matching ACTION_UP.
        return true;
    }

    private void onTap(float x, float y) {
        // Clamped so that a touch at the right edge still falls in column 6.
        int column = Math.min(6, (int) (x / (getWidth() / 7f)));
        if (y < headerHeight) {
            if (column == 0 || column == 6) {
                // The first column goes back a month and the last goes forward; taps elsewhere in
                // the header do nothing.
                setCurrentMonthYear(mYear, mMonth + (column == 0 ? -1 : 1));
            }
            return;
        }
        if (y < headerHeight + weekHeight) {
            return;
        }
        int row = (int) ((y - headerHeight - weekHeight) / getCellHeight());
        // The inverse of cell = offset + d − 1. Example: offset 3, row 1 and column 0 give d = 7 +
        // 0 − 3 + 1 = 5.
        int d = row * 7 + column - getOffset() + 1;
        // Blank cells before the 1st and after the last day are ignored.
        if (d < 1 || d > getDayCount()) {
            return;
        }
        long time = new GregorianCalendar(mYear, mMonth, d).getTimeInMillis();
        if (mNextPress == PressMode.END_TIME) {
            mEndDate = time;
        } else {
            mBeginDate = time;
        }
        invalidate();
        if (mListener != null) {
            // onDateClick comes first, so the host sees which mode was used before it learns the
            // new time.
            mListener.onDateClick(mNextPress);
            if (mNextPress == PressMode.END_TIME) {
                mListener.onEndDateChange(time);
            } else {
                mListener.onBeginDateChange(time);
            }
        }
    }
}
