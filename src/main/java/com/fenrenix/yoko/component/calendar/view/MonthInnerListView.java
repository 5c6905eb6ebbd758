package com.fenrenix.yoko.component.calendar.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.EventTool;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * ListView Inside the week view of month view, record all the event of a week or no event item
 */
public class MonthInnerListView extends View implements GestureDetector.OnGestureListener {
    /**
     * Called without null checks from touch handling, so it must be set before the view receives
     * touches.
     */
    MonthInnerListViewListener listener;
    // if the edit box outside the listview has focus, not use the long press and single tap event
    private boolean isOutsideEditHasFocus = false;
    // the height of one event item
    private int eventItemHeight = getResources().getDimensionPixelSize(R.dimen.Day_Event_List_Of_Event_Height);
    // the height of no event item
    private int timeItemHeight = getResources().getDimensionPixelSize(R.dimen.Day_Event_List_Of_NoEvent_Height);

    // save and paint all event items
    private ArrayList<Event> mEventList;

    // the item arrangement: negative values are -(event index + 1), others are hours
    private ArrayList<Integer> mItemMap;

    // the height of the listview
    private float viewHeight;
    // the total height of the inner list
    private int totalHeight = 0;

    // to save every item top Y coordinate
    private HashMap<Integer, Integer> locationMap;

    // to gain gesture event from the touch event entered
    private GestureDetector gestureDetector;
    private Scroller mScroller;

    // paint for the line and circle of the time items
    private Paint timeItemPaint;
    private float circleRadius;
    private float circleX;
    private int littleCircleRadius = getResources().getDimensionPixelSize(R.dimen.Little_Circle_Radius);
    private Paint circleBgPaint;
    private TextPaint timeNoEventPaint;

    // the width of a "00:00" time text
    private int timeWidth = 0;
    // paint about event time text, single row for whole day, zero length or all day crossing events,
    // double row for events with begin and end time
    private TextPaint eventItemTimePaintOfSingleRow;
    private TextPaint eventItemTimePaintOfDoubleRow;
    private Paint eventTypeCirclePaint;
    private TextPaint summaryPaint;

    // the current date
    private Date currentDate;
    // the width of the view
    private float viewWidth;
    // the width of one day
    private float dayWidth;

    // press the item now
    private int pressItem = -1;
    // the offset of the event item when be pressed
    private int startXofPressItem = 0;
    // the text will be shown in the selection buttons
    private String[] buttonText = {"删除", "编辑", "查看详情", "明天再做"};
    // the paint for button text and separator lines
    private Paint buttonPaint;
    // the width of every button
    private int buttonWidth;
    // how many buttons are revealed
    private int buttonNum;
    // the paint for button background
    private Paint buttonBgPaint;
    // if long pressed
    private boolean isLongPressed = false;
    // the position when long pressed, set the animation and block the touch events during the long press
    private int longPressNum = -1;
    private Paint singleTapPaint;

    /**
     * True while pressItem's buttons are shown or sliding open.
     */
    private boolean isOpen = false;

    // source rect of the button image
    Rect src = new Rect();
    // destination rect of the button image
    Rect dest = new Rect();
    // button images
    int[] buttonImageResource = new int[]{R.drawable.day_view_delete_button,
            R.drawable.day_view_edit_button, R.drawable.day_view_check_button,
            R.drawable.day_view_tomorrow_button};
    private ValueAnimator animator;
    // rect for oval event type circle
    private RectF rectF = new RectF();
    private ValueAnimator tapAnimator;
    // the position the single tap is on
    private int singleTapItem = -1;
    // onScroll parameter, to handle long press to scroll event
    private int pressY = 0;

    public void setIsOutsideEditHasFocus(boolean isOutsideEditHasFocus) {
        this.isOutsideEditHasFocus = isOutsideEditHasFocus;
    }

    public void setListener(MonthInnerListViewListener listener) {
        this.listener = listener;
    }

    /**
     * constructor
     */
    public MonthInnerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * @return the longPressNum
     */
    public int getLongPressNum() {
        return longPressNum;
    }

    /**
     * @param mEventList the mEventList to set
     */
    public void setmEventList(ArrayList<Event> mEventList) {
        this.mEventList = mEventList;
    }

    /**
     * @param mItemMap the mItemMap to set
     */
    public void setmItemMap(ArrayList<Integer> mItemMap) {
        this.mItemMap = mItemMap;
        // The location map must be rebuilt before initScrollPosition, which reads the new
        // totalHeight.
        initLocationMap();
        initScrollPosition();
    }

