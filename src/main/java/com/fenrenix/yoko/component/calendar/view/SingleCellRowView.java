/*
 * Draws one seven-column week row of a month grid: each column shows its day number, two
 * characters of a ChineseCalendar lunar date, grid, today and focus outlines, and up to maxEvent
 * event rows with type circles, connector lines, translucent multi-day bars and a badge counting
 * events that got no row. setWeekEventData stores one event list per column and submits
 * calculateEventLocation to a thread pool. That method gives each event a row, carrying multi-day
 * events from column to column through crossDayEvent, and posts the resulting DayEvents list to
 * the handler. The handler stores the list in mWeekDatas and invalidates, so onDraw paints it.
 * initView must run before the first draw, because drawItemBackground reads the mWeekInfo it
 * builds. shortenHeightAnimator animates heightAnimatorValue, which onMeasure and drawWeekEvents
 * read to shrink the row toward its date header.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.component.calendar.Interface.IUpdatable;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.ChineseCalendar;
import com.fenrenix.yoko.tools.EventTool;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.Future;

/**
 *
 * 每一行的星期数据
 *
 */
@SuppressWarnings("ALL")
public class SingleCellRowView extends View implements IUpdatable {

    private static final String DEBUG_TAG = "SingleCellRowView";
    private final int itemStrokeSize = getResources().getDimensionPixelSize(R.dimen.Month_Item_Background_Stroke_size);

    /**
     *
     * 每天最多显示的事件数量
     */
    private final int maxEvent = getResources().getInteger(R.integer.Day_Event_Max_Display_Num);
    /**
     * Length in milliseconds of the collapse or expand animation built by shortenHeightAnimator.
     */
    private static final long DURATION = 300;

    /**
     * 异步线程
     */
    private Future mFuture;

    /**
     * View的宽度
     */
    private int viewWidth;

    /**
     * 一周中一天的宽度
     */
    private int mDayWidth;

    /**
     * 每个事件行的高度
     */
    private int eventHeight;

    /**
     * 第几行
     */
    private int Line;

    /**
     * 年
     */
    private int year;
    /**
     * 月
     */
    private int month;

    /**
     * 上边日期的高度
     */
    private int ItemDateHeight = getResources().getDimensionPixelSize(R.dimen.Month_Item_Date_Height)
            + getResources().getDimensionPixelSize(R.dimen.Month_Item_Top_Padding) * 2
            + getResources().getDimensionPixelSize(R.dimen.Month_Item_ChinaDate_Height);

    /**
     * 事件类型圆点中心点的横坐标
     */
    private int eventCircleX = getResources().getDimensionPixelSize(R.dimen.event_circleX_margin_left);
    /**
     * Radius of each type circle; onLayout builds rectF from it, and drawRect uses it as the
     * half-height of multi-day bars, so bars are exactly as tall as the circles.
     */
    private int eventCircleRadius = getResources().getDimensionPixelSize(R.dimen.event_circle_radius);
    /**
     * 事件开始位置
     */
    private int eventTopPos = getResources().getDimensionPixelSize(R.dimen.Month_Item_Date_Height)
            + getResources().getDimensionPixelSize(R.dimen.Month_Item_Top_Padding) * 2
            + getResources().getDimensionPixelSize(R.dimen.Month_Item_ChinaDate_Height);
    /**
     * Maps a row index to the event that runs past the current column, carried to the next column
     * during calculateEventLocation. It is written on the worker thread.
     */
    private final HashMap<Integer, Event> crossDayEvent = new HashMap<Integer, Event>();

    /**
     * 指示当前焦点日历
     */
    public static final int FOCUSNONE = -1;
    /**
     * Column 0 to 6 that gets a bar along the bottom of the row in drawSelectLine, or FOCUSNONE
     * for no bar.
     */
    private int FocusItem = FOCUSNONE;
    /**
     * Column last touched with ACTION_DOWN; updateFocusOn(true) copies it into FocusItem, and
     * isFocusPressed compares the two.
     */
    private int downItem = FOCUSNONE;

    /**
     * White fill used by clearVerticalLine to paint over the unused ends of a connector line.
     */
    private Paint mNormalBGPaint = new Paint();
    private Paint mMonthStroke = new Paint();
    private Paint mDateTextPaint = new Paint();
    private Paint mChinaDateTextPaint = new Paint();
    private TextPaint mEventTextPaint = new TextPaint();
    /**
     * Shared by every circle, bar and badge draw, so each method sets colour, style and alpha
     * itself, and the bar methods restore alpha 255 afterwards so later draws do not inherit a
     * translucent paint.
     */
    private Paint mEventCirclePaint = new Paint();
    /**
     * Focus bar colour, taken from the default event type's colour in initView.
     */
    private Paint mSelectItemPaint = new Paint();
    private Paint mVerticalLinePaint = new Paint();

    /**
     * Day numbers, in-month mask and today column for this row; built in initView and read by
     * drawItemBackground, drawSelectLine and getDayInWeek.
     */
    private WeekInfo mWeekInfo;
    /**
     * One list per column, index 0 to 6; a null entry means the day has no list. drawWeekEvents
     * reads each list's size on the UI thread to tell whether every event of the day got a row.
     */
    private ArrayList<Event>[] mWeekEventData;
    /**
     * Set by shortenHeightAnimator's listener; drawEvent is the only method here that checks it.
     */
    private boolean isShortened = false;
    /**
     * Result of calculateEventLocation: seven entries, one per column, with null where the day had
     * no list. Only handleMessage writes it, so onDraw reads it on the handler's thread.
     */
    private ArrayList<DayEvents> mWeekDatas;
    /**
     * Built with the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that constructs the view; this carries the worker's result back to where invalidate
     * and drawing run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replaces the whole placement in one assignment instead of merging, so a draw never
            // sees a partly filled list.
            mWeekDatas = (ArrayList<DayEvents>) msg.obj;
            invalidate();
        }
    };

    /**
     * 当事件数量超过可显示数量时，在日期上面绘制一个表明还有多少个事件未显示
     */
    private int moreEventCircleRadius = getResources().getDimensionPixelSize(R.dimen.more_event_circle_radius);
    /**
     * Bounds of the type circle in one event row's local coordinates, centred at (eventCircleX,
     * eventHeight / 2); onLayout refreshes it.
     */
    RectF rectF = new RectF();
    /**
     * Collapse progress from 0, which is full height, to MAX_ANIMATOR_VALUE, which leaves only the
     * date header; read by onMeasure and drawWeekEvents.
     */
    private float heightAnimatorValue = 0;
    /**
     * Upper end of heightAnimatorValue; onMeasure and drawWeekEvents divide by it to get a
     * fraction from 0 to 1.
     */
    private static final float MAX_ANIMATOR_VALUE = 100;

    /**
     * 获取第几行
     *
     * @return
     */
    public int getLine() {
        return Line;
    }

    /**
     * 获取当前的年份
     *
     * @return
     */
    public int getYear() {
        return year;
    }

    /**
     * 获取当前的月份
     *
     * @return
     */
    public int getMonth() {
        return month;
    }

    /**
     * 获取当前的焦点
     *
     * @return
     */
    public int getFocusItem() {
        return FocusItem;
    }

