/*
 * Draws one week as seven day columns: an all-day band pinned at the top and a vertically
 * scrolling 24-hour timed area below it, and lets the user drag event times or mark a new time
 * range. setmWeekEvents submits calculatePos to the hosting activity's thread pool, which places
 * all-day events in rows carried from day to day and timed events in up to five side-by-side
 * sub-columns, then posts the result to mHandler. mHandler applies only the newest placement and
 * repaints. onDraw paints the grid, hour labels, timed events, the drag holder and finally the
 * all-day band at the current scroll offset. Touches go first to actTempRect for the drag holder
 * and then to a GestureDetector whose callbacks scroll, fling, open events, or start and end drag
 * mode, with tryStopActiveMode saving dragged times through CalendarPresenter.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;
import android.widget.Toast;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.R;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.component.calendar.Interface.IUpdatable;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.EventTool;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Future;

/**
 * Acts as its own GestureDetector listener, so onDown, onScroll, onFling, onLongPress and
 * onSingleTapUp below are the gesture handlers; of the IUpdatable hooks only refreshEvent does
 * anything.
 */
public class SingMonthWeekView extends View implements GestureDetector.OnGestureListener, IUpdatable {

    private static final String DEBUG_TAG = SingMonthWeekView.class.getSimpleName();
    /**
     * Width cached in onLayout; used as the right end of full-width lines, the all-day clip and
     * the expand strip.
     */
    private int viewWidth;
    private TextPaint mEventTextPaint;
    private GestureDetector mGestureDetector;
    private Scroller mScroller;
    private Paint mBackGroundPaint;
    /**
     * One seventh of the view width, by integer division; the sub-column width used for timed
     * events is mDayWidth / 5.
     */
    private int mDayWidth;
    /**
     * Height of a full day in pixels, 96 slots of slotHeight; also the bottom of the timed area
     * below getDifHeight.
     */
    private int mDayHeight;
    private int slotHeight;
    /**
     * When true, the next placement mHandler applies scrolls to the current hour, provided the
     * view already has a size.
     */
    private boolean isFirstEntry = true;
    /**
     * Raw per-day lists from the last setmWeekEvents call, indexed by day offset from beginDate;
     * kept so onLayout can place them again with real sizes.
     */
    private ArrayList<Event>[] mWeekEvents;
    /**
     * Per-day all-day placements: column is the row, and startPos and endPos are x offsets inside
     * the day column. Null until the first placement is applied.
     */
    private ArrayList<EventCollider>[] mAllDayEvent;
    /**
     * Per-day timed events sorted by compareTo, each with a pixel y range and a sub-column in
     * column, or -1 when all five sub-columns were taken.
     */
    private ArrayList<EventCollider>[] mColliderGroup;
    /**
     * Hours that fit in the view height; read only in onLayout when the size changes.
     */
    private int hourInScreen = 6;
    private Paint mVerticalLinePaint;
    /**
     * Largest number of all-day events on any single day of the shown week; sets the band's height
     * and getTotalHeight.
     */
    private int mMaxAlldayNum = 0;
    /**
     * Rows shown while the band is collapsed; above this count a strip with a chevron is drawn and
     * taps on it expand the band.
     */
    private int allowedMaxAllDayNum = 2;
    private boolean isExtended = false;
    /**
     * Height of the expand or collapse strip drawn under the all-day rows.
     */
    private int extraAllDayEventHeight = getResources().getDimensionPixelSize(R.dimen.extra_All_Day_Event_Height);
    private Paint mEventRectPaint = new Paint();
    private Paint mCirclePaint = new Paint();
    private Paint mHolderPaint = new Paint();
    private Paint mTimeTextPaint;
    /**
     * First day of the shown week; slot indexes, getDateFromIndex, getDateFromFinger and the
     * placement all count from this time.
     */
    private Date beginDate;
    private Paint mHolderTimeTextPaint = new Paint();
    private Paint mHolderTimeLine = new Paint();

    /**
     * Non-null only in drag mode. A collider with a null event is a new-range selection; otherwise
     * it wraps the existing event being retimed.
     */
    private EventCollider activedEvent = null;

    /**
     * Built in the constructor, so it handles messages on the thread that created the view, where
     * fields read by onDraw are replaced.
     */
    private Handler mHandler;
    private final int DATA_OK = 1;
    /**
     * Slots the holder and the scroll move on each computeScroll step while a drag rests near the
     * top or bottom edge.
     */
    private static final int AUTO_SCROLL_DISTANCE = 2;
    /**
     * Size, in slots, of the grab zones just before the holder's begin and just after its end.
     */
    private static final int MIN_TOUCH_DISTANCE = 2;
    private static final int MIN_EDGE_DISTANCE = AUTO_SCROLL_DISTANCE * 50;
    /**
     * Height of one all-day row; the type marker in a row has radius alldayItemHeight / 3.
     */
    private int alldayItemHeight = getResources().getDimensionPixelSize(R.dimen.Week_view_Alldayevent_height);
    private int currentDayOfWeek = -1;
    /**
     * Number of sub-columns per day; matches the mDayWidth / 5 width used when drawing and
     * hit-testing.
     */
    private static final int MAX_DAY_COLLISION_EVENT = 5;
    /**
     * Bounds reused for every arc drawn in drawNormalTypeCircle, so drawing allocates no
     * rectangle.
     */
    private RectF typeCircleRectF = new RectF();

    /**
     * Gap in pixels between an event's sub-column and its summary text.
     */
    private int marginText = 10;
    /**
     * Pixels taken off the right of each sub-column bar and off the marker diameter, leaving a gap
     * between neighbours.
     */
    private int marginRect = 2;
    /**
     * Handle of the newest submitted placement; cancelled when a newer week is set.
     */
    private Future mFuture;
    /**
     * Counts the placements asked for; mHandler applies only the result of the latest one.
     */
    private int mPlacementNumber = 0;

    /**
     * from a weeks event to calculate the displayed posion of each event
     * @param year
     * @param month
     * @param index
     * @param weekevents
     */
    public void setmWeekEvents(int year, int month, int index, ArrayList<Event>[] weekevents) {
        // CalendarTools.getDateFromIndex turns year, month and index into the week's first date,
        // and the Date overload does the work.
        setmWeekEvents(CalendarTools.getDateFromIndex(year, month, index, 0, true), weekevents);
    }

    public void setIsFirstEntry(boolean isFirstEntry) {
        // Passing true asks the next applied placement to scroll to the current hour.
        this.isFirstEntry = isFirstEntry;
    }