    private void initScrollPosition() {
        // If the new list ends above the bottom of the current view, scroll so the list's end
        // lines up with the view's bottom. scrollTo turns a negative target into 0.
        if (getScrollY() + getMeasuredHeight() > totalHeight) {
            scrollTo(0, totalHeight - getMeasuredHeight());
        }
    }

    private void initLocationMap() {
        locationMap.clear();
        totalHeight = 0;
        int j = mItemMap.size();
        for (int i = 0; i < j; i++) {
            // Each item's top is the sum of the heights before it. An event, time, event list with
            // heights 100 and 60 gives tops 0, 100 and 160 and a totalHeight of 260.
            locationMap.put(i, totalHeight);
            if (mItemMap.get(i) < 0) {
                totalHeight += eventItemHeight;
            } else {
                totalHeight += timeItemHeight;
            }
        }
    }

    public MonthInnerListView(Context context) {
        this(context, null);
    }

    /**
     * @param currentDate the currentDate to set
     */
    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * the basic construction
     */
    private void initView() {
        // initialize the paint about time text
        timeItemPaint = new Paint();
        timeItemPaint.setColor(getResources().getColor(R.color.Day_Event_Little_Circle_Color));
        timeItemPaint.setStyle(Paint.Style.FILL);
        timeItemPaint.setAntiAlias(true);

        timeNoEventPaint = new TextPaint();
        timeNoEventPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.No_Event_Day_Hour_Size));
        timeNoEventPaint.setTextAlign(Paint.Align.CENTER);
        timeNoEventPaint.setAntiAlias(true);
        timeWidth = (int) timeNoEventPaint.measureText("00:00");

        eventTypeCirclePaint = new Paint();
        eventTypeCirclePaint.setAntiAlias(true);

        // initialize all paint about event items to draw
        eventItemTimePaintOfSingleRow = new TextPaint();
        eventItemTimePaintOfSingleRow.setAntiAlias(true);
        eventItemTimePaintOfSingleRow.setTextAlign(Paint.Align.CENTER);
        eventItemTimePaintOfSingleRow
                .setTextSize(getResources().getDimensionPixelSize(R.dimen.Day_Event_Type_ALL_DAY_Text_Size));

        eventItemTimePaintOfDoubleRow = new TextPaint();
        eventItemTimePaintOfDoubleRow.setAntiAlias(true);
        eventItemTimePaintOfDoubleRow.setTextAlign(Paint.Align.CENTER);
        eventItemTimePaintOfDoubleRow.setTextSize(getResources().getDimensionPixelSize(R.dimen.Day_Event_Type_During_Text_Size));
        summaryPaint = new TextPaint();
        summaryPaint.setAntiAlias(true);

        // parameters about button
        buttonPaint = new Paint();
        buttonPaint.setTextAlign(Paint.Align.CENTER);
        buttonPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Inner_list_view_hidden_button_text_size));
        buttonPaint.setColor(Color.WHITE);
        buttonPaint.setAntiAlias(true);

        buttonBgPaint = new Paint();
        buttonBgPaint.setColor(getResources().getColor(R.color.month_inner_list_button_background));
        buttonBgPaint.setStyle(Paint.Style.FILL);

        circleBgPaint = new Paint();
        circleBgPaint.setColor(Color.WHITE);
        circleBgPaint.setStyle(Paint.Style.FILL);

        singleTapPaint = new Paint();
        singleTapPaint.setStyle(Paint.Style.FILL);
        singleTapPaint.setColor(getResources().getColor(R.color.month_inner_list_long_pressed_background));
        singleTapPaint.setAlpha(200);

        // the structure to arrange the items
        mItemMap = new ArrayList<>();

        // to make gestures available
        gestureDetector = new GestureDetector(getContext(), this);

        // top Y coordinate of every item
        locationMap = new HashMap<>();

        mScroller = new Scroller(getContext());

        animator = ValueAnimator.ofInt(0, 1).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Slides the pressed item left as the fraction goes from 0 to 1. With an 800 px
                // width, buttonWidth is 100, so three buttons end at -300.
                startXofPressItem = (int) (buttonNum * buttonWidth * animation.getAnimatedFraction()) * -1;
                invalidate();
            }
        });
    }

    public MonthInnerListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * when layout changed or view is reshown, what to do
     *
     * @param changed boolean, indicate whether the layout is changed
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes derived from the width stay 0 until a layout arrives with changed set, so drawing
        // and hit tests before that use zeros.
        if (changed) {
            // get the day width
            dayWidth = getWidth() / 7;
            // getWidth() / 7 above is integer division, so a 1080 px width gives a dayWidth of
            // 154; buttonWidth is 1080 / 8 = 135.
            viewWidth = getWidth();
            buttonWidth = (int) (viewWidth / 8);
            viewHeight = getHeight();

            // initialize the location of the event circles
            circleRadius = dayWidth / 4;
            circleX = dayWidth / 2;
            // Square bounds for the type circle, centered in the first day column and vertically
            // within an event item. The radius is a quarter of the day width.
            rectF.left = circleX - circleRadius;
            rectF.top = eventItemHeight / 2 - circleRadius;
            rectF.right = circleX + circleRadius;
            rectF.bottom = eventItemHeight / 2 + circleRadius;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItemMap != null && mEventList != null) {
            drawItem(canvas);
            drawSingleTapItem(canvas);
        }
    }

    /**
     * highlight the tapped time item
     *
     * @param canvas canvas to draw
     */
    private void drawSingleTapItem(Canvas canvas) {
        // Only time items are highlighted. This runs after drawItem so the translucent overlay
        // sits above the item. setmItemMap may shorten the map during the blink.
        if (singleTapItem >= 0 && singleTapItem < mItemMap.size() && mItemMap.get(singleTapItem) >= 0) {
            canvas.save();
            canvas.translate(0, locationMap.get(singleTapItem));
            canvas.drawRect(0, 0, viewWidth, timeItemHeight, singleTapPaint);
            canvas.restore();
        }
    }

    /**
     * draw all items (event items and time items) in the listview
     *
     * @param canvas canvas to draw
     */
    private void drawItem(Canvas canvas) {
        canvas.save();
        int j = mItemMap.size();
        for (int i = 0; i < j; i++) {
            if (mItemMap.get(i) < 0) {
                // no index out of bounds
                if (-mItemMap.get(i) - 1 < mEventList.size() && -mItemMap.get(i) - 1 >= 0) {
                    // A value of -k selects event k - 1, so -1 is mEventList[0] and -3 is
                    // mEventList[2].
                    Event event = mEventList.get(-mItemMap.get(i) - 1);
                    drawEventItem(canvas, event, i);
                    canvas.translate(0, eventItemHeight);
                }
            } else {
                drawTimeItem(canvas, i);
                canvas.translate(0, timeItemHeight);
            }
        }
        canvas.restore();
    }

    /**
     * draw a non-event item with a int time
     *
     * @param canvas   canvas to draw
     * @param position the position in mItemMap to be drawn
     */
    private void drawTimeItem(Canvas canvas, int position) {
        // index out of bounds
        if (position < 0 || position >= mItemMap.size()) return;

        int time = mItemMap.get(position);
        canvas.save();
        // drawColor fills the whole clip, so clipping to the item keeps the background inside this
        // time item.
        canvas.clipRect(0, 0, viewWidth, timeItemHeight);
        // draw the background, highlighted when long pressed
        if (longPressNum >= 0) {
            if (longPressNum == position) {
                canvas.drawColor(getResources().getColor(R.color.month_inner_list_long_pressed_background));
            } else {
                canvas.drawColor(getResources().getColor(R.color.month_inner_list_background));
            }
        } else {
            canvas.drawColor(getResources().getColor(R.color.month_inner_list_background));
        }

        // draw the vertical line
        canvas.drawLine(circleX, 0, circleX, timeItemHeight, timeItemPaint);
        // draw the white circle
        canvas.drawCircle(circleX, timeItemHeight / 2, littleCircleRadius, circleBgPaint);
        // draw the colored circle
        canvas.drawCircle(circleX, timeItemHeight / 2, littleCircleRadius, timeItemPaint);
        // draw the hour text

        canvas.drawText(OtherTools.getTwoDigString(time) + ":00", dayWidth / 4 + dayWidth,
                OtherTools.getFontBaseline(timeNoEventPaint.getFontMetrics(), 0, timeItemHeight), timeNoEventPaint);
        canvas.restore();
    }

    /**
     * draw one event item
     *
     * @param canvas   canvas to draw
     * @param event    event to draw
     * @param position the position in mItemMap to be drawn
     */
    private void drawEventItem(Canvas canvas, Event event, int position) {
        if (pressItem == -1) {
            // it is to draw normal event time
            drawEventItemNormal(canvas, event, false);
        } else if (pressItem != position) {
            // it is to draw normal event time, not pressed
            drawEventItemNormal(canvas, event, false);
        } else {
            // pressed, draw button
            canvas.save();
            // startXofPressItem runs from 0 down to -buttonNum * buttonWidth and pulls the buttons
            // drawn beyond viewWidth into view.
            canvas.translate(startXofPressItem, 0);
            drawEventItemNormal(canvas, event, true);
            canvas.restore();
        }
    }

    /**
     * draw an event item: type circle, time, summary and, when pressed, the buttons
     *
     * @param canvas  canvas to draw
     * @param event   the event to draw
     * @param hasPush true to draw the buttons
     */
    private void drawEventItemNormal(Canvas canvas, Event event, boolean hasPush) {
        // drawColor fills the whole clip, so the clip keeps the white background inside this item.
        // The clip extends past viewWidth by the width of the revealed buttons so the buttons
        // drawn at viewWidth stay visible after sliding.
        canvas.save();
        // the part to all draw event, when push button, this part will not move
        canvas.clipRect(0, 0, viewWidth + buttonNum * buttonWidth, eventItemHeight);
        canvas.drawColor(Color.WHITE);

        // draw circle
        canvas.save();
        drawEventItemCircle(canvas, event);
        canvas.restore();

        // draw time
        canvas.save();
        // The time column is centered at 1.25 day widths, the same x used by the hour text of time
        // items. The summary starts at 1.75 day widths.
        canvas.translate(dayWidth + dayWidth / 4, 0);
        drawEventTime(canvas, event);
        canvas.restore();

        // draw summary and location
        canvas.save();
        canvas.translate(2 * dayWidth - dayWidth / 4, 0);
        drawEventSummaryAndLocation(canvas, event);
        canvas.restore();

        if (hasPush) {
            // draw 4 push buttons
            canvas.save();
            canvas.translate(viewWidth, 0);
            drawButtons(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * draw 4 push buttons
     *
     * @param canvas the canvas to draw
     */
    private void drawButtons(Canvas canvas) {
        Bitmap buttonBitmap = null;
        // All four buttons are drawn side by side, but with buttonNum at 3 the clip in
        // drawEventItemNormal shows only the first three.
        for (int i = 0; i < buttonText.length; i++) {
            canvas.save();
            canvas.translate(buttonWidth * i, 0);
            canvas.drawRect(0, 0, buttonWidth, eventItemHeight, buttonBgPaint);
            buttonBitmap = BitmapFactory.decodeResource(getResources(), buttonImageResource[i]);
            src.set(0, 0, buttonBitmap.getWidth(), buttonBitmap.getHeight());
            // The icon spans 3/8 to 5/8 of the width and 1/8 to 1/2 of the height. With
            // buttonWidth 100 and eventItemHeight 120 that is (37, 15, 62, 60). The label sits in
            // the lower half.
            dest.set(buttonWidth * 3 / 8, eventItemHeight / 8, buttonWidth * 5 / 8, eventItemHeight / 2);
            canvas.drawBitmap(buttonBitmap, src, dest, buttonBgPaint);
            canvas.drawText(buttonText[i], buttonWidth / 2,
                    OtherTools.getFontBaseline(buttonPaint.getFontMetrics(), eventItemHeight / 2, eventItemHeight),
                    buttonPaint);
            // Separator on the right edge of each button, across the middle half of the height.
            canvas.drawLine(buttonWidth, eventItemHeight * 1 / 4, buttonWidth, eventItemHeight * 3 / 4, buttonPaint);
            canvas.restore();
        }
    }

    /**
     * draw summary & location string.
     * The summary is ellipsized at the end if it is wider than the available space.
     *
     * @param canvas the canvas to draw
     * @param event  the event to draw
     */
    private void drawEventSummaryAndLocation(Canvas canvas, Event event) {
        // Nothing is drawn when the summary is null or empty, even if a location exists.
        if (event.getSummary() != null && !event.getSummary().isEmpty()) {
            float baseline;
            String msg;
            Paint.FontMetrics metrics;
            // draw summary and location or description
            if ((event.getLocation() != null && !event.getLocation().isEmpty())
                    || (event.getDescription() != null && !event.getDescription().isEmpty())) {
                // summaryPaint is shared by both lines, so color and size are set again before
                // every draw.
                summaryPaint.setColor(getResources().getColor(R.color.Black));
                summaryPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Day_Event_Summary_1));
                summaryPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.Day_Event_Summary_width));
                metrics = summaryPaint.getFontMetrics();
                baseline = OtherTools.getFontBaseline(metrics, 0, eventItemHeight / 2) + eventItemHeight / 16;
                msg = (String) TextUtils.ellipsize(event.getSummary(), summaryPaint, viewWidth - 2.0f * dayWidth,
                        TextUtils.TruncateAt.END);
                canvas.drawText(msg, 0, baseline, summaryPaint);

                summaryPaint.setColor(getResources().getColor(R.color.LightGray));
                summaryPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Day_Event_Location));
                metrics = summaryPaint.getFontMetrics();
                baseline = OtherTools.getFontBaseline(metrics, eventItemHeight / 2, eventItemHeight);
                // A location takes priority over a description, and this second line is not
                // ellipsized.
                if (event.getLocation() != null && !event.getLocation().isEmpty()) {
                    canvas.drawText(event.getLocation(), 0, baseline, summaryPaint);
                } else {
                    canvas.drawText(event.getDescription(), 0, baseline, summaryPaint);
                }
            } else {
                // draw only the summary when there is no location and no description
                summaryPaint.setColor(getResources().getColor(R.color.Black));
                summaryPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Day_Event_Summary));
                summaryPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.Day_Event_Summary_width));

                metrics = summaryPaint.getFontMetrics();
                baseline = OtherTools.getFontBaseline(metrics, 0, eventItemHeight); // positive y down

                msg = (String) TextUtils.ellipsize(event.getSummary(), summaryPaint, viewWidth - 2.0f * dayWidth,
                        TextUtils.TruncateAt.END);
                canvas.drawText(msg, 0, baseline, summaryPaint);
            }
        }
    }

    /**
     * select different drawing method to draw time according to different case.
     *
     * @param canvas the canvas to draw
     * @param event  the event to draw
     */
    private void drawEventTime(Canvas canvas, Event event) {
        // The order matters: whole-day and zero-length events are caught before the comparisons
        // against currentDate and currentDate + 24 h (86,400,000 ms). Those comparisons need
        // currentDate to be set.
        if (event.getIsWholeDayEvent()) {
            drawEventTimeOfSingleRow(canvas, true, null, "全", "天");
        } else if (event.getTimeBegin().getTime() == event.getTimeEnd().getTime()) {
            drawEventTimeOfSingleRow(canvas, false, CalendarTools.getTimeOfDayFromDate(event.getTimeBegin()), null, null);
        } else if (event.getTimeBegin().getTime() - currentDate.getTime() >= 0
                && event.getTimeEnd().getTime() - (currentDate.getTime() + DateUtils.DAY_IN_MILLIS) <= 0) {
            // Begins and ends inside the day, bounds included: the begin time is drawn over the
            // end time.
            drawEventTimeOfDoubleRow(canvas, false, false, CalendarTools.getTimeOfDayFromDate(event.getTimeBegin()),
                    CalendarTools.getTimeOfDayFromDate(event.getTimeEnd()), null, null);
        } else if (event.getTimeBegin().getTime() - currentDate.getTime() >= 0
                && event.getTimeEnd().getTime() - (currentDate.getTime() + DateUtils.DAY_IN_MILLIS) > 0) {
            // Begins inside the day and ends after it: the begin time is drawn over the cross-day
            // words.
            drawEventTimeOfDoubleRow(canvas, false, true, CalendarTools.getTimeOfDayFromDate(event.getTimeBegin()),
                    null, "跨", "天");
        } else if (event.getTimeBegin().getTime() - currentDate.getTime() < 0
                && event.getTimeEnd().getTime() - (currentDate.getTime() + DateUtils.DAY_IN_MILLIS) <= 0) {
            // Began before the day and ends inside it: the cross-day words are drawn over the end
            // time.
            drawEventTimeOfDoubleRow(canvas, true, false, null, CalendarTools.getTimeOfDayFromDate(event.getTimeEnd()),
                    "跨", "天");
        } else if (event.getTimeBegin().getTime() - currentDate.getTime() < 0
                && event.getTimeEnd().getTime() - (currentDate.getTime() + DateUtils.DAY_IN_MILLIS) > 0) {
            // Runs from before the day to after it: the cross-day words are drawn in one row.
            drawEventTimeOfSingleRow(canvas, true, null, "跨", "天");
        }
    }

    /**
     * draw event time into two rows
     *
     * @param canvas           the canvas to draw
     * @param firstNeedDivide  true: the first row shows the two divided words
     * @param secondNeedDivide true: the second row shows the two divided words
     * @param first            the first row time string
     * @param second           the second row time string
     * @param divideFirst      the left divided word
     * @param divideSecond     the right divided word
     */
    public void drawEventTimeOfDoubleRow(Canvas canvas, boolean firstNeedDivide, boolean secondNeedDivide, String first, String second,
                                         String divideFirst, String divideSecond) {
        float baselineStart;
        float baselineEnd;
        Paint.FontMetrics metrics = eventItemTimePaintOfDoubleRow.getFontMetrics();
        // Each baseline is centered in its half and then moved 1/16 of the item height toward the
        // middle, bringing the two rows closer together.
        baselineStart = OtherTools.getFontBaseline(metrics, 0, eventItemHeight / 2) + eventItemHeight / 16;
        baselineEnd = OtherTools.getFontBaseline(metrics, eventItemHeight / 2, eventItemHeight)
                - eventItemHeight / 16;

        // The two words are aligned left and right to the edges of a centered "00:00", so they
        // span the same width as a time.
        if (firstNeedDivide) {
            // draw the first word
            eventItemTimePaintOfDoubleRow.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(divideFirst, -timeWidth / 2, baselineStart, eventItemTimePaintOfDoubleRow);
            eventItemTimePaintOfDoubleRow.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(divideSecond, timeWidth / 2, baselineStart, eventItemTimePaintOfDoubleRow);
            eventItemTimePaintOfDoubleRow.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(second, 0, baselineEnd, eventItemTimePaintOfDoubleRow);
        } else if (secondNeedDivide) {
            // Every branch sets the alignment before drawing centered text, because earlier draws
            // leave the shared paint aligned left or right.
            eventItemTimePaintOfDoubleRow.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(first, 0, baselineStart, eventItemTimePaintOfDoubleRow);
            // draw the second word
            eventItemTimePaintOfDoubleRow.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(divideFirst, -timeWidth / 2, baselineEnd, eventItemTimePaintOfDoubleRow);
            eventItemTimePaintOfDoubleRow.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(divideSecond, timeWidth / 2, baselineEnd, eventItemTimePaintOfDoubleRow);
        } else {
            // begin and end time both inside the current day
            eventItemTimePaintOfDoubleRow.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(first, 0, baselineStart, eventItemTimePaintOfDoubleRow);
            canvas.drawText(second, 0, baselineEnd, eventItemTimePaintOfDoubleRow);
        }
    }

    /**
     * @param canvas     the canvas to draw
     * @param needDivide true: draw the two divided words instead of the time
     * @param time       the time string
     * @param firstWord  the left divided word
     * @param secondWord the right divided word
     */
    private void drawEventTimeOfSingleRow(Canvas canvas, boolean needDivide, String time, String firstWord, String secondWord) {
        float baseline;
        Paint.FontMetrics metrics = eventItemTimePaintOfSingleRow.getFontMetrics();

        baseline = OtherTools.getFontBaseline(metrics, 0, eventItemHeight); // positive y down
        eventItemTimePaintOfSingleRow.setFakeBoldText(true);

        if (needDivide) {
            eventItemTimePaintOfSingleRow.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(firstWord, -timeWidth / 2, baseline, eventItemTimePaintOfSingleRow);
            eventItemTimePaintOfSingleRow.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(secondWord, timeWidth / 2, baseline, eventItemTimePaintOfSingleRow);
        } else {
            eventItemTimePaintOfSingleRow.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(time, 0, baseline, eventItemTimePaintOfSingleRow);
        }
    }

    /**
     * draw the event type circle image
     *
     * @param canvas canvas to draw
     * @param event  the event to get its type and related color
     */
    private void drawEventItemCircle(Canvas canvas, Event event) {
        // A null type falls back to the color of the default type.
        if (event.getType() != null) {
            eventTypeCirclePaint
                    .setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(event.getType().intValue())));
        } else {
            eventTypeCirclePaint.setColor(
                    getResources().getColor(EventTool.getTool().getTypeColorFromLong(EventTool.DefaultTypeLong.intValue())));
        }

        if (event.getIsWholeDayEvent()) {
            // full solid circle
            eventTypeCirclePaint.setStyle(Paint.Style.FILL);
            canvas.drawArc(rectF, 0, 360, false, eventTypeCirclePaint);
        } else if (event.getTimeEnd().getTime() == event.getTimeBegin().getTime()) {
            // empty circle
            eventTypeCirclePaint.setStyle(Paint.Style.STROKE);
            eventTypeCirclePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.Circle_Line_Width));
            canvas.drawArc(rectF, 0, 360, false, eventTypeCirclePaint);
        } else {
            // circle outline with a filled half
            eventTypeCirclePaint.setStyle(Paint.Style.STROKE);
            eventTypeCirclePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.Circle_Line_Width));
            canvas.drawArc(rectF, 0, 360, false, eventTypeCirclePaint);
            eventTypeCirclePaint.setStyle(Paint.Style.FILL);
            // drawArc angles run clockwise from 3 o'clock. Filling from 45 over 180 degrees
            // without the center fills the lower-left half, which marks an event with a duration.
            canvas.drawArc(rectF, 45, 180, false, eventTypeCirclePaint);

        }
    }

    /**
     * onTouchEvent, to analyze data
     *
     * @param event MotionEvent, to detect the type of hand moves
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        // In long-press mode the gesture detector is bypassed. Moves track the finger for
        // highlighting and edge scrolling, and the release reports an hour.
        if (isLongPressed) {
            // when long press, handle the event by itself.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // computeScroll reads pressY to auto-scroll near the edges.
                    pressY = (int) event.getY();
                    longPressNum = getPressItem(event);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    int currentItem = getPressItem(event);
                    if (currentItem < 0 || currentItem >= mItemMap.size()) return true;
                    int index = mItemMap.get(currentItem);
                    // Only a time item reports its hour; releasing on an event item just ends the
                    // mode.
                    if (index >= 0) {
                        listener.setLongClickHour(index);
                    }
                    isLongPressed = false;
                    longPressNum = -1;
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A parent took the gesture: leave the mode without reporting an hour.
                    isLongPressed = false;
                    longPressNum = -1;
                    invalidate();
                    break;
                default:
                    break;
            }
        } else {
            // when not, leave it to the gesture detector to handle
            consumed = gestureDetector.onTouchEvent(event);
        }
        return consumed;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A running fling stops when the finger comes down. Returning true lets the detector keep
        // receiving the rest of the gesture.
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        invalidate();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * handle a tap: open or use the hidden buttons, or highlight a time item
     *
     * @param e MotionEvent, to detect when the ending of the touch event
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // While an outside edit box has focus, a tap only passes focus handling to the listener.
        if (isOutsideEditHasFocus) {
            listener.manageFocus();
        } else {
            startAnimation(e);
        }
        return true;
    }

    private void startAnimation(MotionEvent e) {
        if (animator.isRunning()) {
            animator.cancel();
        }

        int currentItem = getPressItem(e);
        if (currentItem < 0 || currentItem >= mItemMap.size()) return;

        // Tapping the open item runs a button. Tapping another time item closes the buttons.
        // Tapping another event item opens its buttons instead and restarts the slide.
        if (isOpen) {
            // click the open button or others
            if (pressItem == currentItem) {
                doButtonFunction(currentItem, e);
            } else {
                // click other items: close the buttons on a time item, open them on an event item
                pressItem = currentItem;
                if (mItemMap.get(pressItem) >= 0) {
                    pressItem = -1;
                    invalidate();
                    isOpen = false;
                } else {
                    buttonNum = 3;
                    animator.start();
                    isOpen = true;
                }
            }
        } else {
            pressItem = currentItem;
            // A tap on a time item while closed blinks it for 100 ms and reports its hour when the
            // blink ends. pressItem is reset because no buttons open.
            if (mItemMap.get(pressItem) >= 0) {
                singleTapItem = currentItem;
                if (tapAnimator == null) {
                    tapAnimator = getBlinkAnimator();
                }
                tapAnimator.start();
                invalidate();
                pressItem = -1;
            } else {
                // event press
                buttonNum = 3;
                animator.start();
                isOpen = true;
            }
        }
    }

    /**
     * stop animation and reset params
     */
    public void restore() {
        isOpen = false;
        isLongPressed = false;
        pressItem = -1;
        longPressNum = -1;
        singleTapItem = -1;
        // singleTapItem is cleared before the cancel because cancelling also fires onAnimationEnd,
        // which would otherwise report an hour.
        if (tapAnimator != null) {
            tapAnimator.cancel();
        }
        invalidate();
    }

    /**
     * the action according to the pressed button
     *
     * @param currentItem the item that is pressed
     * @param event       the tap event, its x coordinate decides the button
     */
    private void doButtonFunction(int currentItem, MotionEvent event) {
        // Only event entries qualify; a tap on a time item or an out-of-range entry does nothing.
        if (currentItem >= 0 && currentItem < mItemMap.size() && -mItemMap.get(currentItem) - 1 >= 0
                && -mItemMap.get(currentItem) - 1 < mEventList.size()) {
            Event aimEvent = mEventList.get(-mItemMap.get(currentItem) - 1);
            buttonNum = 3;
            // The button index counts from the left edge of the revealed area. With a width of 800
            // and buttonWidth 100 that edge is at 500, so x = 650 gives button 1. A tap left of
            // the edge closes the buttons without an action.
            if (event.getX() > viewWidth - buttonNum * buttonWidth) {
                int selectedButton = (int) ((event.getX() - (viewWidth - buttonNum * buttonWidth)) / buttonWidth);
                switch (selectedButton) {
                    // These branches require the view's context to be a CalendarActivity,
                    // otherwise the cast throws ClassCastException.
                    case 0:
                        // For a local event the first button opens the event instead of deleting
                        // it.
                        if (aimEvent.isLocalEvent()) {
                            ((CalendarActivity) getContext()).openNewEvent(aimEvent);
                        } else {
                            CalendarPresenter.getInstance().deleteEvent(aimEvent);
                        }
                        break;
                    case 1:
                        ((CalendarActivity) getContext()).openNewEvent(aimEvent);
                        break;
                    case 2:
                        ((CalendarActivity) getContext()).openNewEvent(aimEvent);
                        break;
                    case 3:
                        CalendarPresenter.getInstance().moveToTomorrow(aimEvent);
                        break;
                    default:
                        break;
                }
            }
            pressItem = -1;
            invalidate();
            isOpen = false;
        }
    }

    /**
     * scroll the inner list vertically
     *
     * @param e1        Motionevent, the first down event
     * @param e2        Motionevent, the current move event
     * @param distanceX float, horizontal scroll distance
     * @param distanceY float, vertical scroll distance
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolling takes focus from any outside edit box. A positive distanceY, with the finger
        // moving up, scrolls the content up.
        listener.manageFocus();
        scrollBy(0, (int) distanceY);
        return true;
    }

    /**
     * enter long press mode and highlight the pressed item
     *
     * @param e MotionEvent of the long press
     */
    @Override
    public void onLongPress(MotionEvent e) {
        // A long press closes any open buttons and switches onTouchEvent to long-press mode until
        // the finger is released.
        if (isOpen) {
            isOpen = false;
            pressItem = -1;
            invalidate();
        }
        isLongPressed = true;
        longPressNum = getPressItem(e);
        singleTapItem = -1;
        invalidate();

    }

    /**
     * onFling, fling the list vertically
     *
     * @param e1        motionEvent
     * @param e2        motionEvent
     * @param velocityX float
     * @param velocityY float
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        // The velocity is negated because an upward fling scrolls toward larger Y. The ±8 *
        // totalHeight bounds are loose; scrollTo does the actual clamping.
        mScroller.fling(0, getScrollY(), 0, -(int) velocityY, 0, 0, -totalHeight * 8,
                totalHeight * 8);
        invalidate();
        return true;
    }

    /**
     * scroll to y axis position, clamped to the list content
     * @param x x axis
     * @param y y axis
     */
    @Override
    public void scrollTo(int x, int y) {
        // Every scroll passes through here and is clamped to 0..totalHeight - viewHeight,
        // including scrollBy, flings and initScrollPosition. A target below 0 snaps to the top. A
        // target past the end snaps to the bottom only when the content is taller than the view;
        // otherwise the position is left as it is. The clamped branches keep the current X and
        // ignore x.
        if (y < 0) {
            super.scrollTo(getScrollX(), 0);
        } else if (y > totalHeight - viewHeight) {
            if (totalHeight - viewHeight > 0) super.scrollTo(getScrollX(), (int) (totalHeight - viewHeight));
        } else {
            super.scrollTo(x, y);
        }
    }

    /**
     * apply the fling scroll, and auto scroll near the edges during a long press
     */
    @Override
    public void computeScroll() {
        // Fling positions go through scrollTo, so they are clamped too.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }

        if (isLongPressed) {
            // During a long press, a finger within 1/16 of the height from the bottom or top edge
            // scrolls 30 px per computeScroll. With an 800 px view that band is 50 px.
            if (viewHeight - pressY < viewHeight / 16) {
                scrollBy(0, 30);
            } else if (pressY < viewHeight / 16) {
                scrollBy(0, -30);
            }
        }
        super.computeScroll();
    }

    /**
     * Maps a touch to the item under it. It converts the touch to content Y, finds the first item
     * whose top lies below that point and returns the item before it. With an event height of 100
     * and a time height of 60, an event, time, event list has tops 0, 100 and 160, so a content Y
     * of 130 stops at index 2 and returns 1. Points past the last top return the last item. An
     * empty list returns -1, which callers treat as no item.
     */
    private int getPressItem(MotionEvent motionEvent) {
        int pressY = (int) motionEvent.getY() + getScrollY();
        for (int i = 0; i < mItemMap.size(); i++) {
            if (pressY < locationMap.get(i)) {
                return i == 0 ? 0 : i - 1;
            }
        }
        return mItemMap.size() - 1;
    }

    // create a animator to handle click event to highlight the tapped item for 100ms
    private ValueAnimator getBlinkAnimator() {
        // Created once and reused. The end callback reports the tapped hour and clears the
        // highlight.
        ValueAnimator animator = ValueAnimator.ofInt(0, 1).setDuration(100);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Bounds check, because setmItemMap may replace the item map during the 100 ms.
                if (singleTapItem >= 0 && singleTapItem < mItemMap.size()) {
                    listener.setLongClickHour(mItemMap.get(singleTapItem));
                }
                singleTapItem = -1;
                invalidate();
            }
        });
        return animator;
    }

    public interface MonthInnerListViewListener {
        /**
         * action for long pressing cell
         *
         * @param hour the number of hour user pressed
         */
        void setLongClickHour(int hour);

        /**
         * manageFocus
         */
        void manageFocus();
    }
}