    public void setWeekEventData(final ArrayList<Event>[] weekEventData) {
        // The array is kept because drawWeekEvents later compares each day's full list with the
        // rows that were placed.
        mWeekEventData = weekEventData;
        // The previous placement task is cancelled before a new one is submitted, so an older
        // computation does not run alongside this one; cancel(true) also asks for the worker to be
        // interrupted.
        if (mFuture != null) {
            mFuture.cancel(true);
        }
        // Requires the view's context to be a CalendarActivity, or the cast throws. The placement
        // runs on the month fragment's thread pool and reports back through handler.
        mFuture = ((CalendarActivity) getContext()).getCalendarMonthFragment().getmThreadPool().submit(new
                Runnable() {
                    @Override
                    public void run() {
                        // Uses the array passed in, not the field, so a later call that replaces
                        // mWeekEventData does not change the data this task works on.
                        calculateEventLocation(weekEventData);
                    }
                });
    }


    public SingleCellRowView(Context context) {
        this(context, null);
    }

    public SingleCellRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The constructors only set up the View: year, month and Line stay 0 and mWeekInfo stays null
     * until initView runs.
     */
    public SingleCellRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 创建新的view
     *
     * @param year     于创建的表格的年份
     * @param month    用于创建的表格的月份
     * @param Line     表格的第几行
     * @param context
     * @param parent
     * @return
     */
    public static SingleCellRowView newInstance(int year, int month, int Line, Context context, SingleMonthView parent) {
        // The fields are assigned before initView because initView builds WeekInfo from year,
        // month and Line.
        SingleCellRowView singleCellRowView = new SingleCellRowView(context);
        singleCellRowView.Line = Line;
        singleCellRowView.year = year;
        singleCellRowView.month = month;
        singleCellRowView.initView();
        return singleCellRowView;
    }