    /**
     * from a weeks event to calculate the displayed posion of each event
     * @param date
     * @param weekevents
     */
    public void setmWeekEvents(final Date date, final ArrayList<Event>[] weekevents) {
        // calculatePos reads this field from the worker thread, not a copy, so it is set before
        // the task is submitted.
        this.beginDate = date;
        this.mWeekEvents = weekevents;
        // Taken on the caller's thread. Example: two calls in a row give 1 and 2; if the first
        // task's message arrives last, its arg1 of 1 no longer equals mPlacementNumber and
        // mHandler drops it.
        final int placement = ++mPlacementNumber;
        if(mFuture!=null){
            // An earlier placement still pending for a previous week is cancelled before the new
            // one is submitted; one already running still sends its result, which mHandler drops.
            mFuture.cancel(true);
        }
        // The host must be a CalendarActivity; the cast throws ClassCastException for any other
        // context.
        mFuture = ((CalendarActivity) getContext()).getCalendarMonthFragment().getmThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                calculatePos(weekevents, placement);
            }
        });
    }

    /**
     * Builds new arrays in locals that shadow the fields, so onDraw never reads a half-built
     * result. mDayWidth, slotHeight and mDayHeight are read from the fields; a placement run
     * before layout gets zero sizes and is redone by onLayout.
     */
    private void calculatePos(final ArrayList<Event>[] weekevents, int placement) {
        ArrayList<EventCollider>[] mAllDayEvent;
        ArrayList<EventCollider>[] mColliderGroup;
        int mMaxAlldayNum;
        // 收集每天的全天事件
        mAllDayEvent = new ArrayList[weekevents.length];
        // What is drawn for each day: copies of carried-over events plus the day's own placed
        // events, each given a row.
        ArrayList<EventCollider>[] resultAlldayEvent = new ArrayList[weekevents.length];
        mColliderGroup = new ArrayList[weekevents.length];
        mMaxAlldayNum = 0;
        // stepDayEvent maps row to the event carried in from the previous day; nextDayEvent
        // collects events that continue past the current day, keyed by their row.
        HashMap<Integer, EventCollider> stepDayEvent = new HashMap<Integer, EventCollider>();
        HashMap<Integer, EventCollider> nextDayEvent = new HashMap<Integer, EventCollider>();
        // Days go in order because rows carry from day i into day i + 1.
        for (int i = 0; i < weekevents.length; i++) {
            mAllDayEvent[i] = new ArrayList<EventCollider>();
            resultAlldayEvent[i] = new ArrayList<EventCollider>();
            mColliderGroup[i] = new ArrayList<EventCollider>();
            // getIsWholeDayEvent sends each event to exactly one of the two lists.
            for (Event event : weekevents[i]) {
                if (event.getIsWholeDayEvent() == true) {
                    mAllDayEvent[i].add(new EventCollider(event));
                } else {
                    mColliderGroup[i].add(new EventCollider(event));
                }
            }
            //放置全天事件
            {
                // A running maximum, so day i loops over rows up to the largest count seen so far.
                // Example: counts 1, 3, 2 give row limits 1, 3, 3.
                mMaxAlldayNum = Math.max(mMaxAlldayNum, mAllDayEvent[i].size());
                //将上一天集合的事件一一放入本天
                stepDayEvent.clear();
                stepDayEvent.putAll(nextDayEvent);
                nextDayEvent.clear();
                // Start of day i, stepped by exactly 24 hours from beginDate; the day ends at
                // beginTime + DAY_IN_MILLIS.
                long beginTime = beginDate.getTime() + i * DateUtils.DAY_IN_MILLIS;
                //使用位模式
                int lineDrawed = 0;
                ArrayList<EventCollider> registeredEvents = new ArrayList<EventCollider>();
                for (Iterator<Integer> rowIterator = stepDayEvent.keySet().iterator(); rowIterator.hasNext(); ) {
                    int index = rowIterator.next();
                    // Example: events carried in rows 0 and 2 give lineDrawed 0b101 = 5, leaving
                    // row 1 free for the day's own events.
                    lineDrawed |= (1 << index);
                    // Lets the fill loop skip the day's own copy of an event already shown in a
                    // carried row.
                    registeredEvents.add(stepDayEvent.get(index));
                }
                // j walks rows and index walks the day's own all-day list; each row takes its
                // carried event or the next own event that is not already carried.
                for (int j = 0, index = 0; j < mMaxAlldayNum; ) {
                    if (((lineDrawed >> j) & 1) == 1) {
                        // A new collider per day keeps this day's startPos and endPos from
                        // overwriting the previous day's entry, while nextDayEvent keeps passing
                        // along the original.
                        EventCollider eventCollider = new EventCollider(stepDayEvent.get(j).event);
                        //如果它的结束时间超出了今天进入下一天
                        if (eventCollider.event.getTimeEnd().getTime() > (beginTime + DateUtils.DAY_IN_MILLIS)) {
                            // The event stays in row j on the next day too.
                            nextDayEvent.put(j, stepDayEvent.get(j));
                        }
                        // Default: both ends at the marker centre, a zero-width bar; repeating
                        // events keep this.
                        eventCollider.startPos = alldayItemHeight / 2;
                        eventCollider.endPos = alldayItemHeight / 2;
                        if (eventCollider.event.getRepeatFreq() == null) {
                            // For all-day bars, startPos and endPos are x offsets inside the day
                            // column. 0 means the event began on an earlier day, so the bar
                            // reaches the left edge. mDayWidth means it continues past today, so
                            // the bar reaches the right edge. Otherwise the end sits at the circle
                            // centre. Repeating events are never stretched.
                            eventCollider.startPos = eventCollider.event.getTimeBegin().getTime() < beginTime ? 0 : alldayItemHeight / 2;
                            eventCollider.endPos = eventCollider.event.getTimeEnd().getTime() > (beginTime + DateUtils.DAY_IN_MILLIS) ? mDayWidth : alldayItemHeight / 2;
                        }
                        // Row index; drawAllDayEvent moves down column * alldayItemHeight.
                        eventCollider.column = j;
                        resultAlldayEvent[i].add(eventCollider);
                        j++;
                    } else {
                        if (index < mAllDayEvent[i].size()) {
                            EventCollider event = mAllDayEvent[i].get(index);
                            boolean isRegistered = false;
                            for (EventCollider e : registeredEvents) {
                                // A match by getLocalId means the event already fills a carried
                                // row, so only index advances and the same row j is tried with the
                                // next own event.
                                if (e.event.getLocalId() == event.event.getLocalId()) {
                                    isRegistered = true;
                                }
                            }
                            if (isRegistered) {
                                index++;
                                continue;
                            }
                            // An own event ending after today keeps row j on the following days.
                            if (event.event.getTimeEnd().getTime() > (beginTime + DateUtils.DAY_IN_MILLIS)) {
                                nextDayEvent.put(j, event);
                            }
                            event.startPos = alldayItemHeight / 2;
                            event.endPos = alldayItemHeight / 2;
                            if (event.event.getRepeatFreq() == null) {
                                event.startPos = event.event.getTimeBegin().getTime() < beginTime ? 0 : alldayItemHeight / 2;
                                event.endPos = event.event.getTimeEnd().getTime() > (beginTime + DateUtils.DAY_IN_MILLIS) ? mDayWidth : alldayItemHeight / 2;
                            }
                            event.column = j;
                            resultAlldayEvent[i].add(event);
                            j++;
                        } else {
                            // No own events are left, so this row stays empty; continue skips
                            // index++.
                            j++;
                            continue;
                        }
                        // index advances only after an own event was placed.
                        index++;
                    }
                }
            }
            //放置普通事件
            {
                // compareTo puts earlier starts first and, for equal starts, the longer event
                // first, so first-fit below gives long events the lower sub-columns.
                Collections.sort(mColliderGroup[i]);
                // A day holds at most five side-by-side columns, each mDayWidth / 5 wide. An
                // event that collides in all five keeps column -1 and is not drawn or hit-tested.
                ArrayList<EventCollider>[] posHolder = new ArrayList[MAX_DAY_COLLISION_EVENT];
                for (int j = 0; j < posHolder.length; j++) {
                    posHolder[j] = new ArrayList<EventCollider>();
                }
                // Same day start as the all-day pass; timed positions are pixels from this day's
                // midnight.
                long beginLongTime = beginDate.getTime() + i * DateUtils.DAY_IN_MILLIS;
                for (EventCollider eventCollider : mColliderGroup[i]) {
                    long beginTime = eventCollider.event.getTimeBegin().getTime() - beginLongTime;
                    long endTime = eventCollider.event.getTimeEnd().getTime() - beginLongTime;
                    if (eventCollider.event.getTimeBegin().getTime() < beginLongTime) {
                        // An event that began on an earlier day starts half a sub-column above the
                        // top, so its begin marker is centred above the top edge.
                        eventCollider.startPos = -(mDayWidth / 5) / 2;
                    } else {
                        // Positions snap down to 15-minute slots. Example: a start at 09:40 is
                        // 34800000 ms / 900000 = 38 slots, so y = 38 * slotHeight.
                        eventCollider.startPos = (int) (beginTime / 900000L) * slotHeight;
                    }
                    if (eventCollider.event.getTimeEnd().getTime() > (beginLongTime + DateUtils.DAY_IN_MILLIS)) {
                        // An event running into the next day ends half a sub-column below the
                        // day's bottom, moving its end marker past the bottom edge.
                        eventCollider.endPos = mDayHeight + (mDayWidth / 5) / 2;
                    } else {
                        // The end snaps down as well. Example: 10:50 is 39000000 ms / 900000 = 43
                        // slots.
                        eventCollider.endPos = (int) (endTime / 900000L) * slotHeight;
                    }
                    eventCollider.column = -1;
                    // First fit. Example: 09:00-10:00 takes sub-column 0, 09:30-11:00 overlaps it
                    // and takes 1, 10:00-10:30 only touches the first and takes 0.
                    for (int j = 0; j < posHolder.length; j++) {
                        if (!eventCollider.isCollidedLine(posHolder[j])) {
                            posHolder[j].add(eventCollider);
                            eventCollider.column = j;
                            break;
                        }
                    }
                }
            }
        }
        // The two arrays and the boxed maximum travel in obj; arg1 carries the placement number
        // for the staleness check.
        Message message = Message.obtain();
        message.what = DATA_OK;
        message.arg1 = placement;
        message.obj = new Object[]{resultAlldayEvent, mColliderGroup, mMaxAlldayNum};
        // Sent from the worker thread; mHandler installs the result on its own thread.
        mHandler.sendMessage(message);
    }

    /**
     * 设置一屏内显示的小时数
     * @param hourInScreen
     */
    public void setHourInScreen(int hourInScreen) {
        // Takes effect only at the next onLayout with changed size, where slotHeight is derived
        // from it.
        this.hourInScreen = hourInScreen;
    }

    public SingMonthWeekView(Context context) {
        this(context, null);
    }

    public SingMonthWeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingMonthWeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBackGroundPaint = new Paint();
        mVerticalLinePaint = new Paint();
        mTimeTextPaint = new Paint();
        mEventTextPaint = new TextPaint();
        // initView reads the context and resources, so it runs after super.
        initView();
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                // Both the message kind and the placement number must match; results of superseded
                // placements are ignored.
                if (msg.what == DATA_OK && msg.arg1 == mPlacementNumber) {
                    Object[] objects = (Object[]) msg.obj;
                    mAllDayEvent = (ArrayList<EventCollider>[]) objects[0];
                    mColliderGroup = (ArrayList<EventCollider>[]) objects[1];
                    mMaxAlldayNum = (int) objects[2];
                    // Scrolling to the current hour happens only on the first result after
                    // setIsFirstEntry(true) that comes once the view has a size. Later refreshes keep
                    // the user's scroll position.
                    if (isFirstEntry && mDayHeight > 0) {
                        moveToFirst();
                        isFirstEntry = false;
                    }
                    invalidate();
                }
                super.handleMessage(msg);
            }
        };
    }

    private void initView() {
        mEventRectPaint.setAlpha(255);
        // Holder time labels are right-aligned, so each ends at the x passed to drawText, at the
        // left edge of the dragged day.
        mHolderTimeTextPaint.setTextAlign(Paint.Align.RIGHT);
        mHolderTimeTextPaint.setTextSize(OtherTools.sp2px(getContext(), 10));
        mScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
        // Dashed time line, 4 px on and 4 px off.
        mHolderTimeLine.setPathEffect(new DashPathEffect(new float[]{4, 4}, 1));
        // Gestures are delivered to this view's own OnGestureListener methods.
        mGestureDetector = new GestureDetector(getContext(), this);
        mEventTextPaint.setTextAlign(Paint.Align.LEFT);
        mEventTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.week_event_textsize));
        mEventTextPaint.setAntiAlias(true);
        mEventTextPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.week_event_text_width));
        mCirclePaint.setAntiAlias(true);
        mTimeTextPaint.setTextSize(getResources().getDimension(R.dimen.week_view_time_size));
        mTimeTextPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Sizes change only when layout changes, and each drawing and hit-test method reads
            // these cached values.
            mDayWidth = getWidth() / 7;
            // slotHeight is the pixel height of one 15-minute slot. Example: 1200 px high with 6
            // hours per screen gives 1200 / 24 = 50 px, and mDayHeight = 50 * 96 = 4800.
            slotHeight = getHeight() / (hourInScreen * 4);
            mDayHeight = slotHeight * 4 * 24;
            // Kept for lines and clips that span all seven days.
            viewWidth = getWidth();
            // A week placed while the view was gone (no size yet) is placed again with the sizes.
            if (mWeekEvents != null) setmWeekEvents(beginDate, mWeekEvents);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later calls paint over earlier ones, so the all-day band, drawn last, hides timed
        // content that scrolls under it.
        drawBackground(canvas);
        drawTimeLine(canvas);
        drawEvent(canvas);
        drawMotionHolder(canvas);
        drawAllDayBackground(canvas);
        drawAllDayEvent(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // Clears the whole canvas to white before the grid.
        canvas.drawColor(Color.WHITE);
        // Reset every frame because drawAllDayBackground leaves this shared paint light grey.
        mBackGroundPaint.setColor(Color.GRAY);
        canvas.save();
        // Moves y = 0 down to midnight of the timed area, below the all-day band; the View scroll
        // offset still applies.
        canvas.translate(0, getDifHeight());
        for (int i = 0; i < 7; i++) {
            // Day separators at the left of each of the seven columns.
            canvas.drawLine(mDayWidth * i, 0, mDayWidth * i, mDayHeight, mBackGroundPaint);
        }
        int hourHeight = slotHeight * 4;
        for (int i = 0; i < 24; i++) {
            // One line per hour, 4 slots apart.
            canvas.drawLine(0, i * hourHeight, viewWidth, i * hourHeight, mBackGroundPaint);
        }
        canvas.restore();
    }

    private void drawTimeLine(Canvas canvas) {
        int hourHeight = slotHeight * 4;
        canvas.save();
        canvas.translate(0, getDifHeight());
        Paint.FontMetrics fm = mTimeTextPaint.getFontMetrics();
        for (int i = 0; i < 24; i++) {
            int baseLine = 0;
            if (i == 0) {
                // For midnight the baseline comes from the span 0 to mDayWidth / 5 / 2 * 3; every
                // other hour passes an empty span at its own line.
                baseLine = (int) OtherTools.getFontBaseline(fm, 0, mDayWidth / 5 / 2 * 3);
            } else {
                baseLine = (int) OtherTools.getFontBaseline(fm, 0, 0);
            }

            canvas.drawText(OtherTools.getTwoDigString(i) + ":00", 0, baseLine, mTimeTextPaint);
            // The translations add up, one hour per label, and restore undoes them all.
            canvas.translate(0, hourHeight);
        }
        canvas.restore();
    }

    private void drawMotionHolder(Canvas canvas) {
        if (activedEvent != null) {
            // Holder values are slot indexes across the whole week, so value / 96 is the day and
            // value % 96 the slot. Example: 200 is day 2, slot 8, 02:00.
            final int dayOfMinDiv = 24 * 4;
            canvas.save();
            canvas.translate(0, getDifHeight());
            for (int i = 0; i < 7; i++) {
                // Day i is drawn when the holder, widened by the grab zones, overlaps its 96
                // slots, so a range across midnight is shaded in both days.
                if (mMotionHolderBeginY - MIN_TOUCH_DISTANCE < (i + 1) * dayOfMinDiv && mMotionHolderEndY + MIN_TOUCH_DISTANCE > dayOfMinDiv * i) {
                    if (activedEvent.event == null) {
                        // A new-range selection is shaded in plain grey.
                        mHolderPaint.setColor(Color.GRAY);
                        mHolderPaint.setAlpha(50);
                        canvas.drawRect(
                            mDayWidth * i,
                            Math.max(mMotionHolderBeginY - dayOfMinDiv * i, 0) * slotHeight,
                            mDayWidth * (i + 1),
                            Math.min(mMotionHolderEndY - dayOfMinDiv * i, dayOfMinDiv + 1) * slotHeight,
                            mHolderPaint);
                        // Darker bands, MIN_TOUCH_DISTANCE slots each, above the begin and below
                        // the end; they match the grab zones tested in actTempRect.
                        mHolderPaint.setColor(Color.GRAY);
                        mHolderPaint.setAlpha(100);
                        canvas.drawRect(
                            mDayWidth * i,
                            Math.max(mMotionHolderBeginY - MIN_TOUCH_DISTANCE - dayOfMinDiv * i, 0) * slotHeight,
                            mDayWidth * (i + 1),
                            Math.min(mMotionHolderBeginY - dayOfMinDiv * i, dayOfMinDiv + 1) * slotHeight,
                            mHolderPaint);
                        canvas.drawRect(
                            mDayWidth * i,
                            Math.max(mMotionHolderEndY - dayOfMinDiv * i, 0) * slotHeight,
                            mDayWidth * (i + 1),
                            Math.min(mMotionHolderEndY - dayOfMinDiv * i + MIN_TOUCH_DISTANCE, dayOfMinDiv + 1) * slotHeight,
                            mHolderPaint);
                    } else {
                        // An existing event is tinted with its type colour, or the default type's
                        // colour when its type is null.
                        mHolderPaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong((activedEvent.event.getType() == null
                                ? EventTool.DefaultTypeLong : activedEvent.event.getType()).intValue())));
                        mHolderPaint.setAlpha(30);
                        canvas.drawRect(
                                mDayWidth * i,
                                Math.max(mMotionHolderBeginY - dayOfMinDiv * i, 0) * slotHeight,
                                mDayWidth * (i + 1),
                                Math.min(mMotionHolderEndY - dayOfMinDiv * i, dayOfMinDiv + 1) * slotHeight,
                                mHolderPaint
                        );
                        mHolderPaint.setAlpha(100);
                        // Stronger bar one sub-column wide at the left of the day, like the bar
                        // drawNormalEvent draws for column 0.
                        canvas.drawRect(
                                mDayWidth * i,
                                Math.max(mMotionHolderBeginY - dayOfMinDiv * i, 0) * slotHeight,
                                mDayWidth * (i) + (mDayWidth / 5 - marginRect),
                                Math.min(mMotionHolderEndY - dayOfMinDiv * i, dayOfMinDiv + 1) * slotHeight,
                                mHolderPaint
                        );
                        mHolderPaint.setAlpha(150);
                        canvas.drawRect(
                                mDayWidth * i,
                                Math.max(mMotionHolderBeginY - MIN_TOUCH_DISTANCE - dayOfMinDiv * i, 0) * slotHeight,
                                mDayWidth * (i + 1),
                                Math.min(mMotionHolderBeginY - dayOfMinDiv * i, dayOfMinDiv + 1) * slotHeight,
                                mHolderPaint
                        );
                        canvas.drawRect(
                                mDayWidth * i,
                                Math.max(mMotionHolderEndY - dayOfMinDiv * i, 0) * slotHeight,
                                mDayWidth * (i + 1),
                                Math.min(mMotionHolderEndY - dayOfMinDiv * i + MIN_TOUCH_DISTANCE, dayOfMinDiv + 1) * slotHeight,
                                mHolderPaint
                        );
                        // Begin and end markers centred in the first sub-column, at the holder's
                        // begin and end slots.
                        drawNormalTypeCircle(canvas, activedEvent.event, mCirclePaint, mDayWidth * i + (
                                (mDayWidth / 5 - marginRect) / 2),
                                (mMotionHolderBeginY - dayOfMinDiv * i) * slotHeight);
                        drawNormalTypeCircle(canvas, activedEvent.event, mCirclePaint, mDayWidth * i + (
                                (mDayWidth / 5 - marginRect) / 2),
                                (mMotionHolderEndY - dayOfMinDiv * i) * slotHeight);
                    }
                }
            }
            if (activedEvent.event == null) {
                // A white plus is drawn at the middle of the selection. Example: begin 36 and end
                // 44 give midPos 40, day 0 at 10:00.
                final int midPos = (mMotionHolderBeginY + mMotionHolderEndY) / 2;
                final int widthIndex = midPos / dayOfMinDiv;
                final int heightIndex = midPos % dayOfMinDiv;
                mHolderPaint.setColor(Color.WHITE);
                canvas.drawRect(
                        mDayWidth * widthIndex + mDayWidth / 2 - mDayWidth / 16,
                        slotHeight * (heightIndex) - mDayWidth / 4,
                        mDayWidth * widthIndex + mDayWidth / 2 + mDayWidth / 16,
                        slotHeight * (heightIndex) + mDayWidth / 4,
                        mHolderPaint
                );
                canvas.drawRect(
                        mDayWidth * widthIndex + mDayWidth / 2 - mDayWidth / 4,
                        slotHeight * (heightIndex) - mDayWidth / 16,
                        mDayWidth * widthIndex + mDayWidth / 2 + mDayWidth / 4,
                        slotHeight * (heightIndex) + mDayWidth / 16,
                        mHolderPaint
                );
            } else {
                // Summary text sits at the begin slot, just right of the bar.
                int widthIndex = mMotionHolderBeginY / dayOfMinDiv;
                final int heightIndex = mMotionHolderBeginY % dayOfMinDiv;
                canvas.drawText(
                        activedEvent.event.getSummary() == null ? "" : activedEvent.event.getSummary(),
                        mDayWidth * widthIndex + (mDayWidth / 5 - marginRect),
                        slotHeight * heightIndex,
                        mEventTextPaint
                );

            }
            // Dashed guides run from the left edge to the dragged day's column, with right-aligned
            // times ending there.
            canvas.drawLine(
                0,
                slotHeight * (mMotionHolderBeginY % dayOfMinDiv),
                mDayWidth * (mMotionHolderBeginY / dayOfMinDiv),
                slotHeight * (mMotionHolderBeginY % dayOfMinDiv),
                mHolderTimeLine
            );
            canvas.drawText(
                getStringFromIndex(mMotionHolderBeginY),
                mDayWidth * (mMotionHolderBeginY / dayOfMinDiv),
                slotHeight * (mMotionHolderBeginY % dayOfMinDiv),
                mHolderTimeTextPaint
            );
            canvas.drawLine(
                0,
                slotHeight * (mMotionHolderEndY % dayOfMinDiv),
                mDayWidth * (mMotionHolderEndY / dayOfMinDiv),
                slotHeight * (mMotionHolderEndY % dayOfMinDiv),
                mHolderTimeLine
            );
            canvas.drawText(
                getStringFromIndex(mMotionHolderEndY),
                mDayWidth * (mMotionHolderBeginY / dayOfMinDiv),
                slotHeight * (mMotionHolderEndY % dayOfMinDiv),
                mHolderTimeTextPaint
            );
            canvas.restore();
        }
    }

    /**
     * draw the mark to separate the displayed alldayevent and the undisplayed alldayevent.
     *
     * @param canvas
     */
    public void drawExtraAllDayEvent(Canvas canvas) {
        // Half the strip height is both the chevron half-width and its depth.
        final int extraAllDayMidHeight = extraAllDayEventHeight / 2;
        final int triangleBottomInterval = extraAllDayEventHeight / 2;
        if (!isExtended) {
            // More rows than allowed: the collapsed strip with a downward chevron is drawn after
            // the visible rows.
            if (mMaxAlldayNum > allowedMaxAllDayNum) {
                canvas.save();
                // getScrollY keeps the strip pinned at the top of the visible area as the content
                // scrolls.
                canvas.translate(0, this.getScrollY() + allowedMaxAllDayNum * alldayItemHeight);
                canvas.clipRect(0, 0, viewWidth, extraAllDayEventHeight);
                canvas.drawColor(getResources().getColor(R.color.week_view_all_day_event_background1));
                // Closed outline of a down-pointing chevron centred on the view, filled with
                // mTimeTextPaint.
                Path path = new Path();
                path.moveTo(viewWidth / 2 - extraAllDayMidHeight, 0);
                path.lineTo(viewWidth / 2 - extraAllDayMidHeight, triangleBottomInterval);
                path.lineTo(viewWidth / 2, extraAllDayEventHeight);
                path.lineTo(viewWidth / 2 + extraAllDayMidHeight, triangleBottomInterval);
                path.lineTo(viewWidth / 2 + extraAllDayMidHeight, 0);
                path.lineTo(viewWidth / 2, extraAllDayEventHeight - triangleBottomInterval);
                path.lineTo(viewWidth / 2 - extraAllDayMidHeight, 0);
                canvas.drawPath(path, mTimeTextPaint);
                for (int i = 0; i < 7; i++) {
                    canvas.drawLine(mDayWidth * i, 0, mDayWidth * i, extraAllDayEventHeight, mBackGroundPaint);
                }
                canvas.drawLine(0, extraAllDayEventHeight, viewWidth, extraAllDayEventHeight, mBackGroundPaint);
                canvas.restore();
            } else {
                // No overflow: a single separator under the rows.
                canvas.save();
                canvas.translate(0, this.getScrollY() + mMaxAlldayNum * alldayItemHeight);
                canvas.drawLine(0, 0, viewWidth, 0, mBackGroundPaint);
                canvas.restore();
            }
        } else {
            // Extended: the strip follows all rows and its chevron points up.
            canvas.save();
            canvas.translate(0, this.getScrollY() + mMaxAlldayNum * alldayItemHeight);
            canvas.clipRect(0, 0, viewWidth, extraAllDayEventHeight);
            canvas.drawColor(getResources().getColor(R.color.week_view_all_day_event_background1));
            Path path = new Path();
            path.moveTo(viewWidth / 2, 0);
            path.lineTo(viewWidth / 2 - extraAllDayMidHeight, extraAllDayEventHeight - triangleBottomInterval);
            path.lineTo(viewWidth / 2 - extraAllDayMidHeight, extraAllDayEventHeight);
            path.lineTo(viewWidth / 2, triangleBottomInterval);
            path.lineTo(viewWidth / 2 + extraAllDayMidHeight, extraAllDayEventHeight);
            path.lineTo(viewWidth / 2 + extraAllDayMidHeight, extraAllDayEventHeight - triangleBottomInterval);
            path.lineTo(viewWidth / 2, 0);
            canvas.drawLine(0, extraAllDayEventHeight, viewWidth, extraAllDayEventHeight, mBackGroundPaint);
            canvas.drawPath(path, mTimeTextPaint);
            for (int i = 0; i < 7; i++) {
                canvas.drawLine(mDayWidth * i, 0, mDayWidth * i, extraAllDayEventHeight, mBackGroundPaint);
            }
            canvas.restore();
        }
    }

    public void drawAllDayBackground(Canvas canvas) {
        canvas.save();
        // Pins the band to the visible top; clipping keeps only the rows that are shown.
        canvas.translate(0, this.getScrollY());
        if (!isExtended) {
            canvas.clipRect(0, 0, viewWidth,
                    (mMaxAlldayNum > this.allowedMaxAllDayNum) ? this.allowedMaxAllDayNum * alldayItemHeight
                            : mMaxAlldayNum * alldayItemHeight);
        } else {
            canvas.clipRect(0, 0, viewWidth, mMaxAlldayNum * alldayItemHeight);
        }
        canvas.drawColor(getResources().getColor(R.color.week_view_all_day_event_background));
        // Leaves the shared paint light grey, so the strip lines drawn next in
        // drawExtraAllDayEvent use this colour.
        mBackGroundPaint.setColor(Color.LTGRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawLine(mDayWidth * i, 0, mDayWidth * i, mMaxAlldayNum * alldayItemHeight, mBackGroundPaint);
        }
        canvas.restore();
        drawExtraAllDayEvent(canvas);
    }

    /**
     * draw the displayed alldayevent.
     *
     * @param canvas
     */
    private void drawAllDayEvent(Canvas canvas) {
        // Nothing to draw until the first placement arrives.
        if (mAllDayEvent == null) {
            return;
        }
        canvas.save();
        canvas.translate(0, this.getScrollY());
        if (!isExtended) {
            canvas.clipRect(0, 0, this.getWidth(),
                    (mMaxAlldayNum > this.allowedMaxAllDayNum) ? this.allowedMaxAllDayNum * alldayItemHeight
                            : mMaxAlldayNum * alldayItemHeight);
        } else {
            canvas.clipRect(0, 0, getWidth(), mMaxAlldayNum * alldayItemHeight);
        }

        // Each pass ends with a shift of one day width, so day i is drawn at i * mDayWidth.
        for (int i = 0; i < mAllDayEvent.length; i++) {

            drawVerticalLine(mAllDayEvent[i], canvas);// 画线
            for (int j = 0; j < mAllDayEvent[i].size(); j++) {
                canvas.save();
                EventCollider eventCollider = mAllDayEvent[i].get(j);
                if (eventCollider.event.getType() == null) {
                    mEventRectPaint.setColor(getResources().getColor(
                        EventTool.getTool().getTypeColorFromLong(EventTool.DefaultTypeLong.intValue())));
                } else {
                    mEventRectPaint.setColor(getResources().getColor(
                        EventTool.getTool().getTypeColorFromLong(eventCollider.event.getType().intValue())));
                }
                // Moves down to the event's row.
                canvas.translate(0, alldayItemHeight * eventCollider.column);
                // An endPos above half the day width means the bar reaches the right edge and
                // continues; its summary text is then drawn only in the week's last column.
                if (eventCollider.endPos > mDayWidth / 2) {
                    mEventRectPaint.setAlpha(getResources().getInteger(R.integer.rect_paint_alfa));
                    canvas.drawRect(eventCollider.startPos, alldayItemHeight / 4,
                        eventCollider.endPos, alldayItemHeight * 3 / 4, mEventRectPaint);
                    mEventRectPaint.setAlpha(0);
                    if (i == 6) {
                        // Text width leaves one row height at the left for the marker.
                        float width = mDayWidth - alldayItemHeight;
                        String ellipsizeStr = (String) TextUtils.ellipsize(eventCollider.event.getSummary() == null ? "" : eventCollider.event.getSummary(),
                                mEventTextPaint, width, TextUtils.TruncateAt.END);
                        canvas.drawText(ellipsizeStr, alldayItemHeight, OtherTools.getFontBaseline(mEventTextPaint.getFontMetrics(), 0, alldayItemHeight)
                                , mEventTextPaint);
                    }
                } else {
                    mEventRectPaint.setAlpha(getResources().getInteger(R.integer.rect_paint_alfa));
                    canvas.drawRect(eventCollider.startPos, alldayItemHeight / 4,
                        eventCollider.endPos, alldayItemHeight * 3 / 4, mEventRectPaint);
                    mEventRectPaint.setAlpha(0);
                    float width = mDayWidth - alldayItemHeight;
                    String ellipsizeStr = (String) TextUtils.ellipsize(eventCollider.event.getSummary() == null ? "" : eventCollider.event.getSummary(),
                            mEventTextPaint, width, TextUtils.TruncateAt.END);
                    canvas.drawText(ellipsizeStr, alldayItemHeight, OtherTools.getFontBaseline(mEventTextPaint.getFontMetrics(), 0, alldayItemHeight)
                            , mEventTextPaint);
                }
                // Marker centred in the row's left square, on top of the bar.
                drawTypedCircle(alldayItemHeight / 2, alldayItemHeight / 2, eventCollider.event, canvas);
                canvas.restore();
            }
            canvas.translate(mDayWidth, 0);
        }
        canvas.restore();

    }

    private void drawEvent(Canvas canvas) {
        if (mColliderGroup != null || mAllDayEvent != null) {
            canvas.save();
            canvas.translate(0, getDifHeight());
            // Per-day save and restore keep event drawing in day-local x, while the translate
            // after restore moves to the next day.
            for (int i = 0; i < mColliderGroup.length; i++) {
                canvas.save();
                for (EventCollider event : mColliderGroup[i]) {
                    drawNormalEvent(event, canvas);
                }
                canvas.restore();
                canvas.translate(mDayWidth, 0);
            }
            canvas.restore();
        }
    }

    /**
     * 绘制连接同一天全天事件的垂直线
     * @param mAllDayEvent
     * @param canvas
     */
    private void drawVerticalLine(ArrayList<EventCollider> mAllDayEvent, Canvas canvas) {
        int minPos = 0;
        int maxPos = 0;
        // Finds the entries with the smallest and largest row, keeping the first of any ties.
        for (int i = 1; i < mAllDayEvent.size(); i++) {
            if (mAllDayEvent.get(minPos).column > mAllDayEvent.get(i).column) {
                minPos = i;
            }
            if (mAllDayEvent.get(maxPos).column < mAllDayEvent.get(i).column) {
                maxPos = i;
            }
        }
        // Draws only when the largest-row entry comes later in the list than the smallest-row
        // entry. Example: rows 0 then 1 give a line from row 0's marker centre to row 1's.
        if (maxPos > minPos) {
            int startY = alldayItemHeight / 2 + mAllDayEvent.get(minPos).column * alldayItemHeight;
            int endY = alldayItemHeight / 2 + mAllDayEvent.get(maxPos).column * alldayItemHeight;
            canvas.drawLine(alldayItemHeight / 2, startY, alldayItemHeight / 2, endY, mVerticalLinePaint);
        }

    }

    private void drawNormalEvent(EventCollider event, Canvas canvas) {
        // Events that found no sub-column are not drawn.
        if (event.column < 0) return;
        final int startPos = event.startPos;
        final int endPos = event.endPos;
        if (event.column >= 0) {
            mEventRectPaint.setColor(Color.WHITE);
            mEventRectPaint.setStyle(Paint.Style.FILL);
            // A white band one sub-column tall, from this sub-column to the day's right edge,
            // clears the grid behind the begin marker. Near the top it is fixed: with mDayWidth
            // 150 it spans 7 to 37 px.
            if (startPos < mDayWidth / 5) {
                canvas.drawRect(mDayWidth / 5 * event.column,
                        mDayWidth / 5 * 3 / 4 - mDayWidth / 5 / 2,
                    mDayWidth - marginRect,
                    mDayWidth / 5 * 3 / 4 + mDayWidth / 5 / 2,
                    mEventRectPaint);
            } else {
                canvas.drawRect(mDayWidth / 5 * event.column,
                    startPos - mDayWidth / 5 / 2,
                    mDayWidth - marginRect,
                    mDayWidth / 5 / 2 + startPos, mEventRectPaint);
            }
            // For a start on the hour the hour line is drawn again over the white band.
            if (startPos > 0 && event.event.getTimeBegin().getMinutes() == 0) {
                canvas.drawLine(mDayWidth / 5 * event.column,
                    startPos,
                    mDayWidth - marginRect,
                    startPos, mBackGroundPaint);
            }
        }
        if (event.column >= 0) {
            mEventRectPaint.setColor(Color.WHITE);
            mEventRectPaint.setStyle(Paint.Style.FILL);
            // Same white band centred on the end.
            canvas.drawRect(mDayWidth / 5 * event.column,
                event.endPos - mDayWidth / 5 / 2,
                mDayWidth - marginRect,
                event.endPos + mDayWidth / 5 / 2, mEventRectPaint);
            // The hour line is restored under an end on the hour that lies within the day.
            if (endPos < mDayHeight && event.event.getTimeEnd().getMinutes() == 0) {
                canvas.drawLine(mDayWidth / 5 * event.column,
                    endPos,
                    mDayWidth - marginRect,
                    endPos, mBackGroundPaint);
            }
        }
        if (event.event.getType() == null) {
            mEventRectPaint.setColor(getResources().getColor(
                EventTool.getTool().getTypeColorFromLong(EventTool.DefaultTypeLong.intValue())));
        } else {
            mEventRectPaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(
                event.event.getType().intValue())));
        }
        mEventRectPaint.setAlpha(getResources().getInteger(R.integer.rect_paint_alfa));
        // The event's bar fills its own sub-column, minus marginRect at the right.
        canvas.drawRect(mDayWidth / 5 * event.column, startPos,
            mDayWidth / 5 * (event.column + 1) - marginRect, endPos, mEventRectPaint);
        mEventRectPaint.setAlpha(0);
        // Text fills the rest of the day. Example: mDayWidth 150 and column 0 give 150 - 30 - 10 +
        // 2 = 112 px, starting at x 38.
        float width = mDayWidth - mDayWidth / 5 * (event.column + 1) - marginText + marginRect;
        String ellipsizeStr = (String) TextUtils.ellipsize(event.event.getSummary() == null ? "" : event.event.getSummary(),
                mEventTextPaint, width, TextUtils.TruncateAt.END);
        canvas.drawText(ellipsizeStr, mDayWidth / 5 * (event.column + 1) + marginText - marginRect,
                OtherTools.getFontBaseline(mEventTextPaint.getFontMetrics(), Math.max(startPos - mDayWidth / 5, 0),
                    Math.max(mDayWidth / 5 + startPos, mDayWidth / 5 / 2 * 3)), mEventTextPaint);
        // Centre of the event's sub-column. Example: mDayWidth 150 and column 1 give (3 * 30 - 2)
        // / 2 = 44.
        final int circleX = (event.column * 2 + 1) * (mDayWidth / 5) - marginRect;
        drawNormalTypeCircle(canvas, event.event, mCirclePaint, circleX / 2, startPos);
        drawNormalTypeCircle(canvas, event.event, mCirclePaint, circleX / 2, endPos);
    }

    /**
     * draw type circles
     *
     * @param x      circle position
     * @param y      circle position
     * @param event  the type of event decide the circle's color
     * @param canvas
     */
    private void drawTypedCircle(int x, int y, Event event, Canvas canvas) {
        // Row marker: a circle for all-day events and a square of the same radius for timed ones.
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setStyle(Paint.Style.FILL);
        final int circleRadius = alldayItemHeight / 3;
        if (event.getType() == null) {
            mCirclePaint.setColor(getResources().getColor(
                EventTool.getTool().getTypeColorFromLong(EventTool.DefaultTypeLong.intValue())));
        } else {
            mCirclePaint.setColor(getResources()
                .getColor(EventTool.getTool().getTypeColorFromLong(event.getType().intValue())));
        }
        if (event.getIsWholeDayEvent()) {
            canvas.drawCircle(x, y, circleRadius, mCirclePaint);
        } else {
            // 非全天事件需要分开处理
            canvas.drawRect(x - circleRadius,
                    y - circleRadius,
                    x + circleRadius,
                    y + circleRadius,
                    mCirclePaint
            );
        }
    }

    private void drawNormalTypeCircle(Canvas canvas, Event event, Paint mCirclePaint, int centerX, int centerY) {
        // A white disc first masks what lies under the marker; the type colour is drawn over it.
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setStyle(Paint.Style.FILL);
        // Example: mDayWidth 150 gives (30 - 2) / 2 = 14 px.
        final int radius = (mDayWidth / 5 - marginRect) / 2;
        canvas.drawCircle(centerX, centerY, radius, mCirclePaint);
        if (event.getType() == null) {
            mCirclePaint.setColor(getResources().getColor(
                EventTool.getTool().getTypeColorFromLong(EventTool.DefaultTypeLong.intValue())));
        } else {
            mCirclePaint.setColor(getResources().getColor(
                EventTool.getTool().getTypeColorFromLong(event.getType().intValue())));
        }
        // All-day events keep only the white disc here.
        if (event.getIsWholeDayEvent()) {
        } else {
            typeCircleRectF.set(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius
            );
            if (event.getTimeEnd() != null && event.getTimeBegin() != null) {
                // A zero-length event shows a hollow ring; any other a ring over a filled half
                // disc from 45 to 225 degrees. Both leave this paint in STROKE style, which the
                // next marker call resets.
                if (event.getTimeBegin().getTime() == event.getTimeEnd().getTime()) {
                    // 开始与结束时间相同，只绘制空心圆
                    mCirclePaint.setStyle(Paint.Style.STROKE);
                    mCirclePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.Part_Week_Event_Circle_Width));
                    canvas.drawArc(typeCircleRectF, 0, 360, false, mCirclePaint);
                } else {
                    // 开始与结束时间不同，绘制半填充的圆加外圈
                    mCirclePaint.setStyle(Paint.Style.FILL);
                    canvas.drawArc(typeCircleRectF, 45, 180, false, mCirclePaint);
                    mCirclePaint.setStyle(Paint.Style.STROKE);
                    mCirclePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.Part_Week_Event_Circle_Width));
                    canvas.drawArc(typeCircleRectF, 0, 360, false, mCirclePaint);
                }
            }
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
        // Repaints the current placement without placing events again.
        invalidate();
    }

    /**
     * 处理临时拖拽区域的触摸：按下时选择拖拽模式，移动时调整时间并决定自动滚动方向，抬起时停止自动滚动
     * @param event
     */
    private void actTempRect(MotionEvent event) {
        // Only a drag in progress reacts; otherwise the gesture detector alone handles the touch.
        if(activedEvent==null){
            return ;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPos = tryTouchPos(event);
                tempMode = touchMode.CHANGE_NONE;
                // Grab zones in slots. Example: begin 36 and end 44 give begin mode for 34 to 36,
                // end mode for 44 to 46, whole-range mode for 37 to 43; any other touch ends drag
                // mode and saves.
                if (downPos <= mMotionHolderBeginY && downPos >= mMotionHolderBeginY - MIN_TOUCH_DISTANCE) {
                    tempMode = touchMode.CHANGE_BEGIN_TIME;
                } else if (downPos >= mMotionHolderEndY && downPos <= mMotionHolderEndY + MIN_TOUCH_DISTANCE) {
                    tempMode = touchMode.CHANGE_END_TIME;
                } else if (downPos > mMotionHolderBeginY && downPos < mMotionHolderEndY) {
                    tempMode = touchMode.CHANGE_FULL_TIME;
                } else {
                    tryStopActiveMode();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger within 100 px of the top or bottom sets the direction that
                // computeScroll scrolls in each frame.
                final int UNTIL = 100;
                int difPos = 0;
                if (event.getY() < UNTIL) {
                    autoScrollDirection = -1;
                } else if (event.getY() > getHeight() - UNTIL) {
                    autoScrollDirection = 1;
                } else {
                    autoScrollDirection = 0;
                }
                // Delta since the last move, because downPos is updated after each move.
                difPos = tryTouchPos(event) - downPos;
                // && binds tighter than ||, so the whole range always moves, while begin alone
                // moves only if it stays at or before end. Example: begin 36, end 44, delta 10
                // gives 46 < 45, so begin stays.
                if (tempMode == touchMode.CHANGE_FULL_TIME ||
                        tempMode == touchMode.CHANGE_BEGIN_TIME &&
                                mMotionHolderBeginY + difPos < (mMotionHolderEndY + 1)) {
                    mMotionHolderBeginY += difPos;
                }
                // Likewise the end moves alone only if it stays at or after begin.
                if (tempMode == touchMode.CHANGE_FULL_TIME ||
                        tempMode == touchMode.CHANGE_END_TIME &&
                                mMotionHolderEndY + difPos > (mMotionHolderBeginY - 1)) {
                    mMotionHolderEndY += difPos;
                }
                downPos = tryTouchPos(event);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Lifting stops auto-scroll but keeps drag mode; the next tap decides what
                // happens.
                autoScrollDirection = 0;
                break;
            default:
                break;
        }
    }

    //将触摸位置转换为从周首开始的15分钟格序号，全天区域内只计算天数
    private int tryTouchPos(MotionEvent event) {
        final int dayOfMinDiv = 24 * 4;
        // posAllday is 0 above the timed area, so a touch in the all-day band counts only whole
        // days.
        final int posAllday = event.getY() + getScrollY() - getDifHeight() < 0 ? 0 : 1;
        // Example: x in day 2, y 800 px below midnight with slotHeight 50 gives 2 * 96 + 16 = 208.
        return ((int) (event.getX() / mDayWidth)) * dayOfMinDiv + (int) ((event.getY() + getScrollY() - getDifHeight()) / slotHeight) * posAllday;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drag holder sees each event before the detector; the detector's result is returned,
        // and onDown returns true so the gesture goes on.
        actTempRect(event);
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void scrollBy(int x, int y) {
        // Clamps to 0 .. getTotalHeight() - getHeight(). Example: total 4900 and height 1200 allow
        // at most 3700.
        if (getScrollY() + y < 0) {
            super.scrollTo(getScrollX(), 0);
        } else if (getScrollY() + y > getTotalHeight() - getHeight()) {
            super.scrollTo(getScrollX(), getTotalHeight() - getHeight());
        } else {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Same clamping for absolute scrolls, which the fling and moveToFirst pass through.
        if (y < 0) {
            super.scrollTo(getScrollX(), 0);
        } else if (y > getTotalHeight() - getHeight()) {
            super.scrollTo(getScrollX(), getTotalHeight() - getHeight());
        } else {
            super.scrollTo(x, y);
        }
    }

    public int getTotalHeight() {
        // Example with allowedMaxAllDayNum 2: one all-day row adds 1 row; three rows add 3 rows
        // plus the strip when extended, 2 rows plus the strip when collapsed; exactly two rows add
        // 2 rows and no strip.
        return (mMaxAlldayNum < allowedMaxAllDayNum) ? (mDayHeight + mMaxAlldayNum * alldayItemHeight)
                : (isExtended) ? (mDayHeight + mMaxAlldayNum * alldayItemHeight + extraAllDayEventHeight)
                        : ((mMaxAlldayNum > this.allowedMaxAllDayNum) ?
                        mDayHeight + allowedMaxAllDayNum * alldayItemHeight + extraAllDayEventHeight : mDayHeight + mMaxAlldayNum * alldayItemHeight);
    }

    // 返回全天热点区高度
    private int getDifHeight() {
        // Everything above midnight of the timed area: the visible all-day rows plus any strip.
        return getTotalHeight() - mDayHeight;
    }

    /**
     * Which part of the holder a drag changes: begin, end, the whole range, or nothing.
     */
    private enum touchMode {
        CHANGE_BEGIN_TIME,
        CHANGE_END_TIME,
        CHANGE_FULL_TIME,
        CHANGE_NONE
    }

    /**
     * Chosen on each ACTION_DOWN in actTempRect; set to CHANGE_FULL_TIME when drag mode starts.
     */
    private touchMode tempMode = touchMode.CHANGE_NONE;
    /**
     * Slot index of the last handled touch, shifted along with each auto-scroll step.
     */
    private int downPos = 0;
    /**
     * Begin and end of the holder as slot indexes counted from beginDate, 96 per day.
     */
    private int mMotionHolderBeginY;
    private int mMotionHolderEndY;
    private int autoScrollDirection = 0;       //-1:up,0:none,1:down

    @Override
    public void computeScroll() {
        // Advances a running fling; scrollTo applies the clamping.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        // Auto-scroll runs only in drag mode and while room remains: up until scrollY reaches
        // getDifHeight, down until the bottom.
        if (activedEvent != null &&
                (autoScrollDirection < 0 && getScrollY() > getDifHeight() ||
                        autoScrollDirection > 0 && getScrollY() < getTotalHeight() - getHeight())) {
            // Example: slotHeight 50 scrolls 2 * 50 = 100 px per frame, while the holder and
            // downPos move 2 slots, so the holder stays under the finger.
            scrollBy(0, autoScrollDirection * AUTO_SCROLL_DISTANCE * slotHeight);
            // In end mode begin moves too only when end would pass it; the next check does the
            // same for begin mode, keeping begin at or before end.
            if (tempMode == touchMode.CHANGE_FULL_TIME || tempMode == touchMode.CHANGE_BEGIN_TIME ||
                    mMotionHolderEndY + autoScrollDirection * AUTO_SCROLL_DISTANCE <
                            mMotionHolderBeginY + 1) {
                mMotionHolderBeginY += autoScrollDirection * AUTO_SCROLL_DISTANCE;
            }
            if (tempMode == touchMode.CHANGE_FULL_TIME || tempMode == touchMode.CHANGE_END_TIME ||
                    mMotionHolderBeginY + autoScrollDirection * AUTO_SCROLL_DISTANCE >
                            mMotionHolderEndY - 1) {
                mMotionHolderEndY += autoScrollDirection * AUTO_SCROLL_DISTANCE;
            }
            downPos += autoScrollDirection * AUTO_SCROLL_DISTANCE;
            // Posting another frame keeps computeScroll running while the finger rests near an
            // edge.
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // A touch stops a running fling.
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    public void openAllDay(MotionEvent event) {
        // Uses view coordinates, not content coordinates, because the band is pinned at the
        // visible top.
        int posY = (int) event.getY();
        if (isExtended) {
            // Extended: a tap on any row collapses the band. Collapsed with overflow: a tap on the
            // visible rows or the strip expands it. Example: 2 allowed rows of 40 px and a 20 px
            // strip expand on y below 100.
            if (posY < mMaxAlldayNum * alldayItemHeight) {
                isExtended = false;
                invalidate();
            }
        } else {
            if (mMaxAlldayNum > allowedMaxAllDayNum
                    && posY < allowedMaxAllDayNum * alldayItemHeight + extraAllDayEventHeight) {
                isExtended = true;
                invalidate();
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Runs on every tap, before the drag logic.
        openAllDay(event);
        // A tap while a new range is selected opens the event editor for that range and ends the
        // selection without saving anything.
        if (activedEvent != null && activedEvent.event == null && tempMode != touchMode.CHANGE_NONE) {
            ((CalendarActivity) getContext()).openNewEvent(
                    getDateFromIndex(mMotionHolderBeginY),
                    getDateFromIndex(mMotionHolderEndY));
            activedEvent = null;
            invalidate();
        } else {
            // Ends drag mode, saving a retimed existing event, then opens the event under the
            // finger, if any.
            tryStopActiveMode();
            if (checkPressItem(event) != null) {
                EventCollider pressed = checkPressItem(event);
                ((CalendarActivity) getContext()).openNewEvent(pressed.event);
            }
            invalidate();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // During a drag, moves change the holder in actTempRect instead of scrolling.
        if (activedEvent == null) {
            scrollBy(0, (int) distanceY);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // A long press on an event starts retiming it; on empty time it marks a new one-hour
        // range.
        EventCollider pressed = checkPressItem(event);
        if (pressed != null) {
            startActiveMode(pressed, event);
        } else {
            startActiveMode(event);
        }
        invalidate();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only flings faster than 5000 px/s vertically start the scroller, bounded 0 ..
        // getTotalHeight and clamped again by scrollTo.
        if (Math.abs(velocityY) > 5000) {
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            mScroller.fling(0, getScrollY(), 0, -(int) velocityY, 0, 0, 0, getTotalHeight());
            invalidate();
        }
        return true;
    }

    //设置临时拖拽模式
    public void startActiveMode(EventCollider eventCollider, MotionEvent event) {
        // Any earlier drag is saved first; local and repeating events are refused with a toast and
        // leave drag mode off.
        tryStopActiveMode();
        if (eventCollider.event.isLocalEvent()) {
            Toast.makeText(getContext(), "本地事件暂不可以在周视图设置时间", Toast.LENGTH_SHORT).show();
        } else if (eventCollider.event.getRepeatFreq() != null) {
            Toast.makeText(getContext(), "重复事件暂不可以在周视图设置时间", Toast.LENGTH_SHORT).show();
        } else {
            activedEvent = eventCollider;
            long beginOffset = activedEvent.event.getTimeBegin().getTime() - beginDate.getTime();
            // Offsets are clamped at 0, so an event begun before the week starts at slot 0.
            // Example: Tuesday 09:00 with beginDate Monday 00:00 is 33 h / 15 min = 132.
            beginOffset = Math.max(beginOffset, 0);
            long endOffset = activedEvent.event.getTimeEnd().getTime() - beginDate.getTime();
            endOffset = Math.max(endOffset, 0);
            mMotionHolderBeginY = (int) (beginOffset / 900000L);
            mMotionHolderEndY = (int) (endOffset / 900000L);
            tempMode = touchMode.CHANGE_FULL_TIME;
            // Moves from this touch shift the whole event.
            downPos = tryTouchPos(event);
        }
    }

    public void startActiveMode(MotionEvent event) {
        tryStopActiveMode();
        // An empty collider marks a new-range selection.
        activedEvent = new EventCollider();
        long halfHour = 1800000L;
        // One hour centred on the finger. Example: a touch at 10:00 gives 09:30 to 10:30, slots 38
        // to 42.
        long beginOffset = getDateFromFinger(event) - beginDate.getTime() - halfHour;
        beginOffset = Math.max(beginOffset, 0);
        long endOffset = getDateFromFinger(event) - beginDate.getTime() + halfHour;
        endOffset = Math.max(endOffset, 0);
        mMotionHolderBeginY = (int) (beginOffset / 900000L);
        mMotionHolderEndY = (int) (endOffset / 900000L);
        tempMode = touchMode.CHANGE_FULL_TIME;
        downPos = tryTouchPos(event);
    }


    //结束临时拖拽模式并保存修改，之前处于拖拽模式时返回true
    private boolean tryStopActiveMode() {
        // Returns whether drag mode was on.
        boolean reVal = true;
        if (activedEvent == null) {
            reVal = false;
        } else {
            if (activedEvent.event != null) {
                Event event = activedEvent.event;

                // Only existing events are written back, through CalendarPresenter, with the
                // holder's slots turned into times; a new-range selection is dropped.
                event.setTimeBegin(new Date(getDateFromIndex(mMotionHolderBeginY)));
                event.setTimeEnd(new Date(getDateFromIndex(mMotionHolderEndY)));
                CalendarPresenter.getInstance().updateEvent(event);
            }
            //取消临时设置
            activedEvent = null;
        }
        return reVal;
    }

    /**
     * An event with its placement. For all-day entries startPos and endPos are x offsets in the
     * day and column is the row; for timed entries they are y pixels and column is the sub-column.
     */
    class EventCollider implements Comparable<EventCollider> {
        private Event event;
        private int startPos;
        private int endPos;
        private int column;

        public EventCollider() {
        }

        public EventCollider(Event e) {
            this.event = e;
        }

        public boolean isCollided(EventCollider eventCollider) {
            // Strict overlap, so ranges that only touch do not collide. Example: 0-100 and 100-200
            // do not.
            return eventCollider.endPos > this.startPos && eventCollider.startPos < this.endPos;
        }

        /**
         * True when this range overlaps any entry of the given sub-column.
         */
        public boolean isCollidedLine(Collection<EventCollider> eventColliders) {
            boolean isCollided = false;
            for (EventCollider eventCollider : eventColliders) {
                if (isCollided(eventCollider)) {
                    isCollided = true;
                    break;
                }
            }
            return isCollided;
        }

        /**
         * 为事件设置一个顺序
         *
         * @param o
         * @return
         */
        @Override
        public int compareTo(EventCollider o) {
            // Returns 0 only for equal start and end. Example: two 09:00 events ending 10:00 and
            // 11:00 give the 11:00 one the lower position.
            int compare = 1;
            if (o.event.getTimeBegin().getTime() < event.getTimeBegin().getTime()) {
                compare = 1;
            } else {
                if (o.event.getTimeBegin().getTime() > event.getTimeBegin().getTime()) {
                    compare = -1;
                } else {
                    if (o.event.getTimeEnd().getTime() > event.getTimeEnd().getTime()) {
                        compare = 1;
                    } else {
                        compare = o.event.getTimeEnd().getTime() < event.getTimeEnd().getTime() ? -1 : 0;

                    }
                }
            }
            return compare;
        }
    }

    /**
     * 将格序号转换为当天的时间字符串
     * @param offset
     * @return
     */
    private String getStringFromIndex(int offset) {
        // Example: slot 200 gives 200 % 96 = 8, so hour 2 and minute 0, "02:00".
        final int allday = 4 * 24;
        String s = "";
        s += OtherTools.getTwoDigString(offset % allday / 4);
        s += ":";
        s += OtherTools.getTwoDigString(offset % 4 * 15);
        return s;
    }

    /**
     * Example: index 133 gives 33 hours plus 15 minutes after beginDate.
     */
    private long getDateFromIndex(int index) {
        long res = index / 4 * DateUtils.HOUR_IN_MILLIS;
        res += index % 4 * 900000L;
        return beginDate.getTime() + res;
    }

    private long getDateFromFinger(MotionEvent event) {
        // Content y below midnight and x picking the day column; both snap down to whole days and
        // 15-minute slots.
        float tempPosY = this.getScrollY() + event.getY() - getDifHeight();
        float tempPosX = this.getScrollX() + event.getX();
        return ((int) (tempPosX / mDayWidth)) * DateUtils.DAY_IN_MILLIS + (int) (tempPosY / slotHeight) * 900000L + beginDate.getTime();
    }

    private EventCollider checkPressItem(MotionEvent event) {

        // y is turned into content coordinates; x is used as given.
        return checkPressItem(event.getX(), this.getScrollY() + event.getY());
    }

    private EventCollider checkPressItem(float posx, float posy) {
        final int EVENT_WIDTH = mDayWidth / 5;
        EventCollider res = null;
        // A touch at or beyond the right edge counts as the last day.
        int posDayOfWeek = (int) (posx / mDayWidth) < 7 ? (int) (posx / mDayWidth) : 6;
        // Only the timed area is hit-tested, so a touch in the all-day band, or before the first
        // placement has arrived, returns null.
        if (posy > getDifHeight() && mColliderGroup != null) {
            // Sub-column under the finger, 0 to 4.
            int column = (int) ((posx % mDayWidth) / EVENT_WIDTH);
            float theposy = posy - getDifHeight();
            int preferred;
            for (int i = 0, coversY; i < mColliderGroup[posDayOfWeek].size(); i++) {
                EventCollider eventCollider = mColliderGroup[posDayOfWeek].get(i);
                if (eventCollider.startPos < theposy) {
                    coversY = (eventCollider.endPos > theposy ? 1 : 0);
                    // Among events covering the touch, a later one replaces the current pick only
                    // when its sub-column is greater and not right of the touched one. Example:
                    // candidates in 0 then 1 with a touch in sub-column 3 give 1.
                    preferred = ((res == null || res.column < eventCollider.column && eventCollider.column <= column) ? 1 : 0);
                    if ((coversY & preferred) != 0) {
                        res = eventCollider;
                    }
                }
            }
        }
        return res;
    }

    /**
     * 移动到当前小时的位置
     */
    private void moveToFirst() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Example: 09:xx with mDayHeight 4800 scrolls to 4800 * 9 / 24 + 100 = 1900, clamped by
        // scrollTo.
        this.scrollTo(0, mDayHeight * hour / 24 + 100);
    }

    /**
     * 返回值是三个参数，全天事件，普通事件，以及全天事件的最大数量
     */
    class WeekUpdateTask extends AsyncTask<ArrayList<Event>[], Object, Object[]> {

        /**
         * Start of the week captured when the task is built, so placement does not read the view's
         * field.
         */
        Date beginDate;

        WeekUpdateTask(Date beginDate) {
            this.beginDate = beginDate;
        }

        /**
         * The same placement as calculatePos, run as an AsyncTask; onPostExecute applies the result
         * on the UI thread.
         */
        @Override
        protected Object[] doInBackground(ArrayList<Event>[]... params) {
            // 收集每天的全天事件
            ArrayList<EventCollider>[] mAllDayEvent = new ArrayList[params[0].length];
            // Same steps as calculatePos, including the reads of mDayWidth, slotHeight and
            // mDayHeight from the view.
            ArrayList<EventCollider>[] resultAlldayEvent = new ArrayList[params[0].length];
            ArrayList<EventCollider>[] mColliderGroup = new ArrayList[params[0].length];
            int mMaxAlldayNum = 0;
            HashMap<Integer, EventCollider> stepDayEvent = new HashMap<Integer, EventCollider>();
            HashMap<Integer, EventCollider> nextDayEvent = new HashMap<Integer, EventCollider>();
            for (int i = 0; i < params[0].length; i++) {
                mAllDayEvent[i] = new ArrayList<EventCollider>();
                resultAlldayEvent[i] = new ArrayList<EventCollider>();
                mColliderGroup[i] = new ArrayList<EventCollider>();
                for (Event event : params[0][i]) {
                    if (event.getIsWholeDayEvent() == true) {
                        mAllDayEvent[i].add(new EventCollider(event));
                    } else {
                        mColliderGroup[i].add(new EventCollider(event));
                    }
                }
                //放置全天事件********************************************************************************
                {
                    mMaxAlldayNum = Math.max(mMaxAlldayNum, mAllDayEvent[i].size());
                    //将上一天集合的事件一一放入本天
                    stepDayEvent.clear();
                    stepDayEvent.putAll(nextDayEvent);
                    nextDayEvent.clear();
                    long beginTime = beginDate.getTime() + i * DateUtils.DAY_IN_MILLIS;
                    //使用位模式
                    int lineDrawed = 0;
                    ArrayList<EventCollider> registeredEvents = new ArrayList<EventCollider>();
                    for (Iterator<Integer> rowIterator = stepDayEvent.keySet().iterator(); rowIterator.hasNext(); ) {
                        int index = rowIterator.next();
                        lineDrawed |= (1 << index);
                        registeredEvents.add(stepDayEvent.get(index));
                    }
                    for (int j = 0, index = 0; j < mMaxAlldayNum; ) {
                        if (((lineDrawed >> j) & 1) == 1) {
                            EventCollider eventCollider = new EventCollider(stepDayEvent.get(j).event);
                            //如果它的结束时间超出了今天进入下一天
                            if (eventCollider.event.getTimeEnd().getTime() > (beginTime + DateUtils.DAY_IN_MILLIS)) {
                                nextDayEvent.put(j, stepDayEvent.get(j));
                            }
                            eventCollider.startPos = alldayItemHeight / 2;
                            eventCollider.endPos = alldayItemHeight / 2;
                            if (eventCollider.event.getRepeatFreq() == null) {
                                eventCollider.startPos = eventCollider.event.getTimeBegin().getTime() < beginTime ? 0 : alldayItemHeight / 2;
                                eventCollider.endPos = eventCollider.event.getTimeEnd().getTime() > (beginTime + DateUtils.DAY_IN_MILLIS) ? mDayWidth : alldayItemHeight / 2;
                            }
                            eventCollider.column = j;
                            resultAlldayEvent[i].add(eventCollider);
                            j++;
                        } else {
                            if (index < mAllDayEvent[i].size()) {
                                EventCollider event = mAllDayEvent[i].get(index);
                                boolean isRegistered = false;
                                for (EventCollider e : registeredEvents) {
                                    if (e.event.getLocalId() == event.event.getLocalId()) {
                                        isRegistered = true;
                                    }
                                }
                                if (isRegistered) {
                                    index++;
                                    continue;
                                }
                                if (event.event.getTimeEnd().getTime() > (beginTime + DateUtils.DAY_IN_MILLIS)) {
                                    nextDayEvent.put(j, event);
                                }
                                event.startPos = alldayItemHeight / 2;
                                event.endPos = alldayItemHeight / 2;
                                if (event.event.getRepeatFreq() == null) {
                                    event.startPos = event.event.getTimeBegin().getTime() < beginTime ? 0 : alldayItemHeight / 2;
                                    event.endPos = event.event.getTimeEnd().getTime() > (beginTime + DateUtils.DAY_IN_MILLIS) ? mDayWidth : alldayItemHeight / 2;
                                }
                                event.column = j;
                                resultAlldayEvent[i].add(event);
                                j++;
                            } else {
                                j++;
                                continue;
                            }
                            index++;
                        }
                    }
                }
                //放置普通事件********************************************************************************
                {
                    Collections.sort(mColliderGroup[i]);
                    ArrayList<EventCollider>[] posHolder = new ArrayList[MAX_DAY_COLLISION_EVENT];
                    for (int j = 0; j < posHolder.length; j++) {
                        posHolder[j] = new ArrayList<EventCollider>();
                    }
                    long beginLongTime = beginDate.getTime() + i * DateUtils.DAY_IN_MILLIS;
                    for (EventCollider eventCollider : mColliderGroup[i]) {
                        long beginTime = eventCollider.event.getTimeBegin().getTime() - beginLongTime;
                        long endTime = eventCollider.event.getTimeEnd().getTime() - beginLongTime;
                        if (eventCollider.event.getTimeBegin().getTime() < beginLongTime) {
                            eventCollider.startPos = -(mDayWidth / 5) / 2;
                        } else {
                            eventCollider.startPos = (int) (beginTime / 900000L) * slotHeight;
                        }
                        if (eventCollider.event.getTimeEnd().getTime() > (beginLongTime + DateUtils.DAY_IN_MILLIS)) {
                            eventCollider.endPos = mDayHeight + (mDayWidth / 5) / 2;
                        } else {
                            eventCollider.endPos = (int) (endTime / 900000L) * slotHeight;
                        }
                        eventCollider.column = -1;
                        for (int j = 0; j < posHolder.length; j++) {
                            if (!eventCollider.isCollidedLine(posHolder[j])) {
                                posHolder[j].add(eventCollider);
                                eventCollider.column = j;
                                break;
                            }
                        }
                    }
                }
            }
            // Same layout as the message obj that mHandler unpacks.
            return new Object[]{resultAlldayEvent, mColliderGroup, mMaxAlldayNum};
        }

        @Override
        protected void onPostExecute(Object[] result) {
            // Installed on the UI thread without the placement-number check that mHandler applies.
            mAllDayEvent = (ArrayList[]) result[0];
            mColliderGroup = (ArrayList[]) result[1];
            mMaxAlldayNum = (int) result[2];
            // Unlike mHandler, scrolls to the current hour without waiting for a measured height.
            if (isFirstEntry) {
                moveToFirst();
                isFirstEntry = false;
            }
            invalidate();
        }
    }
}
