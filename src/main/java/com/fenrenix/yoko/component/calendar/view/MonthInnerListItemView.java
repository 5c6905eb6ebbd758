/*
 * Draws one row of a day's event list as a swipeable item: a timeline dot and line, then either an
 * hour placeholder when no event is set, or a white card with a type-colored circle, the event's
 * time text, its summary and its location. Sizes come from the view width in onLayout, so nothing
 * is placed correctly before the first layout. startAnimator toggles a horizontal slide in which
 * both animators write the shared startX offset, which shifts the content left and pulls the text
 * buttons in from the right edge.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.EventTool;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.Date;

public class MonthInnerListItemView extends View {

    private final String ALL_DAY = "全天";
    /**
     * Horizontal offset of the whole row in pixels: 0 when closed and -buttonWidth*buttonNum when
     * fully open. Only the two animators write it.
     */
    private int startX = 0;
    /**
     * An eighth of the view width; each action label gets one slot of this size.
     */
    private int buttonWidth;
    private Paint linePaint;
    private float marginVertical;
    private float viewWidth;
    private Paint colorPaint;
    private TextPaint textPaint;
    private Date currentDate;
    private float circleRadius;
    private TextPaint summaryPaint;
    private float dayWidth;
    private float littleCircleRadius;
    private TextPaint buttonPaint;
    private float viewHeight;
    private ValueAnimator openAnimator;
    private ValueAnimator closeAnimator;
    /**
     * How many button slots the open slide reveals: 4 for all-day events and 3 otherwise. With 3,
     * the last label in buttonText stays just beyond the right edge.
     */
    private int buttonNum = 0;
    private Event currentDayEvent;
    private float circleX;

    /**
     * Flipped before the animation starts, so it already reads true while the opening slide is
     * still running.
     */
    private boolean isOpen = false;

    //noinspection FieldCanBeLocal
    private String[] buttonText = {"删除", "编辑", "查看详情", "明天再做"};

    private TextPaint noEventHourPaint;

    private int hour = 0;

    public void setCurrentDate(Date date) {
        this.currentDate = date;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public MonthInnerListItemView(Context context) {
        this(context, null);
    }

    public MonthInnerListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthInnerListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // getWidth() is an int, so this divides in integers. For example, a 703 px wide view
            // gives dayWidth 100, buttonWidth 87, circleRadius 25 and circleX 50. The first
            // dayWidth column holds the timeline, the time text starts at dayWidth, and the
            // summary starts at 2*dayWidth.
            dayWidth = getWidth() / 7;
            marginVertical = getResources().getDimensionPixelSize(R.dimen.Margin_Vertical);
            viewWidth = getWidth();
            buttonWidth = (int) (viewWidth / 8f);
            viewHeight = getHeight();
            circleRadius = dayWidth / 2 / 2;
            circleX = dayWidth / 2;
        }
    }

    private void initView() {
        noEventHourPaint = new TextPaint();
        noEventHourPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.No_Event_Day_Hour_Size));

        colorPaint = new Paint();
        colorPaint.setColor(getResources().getColor(R.color.White));
        colorPaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.No_Event_Day_Hour_Size));

        linePaint = new Paint();

        summaryPaint = new TextPaint();
        summaryPaint.setFakeBoldText(true);
        summaryPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.Day_Event_Summary_Text_Width));

        littleCircleRadius = getResources().getDimensionPixelSize(R.dimen.Little_Circle_Radius);

        buttonPaint = new TextPaint();
        buttonPaint.setTextAlign(Paint.Align.CENTER);

        // Only the animated fraction is read, and it scales the slide distance.
        openAnimator = ValueAnimator.ofInt(0, 1).setDuration(500);

        openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Runs from 0 to -buttonWidth*buttonNum. With buttonWidth 87 and buttonNum 3, a
                // fraction of 0.5 gives -(int)130.5 = -130, and the end value is -261.
                startX = (int) (animation.getAnimatedFraction() * buttonWidth * buttonNum) * -1;
                invalidate();
            }
        });

        closeAnimator = ValueAnimator.ofInt(0, 1).setDuration(500);

        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The reverse path, from -buttonWidth*buttonNum back to 0. With the same numbers,
                // a fraction of 0.5 gives (int)-130.5 = -130.
                startX = (int) ((animation.getAnimatedFraction() - 1) * buttonWidth * buttonNum);
                invalidate();
            }
        });
    }

    public void startAnimator() {
        // Rows without an event never slide. Cancelling any running animator first keeps the two
        // from writing startX in the same frames.
        if (currentDayEvent != null) {
            if (openAnimator.isRunning()) {
                openAnimator.cancel();
            }

            if (closeAnimator.isRunning()) {
                closeAnimator.cancel();
            }

            if (isOpen) {
                isOpen = false;
                closeAnimator.start();
            } else {
                isOpen = true;
                openAnimator.start();
            }
        }
    }

    public Event getCurrentDayEvent() {
        return currentDayEvent;
    }

    public void setCurrentDayEvent(Event currentDayEvent) {
        // A null event keeps the previous buttonNum, which nothing reads while the event is null,
        // because drawButtons and startAnimator skip that case.
        this.currentDayEvent = currentDayEvent;
        if (currentDayEvent != null) {
            if (currentDayEvent.getIsWholeDayEvent()) {
                buttonNum = 4;
            } else {
                buttonNum = 3;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both passes read the same startX, so the buttons stay attached to the card's right edge
        // as it slides.
        drawContent(canvas);
        drawButtons(canvas);
        super.onDraw(canvas);
    }

    public void drawButtons(Canvas canvas) {
        if (currentDayEvent != null) {
            canvas.save();

            // Buttons start at startX + viewWidth, so at startX 0 they sit entirely off-screen to
            // the right.
            canvas.translate(startX + viewWidth, 0);

            // Every label is drawn in its own buttonWidth slot. buttonNum only sets how far the
            // slide goes, and so how many labels come into view.
            for (int i = 0; i < buttonText.length; i++) {
                canvas.save();
                canvas.translate(buttonWidth * i, 0);
                canvas.drawText(buttonText[i], buttonWidth / 2,
                        OtherTools.getFontBaseline(buttonPaint.getFontMetrics(), 0, (int) viewHeight), buttonPaint);
                canvas.restore();
            }

            canvas.restore();
        }
    }

    public void drawContent(Canvas canvas) {
        canvas.save();
        canvas.translate(startX, 0);

        // The timeline dot and line are drawn for every row, with or without an event, at the
        // middle of the first column.
        linePaint.setColor(getResources().getColor(R.color.Day_Event_Little_Circle_Color));
        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(circleX, viewHeight / 2, littleCircleRadius, linePaint);
        canvas.drawLine(circleX, 0, circleX, viewHeight, linePaint);

        if (currentDayEvent != null) {
            {
                colorPaint.setColor(Color.WHITE);
                colorPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, marginVertical, viewWidth, viewHeight - marginVertical, colorPaint);
                // Square bounds of the type circle, centered on the timeline at mid-height, with a
                // radius of a quarter of dayWidth.
                RectF rectF = new RectF();
                rectF.left = circleX - circleRadius;
                rectF.top = viewHeight / 2 - circleRadius;
                rectF.right = circleX + circleRadius;
                rectF.bottom = viewHeight / 2 + circleRadius;

                if (currentDayEvent.getType() != null) {
                    colorPaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(currentDayEvent.getType().intValue())));
                } else {
                    colorPaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(EventTool.DefaultTypeLong.intValue())));
                }

                // The shape marks the event kind: a filled circle for all-day events, a plain ring
                // when end equals begin, and a ring half-filled from 45 to 225 degrees for events
                // that have a span.
                if (currentDayEvent.getIsWholeDayEvent()) {
                    colorPaint.setStyle(Paint.Style.FILL);
                    canvas.drawArc(rectF, 0, 360, false, colorPaint);
                    drawEventTimeOfSingleRow(canvas, ALL_DAY);
                } else {
                    if (currentDayEvent.getTimeEnd().getTime() == currentDayEvent.getTimeBegin().getTime()) {
                        colorPaint.setStyle(Paint.Style.STROKE);
                        colorPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.Circle_Line_Width));
                        canvas.drawArc(rectF, 0, 360, false, colorPaint);
                        // textPaint is shared with the row helpers, each of which sets its own
                        // size, so the size is set again here before the font metrics are read.
                        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Day_Event_Type_Single_Time_Text_Size));

                        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                        float baseline = OtherTools.getFontBaseline(fontMetrics, 0, (int) viewHeight);

                        canvas.drawText(CalendarTools.getTimeOfDayFromDate(currentDayEvent.getTimeBegin()), dayWidth, baseline, textPaint);
                    } else {
                        // 首先画一个圆环 0-360
                        colorPaint.setStyle(Paint.Style.STROKE);
                        colorPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.Circle_Line_Width));
                        canvas.drawArc(rectF, 0, 360, false, colorPaint);

                        // 然后画半圆 45到225
                        colorPaint.setStyle(Paint.Style.FILL);
                        canvas.drawArc(rectF, 45, 180, false, colorPaint);

                        // Compares the starts of the days, so a month boundary counts. If the event
                        // begins after currentDate's day, no time text is drawn.
                        long day = CalendarTools.getStartOfDayMillis(currentDate.getTime());
                        // Example: an event from 22:00 on the 3rd to 02:00 on the 4th shows the
                        // begin time over the cross-day label on the 3rd, and the cross-day label
                        // over the end time on the 4th. A three-day event shows only the single
                        // cross-day label on its middle day.
                        if (CalendarTools.getStartOfDayMillis(currentDayEvent.getTimeBegin().getTime()) == day) {
                            //开始时间在当天
                            if (CalendarTools.getStartOfDayMillis(currentDayEvent.getTimeEnd().getTime()) > day) {
                                //结束时间比当天要晚，说明跨天
                                drawEventTimeOfDoubleRow(canvas, CalendarTools.getTimeOfDayFromDate(currentDayEvent.getTimeBegin()), "跨天");
                            } else {
                                //结束时间要明确的画出两个时间
                                drawEventTimeOfDoubleRow(canvas, CalendarTools.getTimeOfDayFromDate(currentDayEvent.getTimeBegin()), CalendarTools.getTimeOfDayFromDate(currentDayEvent.getTimeEnd()));
                            }
                        } else if (CalendarTools.getStartOfDayMillis(currentDayEvent.getTimeBegin().getTime()) < day) {
                            //开始时间比当天早
                            if (CalendarTools.getStartOfDayMillis(currentDayEvent.getTimeEnd().getTime()) > day) {
                                //结束时间在当天之后，那么判定就是跨天 ， 使用单独的一个文字来描述
                                drawEventTimeOfSingleRow(canvas, "跨天");
                            } else {
                                //结束时间在当天中 - 那么前半部分显示跨天即可 ， 后半部分显示结束时间
                                drawEventTimeOfDoubleRow(canvas, "跨天", CalendarTools.getTimeOfDayFromDate(currentDayEvent.getTimeEnd()));
                            }
                        }
                    }
                }
            }

            // An empty summary also hides the location, since the location is drawn only inside
            // this branch.
            if (currentDayEvent.getSummary() != null && !currentDayEvent.getSummary().equals("")) {
                // Without a location, the summary is centered on the full row height. With one,
                // the row splits into a top half and a bottom half.
                if (currentDayEvent.getLocation() == null || currentDayEvent.getLocation().equals("")) {
                    {//绘制元素的名称

                        summaryPaint.setColor(getResources().getColor(R.color.Black));
                        summaryPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Day_Event_Summary));
                        summaryPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.Day_Event_Summary_width));


                        Paint.FontMetrics fontMetrics = summaryPaint.getFontMetrics();

                        float baseline = OtherTools.getFontBaseline(fontMetrics, 0, (int) viewHeight);

                        // Ellipsized to the width left after the two leading columns; for a 703 px
                        // view this is 703 - 200 = 503 px.
                        String msg = (String) TextUtils.ellipsize(currentDayEvent.getSummary(), summaryPaint, viewWidth - dayWidth * 2, TextUtils.TruncateAt.END);
                        canvas.drawText(msg, dayWidth * 2, baseline, summaryPaint);
                    }
                } else {
                    {//绘制名称
                        summaryPaint.setColor(getResources().getColor(R.color.Black));
                        summaryPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Day_Event_Summary_1));
                        summaryPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.Day_Event_Summary_width));


                        Paint.FontMetrics fontMetrics = summaryPaint.getFontMetrics();

                        // The top-half baseline is pushed down by viewHeight/16, so on a 160 px
                        // row the summary sits 10 px closer to the location below it.
                        float baseline = OtherTools.getFontBaseline(fontMetrics, 0, (int) (viewHeight / 2)) + viewHeight / 16;

                        String msg = (String) TextUtils.ellipsize(currentDayEvent.getSummary(), summaryPaint, viewWidth - dayWidth * 2, TextUtils.TruncateAt.END);
                        canvas.drawText(msg, dayWidth * 2, baseline, summaryPaint);
                    }


                    {
                        summaryPaint.setColor(getResources().getColor(R.color.LightGray));
                        summaryPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Day_Event_Location));
                        Paint.FontMetrics fontMetrics = summaryPaint.getFontMetrics();
                        float baseline = OtherTools.getFontBaseline(fontMetrics, (int) (viewHeight / 2), (int) viewHeight);
                        canvas.drawText(currentDayEvent.getLocation(), dayWidth * 2, baseline, summaryPaint);
                    }
                }
            }
        } else {
            // Placeholder for an empty slot: the hour padded by getTwoDigString and followed by ":
            // 00", drawn in the time column.
            canvas.drawText(OtherTools.getTwoDigString(hour) + ": 00", dayWidth,
                    OtherTools.getFontBaseline(noEventHourPaint.getFontMetrics(), 0, (int) viewHeight), noEventHourPaint);
        }

        // Removes the startX translation; without it, drawButtons would add its own offset on top
        // of startX.
        canvas.restore();
    }

    public void drawEventTimeOfDoubleRow(Canvas canvas, String beginTime, String endTime) {
        // 横坐标就是一个dayWidth
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Day_Event_Type_During_Text_Size));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Both rows share one size and one set of metrics. The begin row is centered in the top
        // half and moved down viewHeight/16, and the end row is centered in the bottom half and
        // moved up by the same amount, so on a 160 px row each shifts 10 px toward the middle.
        float baseline = OtherTools.getFontBaseline(fontMetrics, 0, (int) (viewHeight / 2)) + viewHeight / 16;
        canvas.drawText(beginTime, dayWidth, baseline, textPaint);


        float endBaseline = OtherTools.getFontBaseline(fontMetrics, (int) (viewHeight / 2), (int) viewHeight) - viewHeight / 16;
        canvas.drawText(endTime, dayWidth, endBaseline, textPaint);
    }


    public void drawEventTimeOfSingleRow(Canvas canvas, String text) {
        // Serves both the all-day label and the lone cross-day label, centered on the full row
        // height in the time column.
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Day_Event_Type_ALL_DAY_Text_Size));

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        float baseline = OtherTools.getFontBaseline(fontMetrics, 0, (int) viewHeight);

        textPaint.setFakeBoldText(true);

        canvas.drawText(text, dayWidth, baseline, textPaint);
    }
}