    /**
     * 初始化View
     */
    public void initView() {
        // month is zero-based here, because WeekInfo passes it straight to GregorianCalendar and
        // compares it with Calendar.MONTH.
        mWeekInfo = new WeekInfo(year, month, Line);

        mNormalBGPaint.setColor(Color.WHITE);

        mMonthStroke.setStyle(Paint.Style.STROKE);
        mMonthStroke.setAntiAlias(true);

        mDateTextPaint.setColor(getResources().getColor(R.color.Date_Text_Paint_Color));
        // Day numbers are drawn centred on an x position, which drawItemBackground places in the
        // middle of each column.
        mDateTextPaint.setTextAlign(Paint.Align.CENTER);
        Typeface typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
        mDateTextPaint.setTypeface(typeface);
        mDateTextPaint.setAntiAlias(true);
        mDateTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Month_Item_Date_TextSize));

        mChinaDateTextPaint.setColor(getResources().getColor(R.color.China_Date_Text_Paint_Color));
        mChinaDateTextPaint.setTextAlign(Paint.Align.CENTER);
        mChinaDateTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Month_Item_ChinaDate_TextSize));
        mChinaDateTextPaint.setAntiAlias(true);

        mEventTextPaint.setColor(getResources().getColor(R.color.Event_Text_Paint));
        mEventTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Month_Item_TextSize));
        mEventTextPaint.setAntiAlias(true);

        mEventCirclePaint.setAntiAlias(true);

        // The default type's id is passed through the same colour lookup that events use, so the
        // focus bar takes that type's colour.
        mSelectItemPaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong((int) EventTool
                .DefaultTypeLong.longValue())));

        mVerticalLinePaint.setColor(getResources().getColor(R.color.Vertical_Line_Of_Day_Event));
    }

    /**
     * Sets the focus directly and redraws; the column value is not range-checked.
     */
    public void setFocusOn(int item) {
        FocusItem = item;
        invalidate();
    }

    public void setIsShortened(boolean isShortened) {
        this.isShortened = isShortened;
    }

    /**
     * Called after a touch: true moves the focus to the column recorded on ACTION_DOWN, and false
     * clears it.
     */
    public void updateFocusOn(boolean updateFocusItem) {
        if (updateFocusItem) {
            FocusItem = downItem;
        } else {
            FocusItem = FOCUSNONE;
        }
        invalidate();
    }

    public boolean isFocusPressed() {
        // Also true when both are FOCUSNONE.
        return FocusItem == downItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Column index from the x coordinate: with mDayWidth 100, a touch at x = 250 gives
                // column 2. mDayWidth is only set in onLayout, so this relies on the view having
                // been laid out.
                downItem = (int) (event.getX() / mDayWidth);
                break;
        }
        // Returns the default handling, so click handling still happens; this method only records
        // the column.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height blends the parent's proposed height with the header height ItemDateHeight.
        // For example, 300 px proposed, a 60 px header and heightAnimatorValue 50 give 300 * 0.5 +
        // 60 * 0.5 = 180; at 100 only the header remains.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (MeasureSpec.getSize(heightMeasureSpec) * (1.0f - heightAnimatorValue /
                        MAX_ANIMATOR_VALUE) + ItemDateHeight * (
                        heightAnimatorValue / MAX_ANIMATOR_VALUE)));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is only recomputed when the bounds change; during the height animation
        // requestLayout changes the height each frame, so eventHeight follows the collapse.
        if (changed) {

            viewWidth = getWidth();
            // Integer division: a 703 px width gives 100 px columns, and the last 3 px fall
            // outside every column.
            mDayWidth = getWidth() / 7;
            // The space below the header is shared equally by maxEvent rows: a height of 300, a
            // header of 60 and maxEvent 4 give 60 px rows.
            eventHeight = (getHeight() - eventTopPos) / maxEvent;
            rectF.left = eventCircleX - eventCircleRadius;
            // The circle is centred vertically in a row with its top at 0, so these bounds rely on
            // drawWeekEvents translating the canvas to each row first.
            rectF.top = eventHeight / 2 - eventCircleRadius;
            rectF.right = eventCircleX + eventCircleRadius;
            rectF.bottom = eventHeight / 2 + eventCircleRadius;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the background fill covers everything, the outlines go on top of it, and
        // the events come last, so their white circle discs sit over the connector lines.
        drawItemBackground(canvas);
        drawSelectLine(canvas);
        drawWeekEvents(mWeekDatas, canvas);
    }


    /**
     * 将一周的事件画到屏幕上
     *
     * @param mWeekDatas 一周的事件信息
     * @param canvas
     */
    private void drawWeekEvents(ArrayList<DayEvents> mWeekDatas, Canvas canvas) {
        // Nothing is drawn until the first placement result arrives through the handler.
        if (mWeekDatas != null) {
            canvas.save();
            // Event rows start below the header. As heightAnimatorValue grows to 100, this offset
            // grows to twice eventTopPos, pushing the rows down while onMeasure shrinks the view.
            canvas.translate(0, eventTopPos * (1 + heightAnimatorValue / MAX_ANIMATOR_VALUE));
            // Relies on mWeekDatas having seven entries, which calculateEventLocation always adds.
            for (int i = 0; i < 7; i++) {
                DayEvents dayEvents = mWeekDatas.get(i);
                // null marks a day whose list was null when the placement ran.
                if (dayEvents == null) {
                    continue;
                }
                canvas.save();
                // From here on, x = 0 is the left edge of column i.
                canvas.translate(mDayWidth * i, 0);
                ArrayList<EventAddress> address = dayEvents.eventAddresses;
                // The connector is drawn before the circles so their white discs cover it. The
                // boolean is true when every event of the day got a row, for example 3 events and
                // 3 addresses.
                drawLine(canvas, eventTopPos, eventHeight, mWeekEventData[i], dayEvents, address.size() == mWeekEventData[i].size(), address.size());
                for (int j = 0; j < address.size(); j++) {
                    Event event = address.get(j).getEvent();
                    canvas.save();
                    // Moves to the top of the event's row: with 60 px rows, row 2 starts 120 px
                    // below the event area.
                    canvas.translate(0, address.get(j).getRow() * eventHeight);
                    if (address.get(j).isCrossDay()) {
                        // Multi-day pieces get their translucent bar first, so the circle is drawn
                        // over it.
                        drawRect(address.get(j), canvas);
                    }
                    drawTypeCircle(canvas, address.get(j));

                    if (!address.get(j).isCrossDay()) {
                        drawEventSummary(canvas, event);
                    } else {
                        // An end position below half the column marks the closing piece of a
                        // multi-day event (endPos eventCircleX), so the title is written on the
                        // day the event ends. A full-width piece only gets its title in column 6,
                        // where the bar meets the row's edge.
                        if (address.get(j).getEndPos() < mDayWidth / 2) {
                            drawEventSummary(canvas, event);
                        } else if (address.get(j).getEndPos() > mDayWidth / 2 && i == 6) {
                            drawEventSummary(canvas, event);
                        }
                    }
                    canvas.restore();
                }
                // Adds the hidden-count badge when the day has more events than placed rows.
                drawTopCircle(canvas, mWeekEventData[i].size(), address.size());
                canvas.restore();
            }
            canvas.restore();
        }
    }

    private void drawTopCircle(Canvas canvas, int dayEventSize, int alreadyDrawedNum) {
        // Only drawn when some events got no row, for example 6 events with 4 placed.
        if (dayEventSize > alreadyDrawedNum) {
            mEventCirclePaint.setColor(getResources().getColor(R.color.TypeFive));
            mEventCirclePaint.setStyle(Paint.Style.FILL);
            // With heightAnimatorValue at 0, y = -eventTopPos / 2 is the middle of the header,
            // because the canvas is already translated down to the top of the event area.
            canvas.drawCircle(eventCircleX, -eventTopPos / 2, moreEventCircleRadius, mEventCirclePaint);
            mEventCirclePaint.setColor(getResources().getColor(R.color.Hiding_Day_Event));
            mEventCirclePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Hiding_Day_Event_Num_TextSize));
            mEventCirclePaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = mEventCirclePaint.getFontMetrics();
            // The baseline is moved by the same offset as the circle, so the text sits in the
            // badge.
            float baseline = OtherTools.getFontBaseline(fontMetrics, 0, 0) - eventTopPos / 2;
            // Up to 9 hidden events show as "+n", so 6 events with 4 placed give "+2"; larger
            // counts show the bare number, so 15 events with 4 placed give "11".
            if (dayEventSize - alreadyDrawedNum <= 9) {
                canvas.drawText("+" + (dayEventSize - alreadyDrawedNum), eventCircleX, baseline, mEventCirclePaint);
            } else {
                canvas.drawText(String.valueOf(dayEventSize - alreadyDrawedNum), eventCircleX, baseline,
                        mEventCirclePaint);
            }
        }
    }

    private void drawLine(Canvas canvas, int eventTopPos, int eventHeight, ArrayList<Event> events, DayEvents
            dayEvents, final boolean isCompletedDrawed, int drawedNum) {
        // When every event has a row, the line joins the centres of the first and last used rows,
        // and no line is drawn for a single event. With 60 px rows, minLine 0 and maxLine 2, it
        // runs from y 30 to y 150.
        if (isCompletedDrawed) {
            if (drawedNum > 1) {
                canvas.drawLine(eventCircleX, dayEvents.minLine * eventHeight + eventHeight / 2, eventCircleX,
                        (dayEvents.maxLine + 1) * eventHeight - eventHeight / 2, mVerticalLinePaint);
            }
        } else {
            // When events are hidden, the line instead starts at the badge centre, -eventTopPos /
            // 2, and runs down to the centre of the last used row.
            canvas.drawLine(eventCircleX, -eventTopPos / 2, eventCircleX, (dayEvents.maxLine + 1) * eventHeight -
                    eventHeight / 2, mVerticalLinePaint);
        }
    }

    /**
     * 绘制事件的文字
     *
     * @param event  事件类
     * @param canvas 画布
     */
    private void drawEventSummary(Canvas canvas, Event event) {
        Paint.FontMetrics fontMetrics = mEventTextPaint.getFontMetrics();
        // The baseline is centred vertically in the row by adding half the row height to the
        // helper's result.
        float baseline = OtherTools.getFontBaseline(fontMetrics, 0, 0) + eventHeight / 2;
        // The text leaves one circle margin on each side: with 100 px columns and eventCircleX 12,
        // it starts at x 24 and may use 76 px before it is cut with an ellipsis at the end.
        float availableTextWidth = mDayWidth - eventCircleX * 2;
        // A null summary is drawn as empty text, so ellipsize always gets a string.
        String ellipsizeStr = (String) TextUtils.ellipsize(event.getSummary() == null ? "" : event.getSummary(),
                mEventTextPaint, availableTextWidth, TextUtils.TruncateAt.END);
        canvas.drawText(ellipsizeStr, eventCircleX * 2, baseline, mEventTextPaint);
    }

    private void drawRect(EventAddress eventAddress, Canvas canvas) {
        Event event = eventAddress.getEvent();
        // Events without a type use the default type's colour; every drawing method here makes the
        // same choice.
        if (event.getType() != null) {
            mEventCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(event.getType
                    ().intValue())));
        } else {
            mEventCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong((int)
                    EventTool.DefaultTypeLong.longValue())));
        }
        mEventCirclePaint.setStyle(Paint.Style.FILL);
        // Alpha is set after setColor, because setColor replaces the paint's alpha with the
        // colour's own.
        mEventCirclePaint.setAlpha(getResources().getInteger(R.integer.draw_rect_paint_alfa));
        // Spans startPos to endPos across the column and the circle's height vertically: startPos
        // 0 joins the previous column, and endPos mDayWidth reaches the next one.
        canvas.drawRect(eventAddress.startPos, eventHeight / 2 - eventCircleRadius, eventAddress.endPos, eventHeight /
                2 + eventCircleRadius, mEventCirclePaint);

        // Restores full opacity, because mEventCirclePaint is shared with the circle and badge
        // draws.
        mEventCirclePaint.setAlpha(255);
    }

    private void drawTypeCircle(Canvas canvas, EventAddress eventAddress) {
        Event event = eventAddress.getEvent();
        if (event.getType() != null) {
            mEventCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(event
                    .getType().intValue())));
        } else {
            mEventCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong((int)
                    EventTool.DefaultTypeLong.longValue())));
        }
        mEventCirclePaint.setStyle(Paint.Style.FILL);
        // A white disc is painted first, so the connector line and any bar under the circle are
        // hidden before the type-coloured mark is drawn.
        mEventCirclePaint.setColor(Color.WHITE);

        canvas.drawArc(rectF, 0, 360, false, mEventCirclePaint);
        if (event.getType() != null) {
            mEventCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(event
                    .getType().intValue())));
        } else {
            mEventCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong((int)
                    EventTool.DefaultTypeLong.longValue())));
        }
        // With a null whole-day flag, only the white disc is drawn.
        if (event.getIsWholeDayEvent() != null) {
            if (event.getIsWholeDayEvent()) {
                // Whole-day events get a filled circle in the type colour.
                mEventCirclePaint.setStyle(Paint.Style.FILL);
                mEventCirclePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen
                        .Whole_Day_Event_Circle_Width));
                canvas.drawCircle(eventCircleX, eventHeight / 2, eventCircleRadius, mEventCirclePaint);
            } else if (event.getTimeEnd() == null || event.getTimeBegin() == null) {
            } else {
                // A zero-length event, whose begin equals its end, gets only an outline ring. An
                // event with a null begin or end gets nothing beyond the white disc.
                if (event.getTimeBegin().getTime() == event.getTimeEnd().getTime()) {
                    mEventCirclePaint.setStyle(Paint.Style.STROKE);
                    mEventCirclePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen
                            .Whole_Day_Event_Circle_Width));
                    canvas.drawArc(rectF, 0, 360, false, mEventCirclePaint);

                } else {
                    // Other timed events get the half of the circle from 45 to 225 degrees filled,
                    // then an outline ring drawn with the part-day stroke width.
                    mEventCirclePaint.setStyle(Paint.Style.FILL);
                    canvas.drawArc(rectF, 45, 180, false, mEventCirclePaint);
                    mEventCirclePaint.setStyle(Paint.Style.STROKE);
                    mEventCirclePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen
                            .Part_Day_Event_Circle_Width));
                    canvas.drawArc(rectF, 0, 360, false, mEventCirclePaint);
                }
            }
        }
    }

    private void drawItemBackground(Canvas canvas) {
        // Clears the whole row to white before the per-column drawing.
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < 7; i++) {
            // The top padding is the upper edge of the day-number band.
            int TopHeight = getResources().getDimensionPixelSize(R.dimen.Month_Item_Top_Padding);
            canvas.save();
            canvas.translate(i * mDayWidth, 0);
            // Bit i of weekMask is set when column i belongs to the displayed month; other columns
            // use the not-current colour.
            if ((mWeekInfo.weekMask >> i & 1) == 1) {
                mDateTextPaint.setColor(getResources().getColor(R.color.Date_Text_Paint_Color));
            } else {
                mDateTextPaint.setColor(getResources().getColor(R.color.Date_Text_Not_Current_Paint_Color));
            }
            // The day number is centred across the column and vertically between TopHeight and
            // TopHeight plus the date height.
            canvas.drawText("" + mWeekInfo.dateInWeek[i], mDayWidth / 2, OtherTools.getFontBaseline(mDateTextPaint
                    .getFontMetrics(), TopHeight,
                    getResources().getDimensionPixelSize(R.dimen.Month_Item_Date_Height) + TopHeight), mDateTextPaint);
            // getDayInWeek turns the column into a full date, including the neighbouring month for
            // out-of-month columns, so the lunar characters match the number shown.
            ChineseCalendar chineseCalendar = new ChineseCalendar(getDayInWeek(mWeekInfo, i));
            String lunar = chineseCalendar.getChinese(chineseCalendar.get(ChineseCalendar.CHINESE_DATE));
            // The first two characters of the lunar string are drawn one above the other at the
            // left margin, in two vertical bands set by resources; a string shorter than two
            // characters would make substring throw.
            canvas.drawText(lunar.substring(0, 1), getResources().getDimensionPixelSize(R.dimen.china_date_of_month_margin_left), OtherTools
                            .getFontBaseline(mChinaDateTextPaint
                                            .getFontMetrics(),
                                    getResources()
                                            .getDimensionPixelSize(R.dimen.Month_Item_First_China_Date_topPos),
                                    getResources()
                                            .getDimensionPixelSize(R.dimen.Month_Item_First_China_Date_Height)),
                    mChinaDateTextPaint);
            canvas.drawText(lunar.substring(1, 2), getResources().getDimensionPixelSize(R.dimen.china_date_of_month_margin_left),
                    OtherTools.getFontBaseline(mChinaDateTextPaint
                                    .getFontMetrics(), getResources().getDimensionPixelSize(R.dimen.Month_Item_First_China_Date_Height),
                            getResources().getDimensionPixelSize(R.dimen.Month_Item_Second_China_Date_Height)),
                    mChinaDateTextPaint);
            canvas.restore();
        }
    }

    private void drawEvent(Canvas canvas) {
        // Draws events directly in view coordinates, using the same two-pass placement as
        // calculateEventLocation with geometry computed in local variables. It draws nothing while
        // the row is shortened or before event data is set.
        if (!isShortened && mWeekEventData != null) {
            int eventTopPos = getResources().getDimensionPixelSize(R.dimen.Month_Item_Date_Height) +
                    getResources().getDimensionPixelSize(R.dimen.Month_Item_Top_Padding) * 2 +
                    getResources().getDimensionPixelSize(R.dimen.Month_Item_ChinaDate_Height);
            int eventHeight = (getHeight() - eventTopPos) / maxEvent;
            int eventWidth = getWidth() / 7;
            int eventCircleRadius = getResources().getDimensionPixelSize(R.dimen.event_circle_radius);
            int moreEventCircleRadius = getResources().getDimensionPixelSize(R.dimen.more_event_circle_radius);
            // Local ids placed in the current column, cleared for each column, so an event carried
            // in from the previous column is not placed again from the day's own list.
            ArrayList<Long> drawId = new ArrayList<>();
            for (int i = 0; i < 7; i++) {//绘制七天中每一天的事件
                // Bit j set means row j already holds an event on this day.
                int drawedLine = 0;
                Date currentDateEnd = CalendarTools.getDateFromIndex(year, month, Line, i, false);
                Date currentDateStart = CalendarTools.getDateFromIndex(year, month, Line, i, true);
                drawId.clear();
                int leftPos = eventWidth * i;
                //确定圆点的圆心横坐标
                int eventCircleX = leftPos + getResources().getDimensionPixelSize(R.dimen
                        .event_circleX_margin_left);
                if (mWeekEventData[i] != null) {//如果这一天存在事件
                    // With more than one event, a connector runs from the first row's centre to
                    // the last row's centre; clearVerticalLine later paints over the unused ends.
                    if (mWeekEventData[i].size() > 1) {
                        drawTheVerticalLine(canvas, eventTopPos, (float) (eventTopPos + eventHeight * (maxEvent -
                                0.5)), eventCircleX, eventHeight);
                    }

                    // First pass: events carried from the previous column go back into the same
                    // rows. eventTopPos moves down one row per j, so it always holds the top of
                    // row j.
                    for (int j = 0; j < maxEvent && !crossDayEvent.isEmpty(); j++) {
                        //如果存在跨天事件，则放在当前位置
                        if (crossDayEvent.get(j) != null) {
                            Event event = crossDayEvent.get(j);
                            if (event.getTimeEnd() != null) {
                                // The event still runs past this day, so it gets another
                                // full-width bar, with its title only in the last column.
                                if (event.getTimeEnd().after(currentDateEnd)) {//判断日期是否大于该天的最晚时间
                                    drawCrossDayRectF(canvas, eventHeight, eventWidth, eventCircleX,
                                            eventTopPos, event, eventCircleRadius);
                                    if (i == 6) {
                                        drawSummary(canvas, eventCircleX, eventCircleRadius, leftPos,
                                                eventTopPos, event, eventHeight, eventWidth);
                                    }
                                } else {
                                    // The event ends on this day: its title is drawn, and it
                                    // leaves the carry map.
                                    if (event.getSummary() != null) {
                                        drawSummary(canvas, eventCircleX, eventCircleRadius, leftPos,
                                                eventTopPos, event, eventHeight, eventWidth);
                                    }
                                    crossDayEvent.remove(j);
                                }
                            }
                            drawTheTypeCircle(canvas, eventCircleX, eventCircleRadius, eventHeight,
                                    event, event.getTimeBegin().before(currentDateEnd), eventTopPos, leftPos);
                            drawedLine = drawedLine | 1 << j;
                            drawId.add(event.getLocalId());
                        }
                        eventTopPos += eventHeight;
                    }

                    // Resets to the first row's top before the second pass.
                    eventTopPos = getResources().getDimensionPixelSize(R.dimen.Month_Item_Date_Height) +
                            getResources().getDimensionPixelSize(R.dimen.Month_Item_Top_Padding) * 2 +
                            getResources().getDimensionPixelSize(R.dimen.Month_Item_ChinaDate_Height);
                    int j = 0;
                    int k = 0;
                    // Second pass: j walks the rows and k walks the day's list; a row taken in the
                    // first pass is skipped without using up an event.
                    while (j < maxEvent && k < mWeekEventData[i].size()) {
                        //判断第j行是否已有事件
                        if (((drawedLine >> j & 1) == 0)) {
                            Event event = mWeekEventData[i].get(k);
                            //首先判断事件是否显示过
                            //如果是，直接跳到一个显示天的事件
                            while (drawId.contains(event.getLocalId()) && k < mWeekEventData[i].size() - 1) {
                                event = mWeekEventData[i].get(++k);
                            }
                            if (drawId.contains(event.getLocalId())) {
                                break;
                            }
                            if (event.getRepeatFreq() != null) {
                                //如果事件为重复事件
                                if (event.getSummary() != null) {
                                    drawSummary(canvas, eventCircleX, eventCircleRadius, leftPos, eventTopPos,
                                            event, eventHeight, eventWidth);
                                }
                            } else {
                                //如果事件非重复事件,且事件开始时间在日期最早时间之前，则不显示
                                if (i > 0 && event.getTimeBegin().before(currentDateStart)) {
                                    k++;
                                    continue;
                                }
                                //如果事件非重复事件，并且结束时间位于该天最晚时间之后，则为跨天事件
                                if (event.getTimeEnd() != null) {
                                    if (event.getTimeEnd().after(currentDateEnd)) {//判断日期是否大于该天的最晚时间
                                        drawCrossDayRectF(canvas, eventHeight, eventWidth, eventCircleX, eventTopPos,
                                                event, eventCircleRadius);
                                        if (i == 6 && event.getSummary() != null) {
                                            drawSummary(canvas, eventCircleX, eventCircleRadius, leftPos,
                                                    eventTopPos, event, eventHeight, eventWidth);
                                        }
                                        // Registers the event under row j, so the next column
                                        // places it in the same row.
                                        crossDayEvent.put(j, event);
                                    } else if (event.getSummary() != null) {
                                        drawSummary(canvas, eventCircleX, eventCircleRadius, leftPos,
                                                eventTopPos, event, eventHeight, eventWidth);
                                    }
                                } else if (event.getSummary() != null) {
                                    drawSummary(canvas, eventCircleX, eventCircleRadius, leftPos,
                                            eventTopPos, event, eventHeight, eventWidth);
                                }
                            }

                            drawedLine = drawedLine | 1 << j;
                            drawTheTypeCircle(canvas, eventCircleX, eventCircleRadius, eventHeight,
                                    event, event.getTimeBegin().before(currentDateStart), eventTopPos, leftPos);
                            k++;
                        }
                        j++;
                        eventTopPos += eventHeight;
                    }
                    eventTopPos = getResources().getDimensionPixelSize(R.dimen.Month_Item_Date_Height) +
                            getResources().getDimensionPixelSize(R.dimen.Month_Item_Top_Padding) * 2 +
                            getResources().getDimensionPixelSize(R.dimen.Month_Item_ChinaDate_Height);
                    // Paints over the connector's unused ends and adds the hidden-count badge when
                    // needed.
                    clearVerticalLine(canvas, leftPos, eventTopPos, eventHeight, drawedLine,
                            mWeekEventData[i], i, eventCircleX, moreEventCircleRadius, eventCircleRadius);
                }
            }
            // Carry state is cleared after the week, so it does not leak into the next draw or
            // into calculateEventLocation, which uses the same map.
            crossDayEvent.clear();
        }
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
        // Only schedules a redraw with the placement already in mWeekDatas; new event data has to
        // come through setWeekEventData.
        invalidate();
    }

    public void drawSelectLine(Canvas canvas) {
        // The same integer column width as mDayWidth.
        int eventWidth = getWidth() / 7;

        for (int i = 0; i < 7; i++) {
            mMonthStroke.setColor(getResources().getColor(R.color.MonthItemBackgroudStroke));
            mMonthStroke.setStrokeWidth(1.0f);
            // Each column gets a 1 px outline, so edges shared by neighbouring columns are drawn
            // twice in the same place.
            canvas.drawRect(i * eventWidth, 0, (i + 1) * eventWidth, getHeight(), mMonthStroke);
        }

        int todayIndex = mWeekInfo.todayIndex;
        // todayIndex is -1 when today is not in this row.
        if (todayIndex >= 0) {
            mMonthStroke.setColor(getResources().getColor(R.color.MonthItemBackgroudTodayStroke));
            mMonthStroke.setStrokeWidth(2.0f);
            // Today's outline is 2 px wide and inset by 1 px at the top and bottom, keeping the
            // stroke inside the view.
            canvas.drawRect(todayIndex * eventWidth, 1, (todayIndex + 1) * eventWidth, getHeight() - 1, mMonthStroke);
        }

        if (FocusItem != FOCUSNONE) {
            // Focus is shown as a filled 2 dp bar along the bottom edge of the focused column.
            canvas.drawRect(FocusItem * mDayWidth, getHeight() - OtherTools.dip2px(getContext(), 2.0f),
                    (FocusItem + 1) * mDayWidth, getHeight(), mSelectItemPaint);
        }
    }

    private void clearVerticalLine(Canvas canvas, int itemLeft, int itemTop, int eventHeight, int drawLine, ArrayList<Event>
                                           events, int dayOfWeek, int eventCircleX,
                                   int moreEventCircleRadius, int circleRadius) {
        // Scans the row bitmask for the number of placed events and the first and last used rows:
        // bits 0b0110 give circleNums 2, min 1 and max 2.
        int circleNums = 0;
        int min = 0;
        int max = 0;
        boolean isMinConfirmed = false;

        for (int i = 0; i < maxEvent; i++) {
            if ((1 << i & drawLine) != 0) {

                if (!isMinConfirmed) {
                    min = i;
                    isMinConfirmed = true;
                }
                circleNums++;
                max = i;
            }
        }
        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.Whole_Day_Event_Circle_Width);
        // A white box from the column's left edge to the circle's right edge covers the connector
        // above the top of the first used circle, less half a stroke width.
        canvas.drawRect(itemLeft, itemTop, eventCircleX + circleRadius, min * eventHeight + itemTop +
                (eventHeight / 2 - circleRadius) - strokeWidth / 2, mNormalBGPaint);
        // A second white box covers the connector from just below the last used circle to the
        // bottom of the event area.
        canvas.drawRect(itemLeft, (max + 1) * eventHeight + itemTop - (eventHeight / 2 - circleRadius) + strokeWidth / 2,
                eventCircleX + circleRadius, maxEvent *
                        eventHeight + itemTop, mNormalBGPaint);
        // The badge is drawn only when some of the day's events got no row.
        if (circleNums < events.size()) {
            drawExtraEvent(canvas, circleNums, itemTop, eventCircleX, moreEventCircleRadius, events,
                    eventHeight, max, circleRadius, min);
        }
    }

    public void drawExtraEvent(Canvas canvas, int alreadyDrawedNum, int circletopPos, int eventCircleX,
                               int moreEventCircleRadius, ArrayList<Event> events, int eventHeight, int max, int circleRadius, int min) {

        mEventCirclePaint.setColor(getResources().getColor(R.color.TypeFive));
        mEventCirclePaint.setStyle(Paint.Style.FILL);
        // When at least one event is placed, a line joins the badge to the top of the first used
        // circle.
        if (alreadyDrawedNum != 0) {
            canvas.drawLine(eventCircleX, circletopPos / 2, eventCircleX, min * eventHeight + circletopPos + (eventHeight
                    / 2 - circleRadius), mVerticalLinePaint);
        }
        // circletopPos / 2 is the middle of the header, because circletopPos is the top of the
        // event area in view coordinates.
        canvas.drawCircle(eventCircleX, circletopPos / 2, moreEventCircleRadius, mEventCirclePaint);
        mEventCirclePaint.setColor(getResources().getColor(R.color.Hiding_Day_Event));
        mEventCirclePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.Hiding_Day_Event_Num_TextSize));
        mEventCirclePaint.setTextAlign(Paint.Align.CENTER);
        float baseline = OtherTools.getFontBaseline(mEventCirclePaint.getFontMetrics(), 0, 0) + circletopPos / 2;
        // More than 9 hidden events show the bare number; otherwise the badge shows "+n", as in
        // drawTopCircle.
        if (events.size() - alreadyDrawedNum > 9) {
            canvas.drawText(String.valueOf(events.size() - alreadyDrawedNum), eventCircleX, baseline,
                    mEventCirclePaint);
        } else {
            canvas.drawText("+" + (events.size() - alreadyDrawedNum), eventCircleX, baseline,
                    mEventCirclePaint);
        }
    }

    public void drawTheVerticalLine(Canvas canvas, int circletopPos, float stopY, int eventCircleX, int eventHeight) {
        mVerticalLinePaint.setStyle(Paint.Style.FILL);
        // The line starts at the centre of the first row, eventHeight / 2 below circletopPos.
        canvas.drawLine(eventCircleX, eventHeight / 2 + circletopPos, eventCircleX, stopY, mVerticalLinePaint);
    }

    private void drawSummary(Canvas canvas, int circleX, int circleRadius, int itemLeft, int topPosition, Event event,
                             int eventHeight, int eventWidth) {
        Paint.FontMetrics fontMetrics = mEventTextPaint.getFontMetrics();
        // The baseline is centred in the row that starts at topPosition.
        float baseline = OtherTools.getFontBaseline(fontMetrics, 0, 0) + topPosition + eventHeight / 2;
        // The circle's margin from the column edge is left free on both sides: itemLeft 200,
        // circleX 212 and a width of 100 put the text at x 224 with 76 px available.
        float availableTextWidth = eventWidth - (circleX - itemLeft) * 2;
        String ellipsizeStr = (String) TextUtils.ellipsize(event.getSummary(), mEventTextPaint, availableTextWidth,
                TextUtils.TruncateAt.END);
        // circleX - itemLeft + circleX equals itemLeft plus twice the margin.
        canvas.drawText(ellipsizeStr, circleX - itemLeft + circleX, baseline, mEventTextPaint);
    }

    private void drawCrossDayRectF(Canvas canvas, int eventHeight, int width, int eventCircleX, int topPosition, Event
            event, int circleRadius) {
        // The bar runs rightwards from the circle's centre by one column width, reaching the same
        // point in the next column, where that column's circle covers its end.
        RectF r = new RectF();
        r.left = eventCircleX;
        r.top = eventHeight / 2 + topPosition - circleRadius;
        r.right = eventCircleX + width;
        r.bottom = eventHeight / 2 + topPosition + circleRadius;

        if (event.getType() != null) {
            mEventCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(event
                    .getType().intValue())));
        } else {
            mEventCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong((int)
                    EventTool.DefaultTypeLong.longValue())));
        }

        mEventCirclePaint.setStyle(Paint.Style.FILL);
        // Alpha is applied after setColor, which would otherwise reset it.
        mEventCirclePaint.setAlpha(getResources().getInteger(R.integer.draw_rect_paint_alfa));
        canvas.drawRect(r, mEventCirclePaint);
        mEventCirclePaint.setAlpha(255);
    }

    private void drawTheTypeCircle(Canvas canvas, int circleX, int circleRadius, int eventHeight,
                                   Event event, boolean isFromYesterday, int topPos, int itemleft) {

        // These bounds are in view coordinates, unlike the rectF field, which is relative to a
        // row.
        RectF rectF = new RectF();
        rectF.left = circleX - circleRadius;
        rectF.top = eventHeight / 2 - circleRadius + topPos;
        rectF.right = circleX + circleRadius;
        rectF.bottom = eventHeight / 2 + circleRadius + topPos;
        if (event.getType() != null) {
            mEventCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(event
                    .getType().intValue())));
        } else {
            mEventCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong((int)
                    EventTool.DefaultTypeLong.longValue())));
        }
        if (event.getRepeatFreq() == null) {
            // isFromYesterday adds a translucent piece from the column's left edge to the circle's
            // centre, so it meets the previous column's bar.
            if (isFromYesterday) {
                //如果类型为非重复事件且来自昨天，绘制事件同时绘制矩形的背景
                mEventCirclePaint.setStyle(Paint.Style.FILL);
                mEventCirclePaint.setAlpha(getResources().getInteger(R.integer.draw_rect_paint_alfa));
                canvas.drawRect(itemleft, eventHeight / 2 + topPos - circleRadius, circleX, eventHeight / 2 +
                        circleRadius + topPos, mEventCirclePaint);
                mEventCirclePaint.setAlpha(255);
            }
        }
        mEventCirclePaint.setStyle(Paint.Style.FILL);
        mEventCirclePaint.setColor(Color.WHITE);
        // A white disc hides whatever lies under the circle before the type mark is drawn.
        canvas.drawArc(rectF, 0, 360, false, mEventCirclePaint);
        if (event.getType() != null) {
            mEventCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(event
                    .getType().intValue())));
        } else {
            mEventCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong((int)
                    EventTool.DefaultTypeLong.longValue())));
        }
        // Marks follow the same rules as in drawTypeCircle: filled for whole-day events, a ring
        // for zero length, and a half fill plus ring for other timed events.
        if (event.getIsWholeDayEvent() != null) {
            if (event.getIsWholeDayEvent()) {
                mEventCirclePaint.setStyle(Paint.Style.FILL);
                mEventCirclePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen
                        .Whole_Day_Event_Circle_Width));
                canvas.drawCircle(circleX, eventHeight / 2 + topPos, circleRadius, mEventCirclePaint);
            } else if (event.getTimeEnd() == null || event.getTimeBegin() == null) {
            } else {
                if (event.getTimeBegin().getTime() == event.getTimeEnd().getTime()) {
                    mEventCirclePaint.setStyle(Paint.Style.STROKE);
                    mEventCirclePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen
                            .Whole_Day_Event_Circle_Width));
                    canvas.drawArc(rectF, 0, 360, false, mEventCirclePaint);
                } else {
                    mEventCirclePaint.setStyle(Paint.Style.FILL);
                    canvas.drawArc(rectF, 45, 180, false, mEventCirclePaint);
                    mEventCirclePaint.setStyle(Paint.Style.STROKE);
                    mEventCirclePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen
                            .Part_Day_Event_Circle_Width));
                    canvas.drawArc(rectF, 0, 360, false, mEventCirclePaint);
                }
            }
        }

    }

    /**
     * 获取表格中某一格对应的日期
     *
     * @param weekInfo
     * @param Index    表格中的index
     * @return
     */
    public Calendar getDayInWeek(WeekInfo weekInfo, int Index) {
        // Calendar.getInstance keeps the current time of day; only the date fields are changed
        // below.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        // A column outside the displayed month belongs to the previous month when its day number
        // is above 20, as at the start of row 0, and to the next month otherwise, as at the end of
        // the last rows.
        if (((mWeekInfo.weekMask >> Index & 1) != 1)) {
            if (weekInfo.dateInWeek[Index] > 20) {
                calendar.add(Calendar.MONTH, -1);
            } else {
                calendar.add(Calendar.MONTH, 1);
            }
        }
        // Example: in row 0 of a month that starts on a Wednesday, column 0 holds a day in the
        // high twenties that is not in the mask, so it resolves to that day of the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, weekInfo.dateInWeek[Index]);
        return calendar;
    }

    public ArrayList<Event>[] getWeekEventData() {
        return mWeekEventData;
    }

    public ValueAnimator shortenHeightAnimator(final boolean open) {
        // open true collapses toward the header, taking the value to 100; false expands back to 0.
        // Starting from the current value lets a reversed animation continue from where the last
        // one stopped. The caller must start the returned animator.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(heightAnimatorValue, open ? MAX_ANIMATOR_VALUE : 0);
        valueAnimator.setDuration(DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                heightAnimatorValue = (float) animation.getAnimatedValue();
                // requestLayout makes onMeasure apply the new value to the height, and invalidate
                // redraws with the moved event area.
                requestLayout();
                invalidate();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // isShortened turns false as soon as an expansion starts, but turns true only when
                // a collapse finishes; a cancelled animation leaves it unchanged.
                if (!open) {
                    isShortened = false;
                }
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (open) {
                    isShortened = true;
                }
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return valueAnimator;

    }


    /**
     * 一周中的天数（描述一周）
     */
    class WeekInfo {
        /**
         * Bit i is set when column i falls in the displayed month.
         */
        int weekMask = 0;
        /**
         * Stays -1 unless today's date falls in this row.
         */
        int todayIndex = -1;
        /**
         * Day-of-month number for each column, including days of the neighbouring months.
         */
        int[] dateInWeek = new int[7];

        /**
         * 一周中的天数（描述一周）
         *
         * @param year
         * @param month
         * @param week
         */
        WeekInfo(int year, int month, int week) {
            GregorianCalendar today = new GregorianCalendar();
            GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
            // 0 for Sunday through 6 for Saturday. The next step moves week * 7 - firstDay days
            // from the 1st to reach the row's first column in a Sunday-first grid. For example,
            // week 0 of a month starting on Wednesday (firstDay 3) goes back 3 days to the
            // preceding Sunday, and week 1 goes forward 4 days.
            int firstDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            // 移动到该行的第一天
            calendar.add(Calendar.DAY_OF_MONTH, week * 7 - firstDay);
            for (int i = 0; i < 7; i++) {
                // month is zero-based, matching Calendar.MONTH.
                if (calendar.get(Calendar.MONTH) == month) {
                    weekMask |= 1 << i;
                }

                // Year, month and day are all compared, because a row can cross a month or year
                // boundary.
                if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                        today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                        today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                    todayIndex = i;
                }

                dateInWeek[i] = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }


    /**
     * Runs on the worker thread and only builds data; the result reaches the UI only through
     * handler. For each column, it first puts events carried from the previous column back into
     * their rows, then fills the free rows from the day's own list in order, up to maxEvent rows.
     */
    private void calculateEventLocation(ArrayList<Event>[] weekEventData) {
        // A null array sends no message, so the previous placement stays on screen.
        if (weekEventData != null) {
            Date currentDateStart;
            Date currentDateEnd;
            ArrayList<DayEvents> weekDayEvents = new ArrayList<>(7);
            ArrayList<EventAddress> dayEventAddresses;
            int maxLine;
            int minLine;
            boolean isFirstEvent;
            int drawedLine;
            // Local ids placed in the current column, so an event already restored from the carry
            // map is not placed again from the day's own list.
            ArrayList<Long> drawId = new ArrayList<>();
            for (int i = 0; i < 7; i++) {//计算七天中每一天的事件位置
                // isFirstEvent lets the first placed row set both minLine and maxLine; a day with
                // no placed event keeps both at 0.
                isFirstEvent = true;
                maxLine = 0;
                minLine = 0;
                dayEventAddresses = new ArrayList<>();
                drawedLine = 0;
                // The next day's 00:00: an event ending there (a whole-day event) ends on this day.
                currentDateEnd = CalendarTools.getDateFromIndex(year, month, Line, i + 1, true);
                currentDateStart = CalendarTools.getDateFromIndex(year, month, Line, i, true);
                drawId.clear();
                //确定圆点的圆心横坐标
                eventCircleX = getResources().getDimensionPixelSize(R.dimen
                        .event_circleX_margin_left);
                if (weekEventData[i] != null) {//如果这一天存在事件
                    // First pass: row j takes the event carried in under key j, if there is one;
                    // rows without a carried event are left for the second pass.
                    for (int j = 0; j < maxEvent; j++) {
                        if (!crossDayEvent.isEmpty()) {
                            //如果跨天事件存在，且存在于当前位置
                            if (crossDayEvent.get(j) == null) {
                                continue;
                            } else {
                                //如果存在跨天事件，则放在当前位置
                                if (crossDayEvent.get(j) != null) {
                                    Event event = crossDayEvent.get(j);
                                    if (event.getTimeEnd() != null) {
                                        // The carried event still runs past this day, so it
                                        // becomes another full-width piece with endPos mDayWidth
                                        // and stays in the map for the next column.
                                        if (event.getTimeEnd().after(currentDateEnd)) {//判断日期是否大于该天的最晚时间
                                            EventAddress eventAddress = new EventAddress();
                                            eventAddress.setRow(j);
                                            eventAddress.setEvent(event);
                                            eventAddress.setIsCrossDay(true);
                                            eventAddress.setEndPos(mDayWidth);
                                            if (isFirstEvent) {
                                                maxLine = j;
                                                minLine = j;
                                                isFirstEvent = false;
                                            }
                                            if (j > maxLine) {
                                                maxLine = j;
                                            }
                                            if (j < minLine) {
                                                minLine = j;
                                            }
                                            // startPos 0 joins the bar to the column's left edge
                                            // when the event began on an earlier day; otherwise
                                            // the bar starts at the circle.
                                            if (event.getTimeBegin().before(currentDateStart)) {
                                                eventAddress.setStartPos(0);
                                            } else {
                                                eventAddress.setStartPos(eventCircleX);
                                            }
                                            dayEventAddresses.add(eventAddress);
                                        } else {
                                            // The event ends on this day. If it began earlier, it
                                            // gets a closing piece from the left edge to the
                                            // circle centre (endPos eventCircleX), which is where
                                            // drawWeekEvents writes its title. It then leaves the
                                            // map.
                                            EventAddress eventAddress = new EventAddress();
                                            eventAddress.setRow(j);
                                            eventAddress.setEvent(event);
                                            if (isFirstEvent) {
                                                maxLine = j;
                                                minLine = j;
                                                isFirstEvent = false;
                                            }
                                            if (j > maxLine) {
                                                maxLine = j;
                                            }
                                            if (j < minLine) {
                                                minLine = j;
                                            }
                                            if (event.getTimeBegin().before(currentDateStart)) {
                                                eventAddress.setStartPos(0);
                                                eventAddress.setEndPos(eventCircleX);
                                                eventAddress.setIsCrossDay(true);
                                            }
                                            dayEventAddresses.add(eventAddress);
                                            crossDayEvent.remove(j);
                                        }
                                    }
                                    // The row is marked taken and the id remembered whichever
                                    // branch ran, so the second pass neither reuses the row nor
                                    // places the event again.
                                    drawedLine = drawedLine | 1 << j;
                                    drawId.add(event.getLocalId());
                                }
                            }
                        }
                    }


                    int j = 0;
                    int k = 0;
                    // Second pass: j walks the rows and k walks the day's list. A row taken in the
                    // first pass advances j without using up an event, so new events fill the free
                    // rows in list order; with rows 0 and 2 carried and maxEvent 4, the first two
                    // new events go to rows 1 and 3.
                    while (j < maxEvent && k < weekEventData[i].size()) {
                        //判断第j行是否已有事件
                        if (((drawedLine >> j & 1) == 0)) {
                            Event event = weekEventData[i].get(k);
                            //首先判断事件是否显示过
                            //如果是，直接跳到一个显示天的事件
                            while (drawId.contains(event.getLocalId()) && k < weekEventData[i].size() - 1) {
                                event = weekEventData[i].get(++k);
                            }
                            if (drawId.contains(event.getLocalId())) {
                                break;
                            }
                            // A repeating event is placed as a single-day entry with no bar. One
                            // with a null summary still uses up row j and its list position but
                            // gets no address.
                            if (event.getRepeatFreq() != null) {
                                //如果事件为重复事件
                                if (event.getSummary() != null) {
                                    EventAddress eventAddress = new EventAddress();
                                    if (isFirstEvent) {
                                        maxLine = j;
                                        minLine = j;
                                        isFirstEvent = false;
                                    }
                                    if (j > maxLine) {
                                        maxLine = j;
                                    }
                                    if (j < minLine) {
                                        minLine = j;
                                    }
                                    eventAddress.setRow(j);
                                    eventAddress.setEvent(event);
                                    dayEventAddresses.add(eventAddress);
                                }
                            } else {
                                //如果事件非重复事件,且事件开始时间在日期最早时间之前，则不显示
                                if (i > 0 && event.getTimeBegin().before(currentDateStart)) {
                                    k++;
                                    continue;
                                }
                                //如果事件非重复事件，并且结束时间位于该天最晚时间之后，则为跨天事件
                                if (event.getTimeEnd() != null) {
                                    // The event ends after the next day's midnight, so it
                                    // continues into the next column: it gets a full-width piece
                                    // to mDayWidth and is entered in the map under row j, which
                                    // keeps it in the same row there.
                                    if (event.getTimeEnd().after(currentDateEnd)) {//判断日期是否大于该天的最晚时间
                                        EventAddress eventAddress = new EventAddress();
                                        if (isFirstEvent) {
                                            maxLine = j;
                                            minLine = j;
                                            isFirstEvent = false;
                                        }
                                        if (j > maxLine) {
                                            maxLine = j;
                                        }
                                        if (j < minLine) {
                                            minLine = j;
                                        }
                                        eventAddress.setRow(j);
                                        eventAddress.setEvent(event);
                                        eventAddress.setIsCrossDay(true);
                                        eventAddress.setEndPos(mDayWidth);
                                        if (event.getTimeBegin().before(currentDateStart)) {
                                            eventAddress.setStartPos(0);
                                        } else {
                                            eventAddress.setStartPos(eventCircleX);
                                        }
                                        dayEventAddresses.add(eventAddress);
                                        // The next column's first pass finds this entry by the
                                        // same row key.
                                        crossDayEvent.put(j, event);
                                    } else {
                                        EventAddress eventAddress = new EventAddress();
                                        if (isFirstEvent) {
                                            maxLine = j;
                                            minLine = j;
                                            isFirstEvent = false;
                                        }
                                        if (j > maxLine) {
                                            maxLine = j;
                                        }
                                        if (j < minLine) {
                                            minLine = j;
                                        }
                                        eventAddress.setRow(j);
                                        eventAddress.setEvent(event);
                                        // Only reachable in column 0, since later columns skipped
                                        // such events: an event that began on an earlier day and
                                        // ends today gets the closing piece from the left edge to
                                        // the circle.
                                        if (event.getTimeBegin().before(currentDateStart)) {
                                            eventAddress.setIsCrossDay(true);
                                            eventAddress.setStartPos(0);
                                            eventAddress.setEndPos(eventCircleX);
                                        }
                                        dayEventAddresses.add(eventAddress);
                                    }
                                } else {
                                    // An event without an end time is placed as a single-day
                                    // entry.
                                    EventAddress eventAddress = new EventAddress();
                                    if (isFirstEvent) {
                                        maxLine = j;
                                        minLine = j;
                                        isFirstEvent = false;
                                    }
                                    if (j > maxLine) {
                                        maxLine = j;
                                    }
                                    if (j < minLine) {
                                        minLine = j;
                                    }
                                    eventAddress.setRow(j);
                                    eventAddress.setEvent(event);
                                    dayEventAddresses.add(eventAddress);
                                }
                            }

                            // The row is marked taken, and k moves on even when a repeating event
                            // got no address.
                            drawedLine = drawedLine | 1 << j;
                            k++;
                        }
                        j++;
                    }
                    // Each day gets an entry at position i; a day with no list gets null, which
                    // onDraw skips.
                    weekDayEvents.add(i, new DayEvents(dayEventAddresses, minLine, maxLine));
                } else {
                    weekDayEvents.add(i, null);
                }
            }
            // Clearing after the last column stops an event still running at the week's end from
            // carrying into the next computation; column 6 already gave such events bars reaching
            // the row's edge.
            crossDayEvent.clear();
            // Message.obtain reuses a pooled message; obj carries the seven-entry list to
            // handleMessage.
            Message message = Message.obtain();
            message.obj = weekDayEvents;

            handler.sendMessage(message);
        }
    }

    /**
     * Placement result for one column: the event addresses plus the first and last used rows,
     * which drawLine uses to draw the connector.
     */
    class DayEvents {
        private ArrayList<EventAddress> eventAddresses;
        private int minLine;
        private int maxLine;

        public DayEvents(ArrayList<EventAddress> eventAddresses, int minLine, int maxLine) {
            this.eventAddresses = eventAddresses;
            this.minLine = minLine;
            this.maxLine = maxLine;
        }
    }

    /**
     * Where one event sits in a column: its row and, for bar pieces, the bar's horizontal extent
     * in column coordinates.
     */
    class EventAddress {
        private int row;
        private Event event;
        /**
         * Set for both kinds of bar piece: full-width pieces that continue to the next day, and
         * closing pieces that join from the previous day.
         */
        private boolean isCrossDay = false;
        /**
         * 0 joins the previous column; eventCircleX starts the bar at the circle.
         */
        private int startPos;
        /**
         * mDayWidth runs to the next column. eventCircleX marks a closing piece, which
         * drawWeekEvents recognises because it is less than half the column width.
         */
        private int endPos;

        public int getRow() {
            return row;
        }

        public Event getEvent() {
            return event;
        }

        public void setEvent(Event event) {
            this.event = event;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public boolean isCrossDay() {
            return isCrossDay;
        }

        public void setIsCrossDay(boolean isCrossDay) {
            this.isCrossDay = isCrossDay;
        }

        public int getStartPos() {
            return startPos;
        }

        public void setStartPos(int startPos) {
            this.startPos = startPos;
        }

        public int getEndPos() {
            return endPos;
        }

        public void setEndPos(int endPos) {
            this.endPos = endPos;
        }
    }


}
