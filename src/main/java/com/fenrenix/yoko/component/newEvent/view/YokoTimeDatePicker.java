/*
 * A composite picker for an event's start and end. It stacks a date grid, a double scroll time
 * picker and a summary time picker under a top band that holds a focus toggle and an end toggle.
 * The view owns the begin and end millis and the whole-day, end-enabled and focus flags. A change
 * coming from any child is written into these fields, mirrored into the other children and then
 * reported to the optional YokoTimeDatePickerListener. The public setters only store values, so a
 * caller must call resetBeginEnd afterwards to push them into the children.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.fenrenix.yoko.component.calendar.view.YokoTextView_v2;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The children are created once in initView and are never replaced, so every callback can reach
 * them through the fields.
 */
public class YokoTimeDatePicker extends ViewGroup {

    /**
     * The end-toggle animation runs endEnableValue for this many milliseconds.
     */
    private static final long DURATION = 200;
    /**
     * Opening the end section animates endEnableValue toward this value, and closing it animates
     * toward 0.
     */
    private static final float MAX_END_VALUE = 100;
    /**
     * Sizes are converted from dp to px when the view is created, which is why they are instance
     * fields that call getContext(). viewWidth is only used when the parent leaves the width
     * unspecified.
     */
    private final int viewWidth = OtherTools.dip2px(getContext(), 200);
    private final int viewHeight = OtherTools.dip2px(getContext(), 200);
    /**
     * These gaps are applied in onLayout: FirstLinePadding sits between the date and scroll
     * pickers, SecondLinePadding between the scroll and summary pickers, and topPadding is the
     * height of the toggle band.
     */
    private final int SecondLinePadding = OtherTools.dip2px(getContext(), 40);
    private final int BottomLinePadding = OtherTools.dip2px(getContext(), 80);
    private final int topPadding = OtherTools.dip2px(getContext(), 50);
    private final int FirstLinePadding = OtherTools.dip2px(getContext(), 10);

    private yokoFinalTimePicker mYokoFinalTimePicker;
    /**
     * This starts as true, but the children are only told through resetBeginEnd or their own
     * callbacks.
     */
    private boolean isWholedayEvent = true;
    private YokoDoubleScrollTimePicker mDoubleScrollTimePicker;
    private boolean isEndEnable = false;
    private YokoDatePicker mYokoDatePicker;
    private YokoTextView_v2 mFocusTextView;
    /**
     * This is true while edits target the begin time. Every branch that sets it also sets the
     * focus of the scroll picker and the next press of the date picker.
     */
    private boolean isFocusBegin = true;
    /**
     * The begin and end values are epoch millis in the default time zone. They are the source that
     * resetBeginEnd pushes to all three pickers.
     */
    private long mBeginTime = 0;
    private long mEndTime = 0;
    private YokoTextView_v2 mEndEnableTextView;
    /**
     * The focus label names the side a tap will switch to, so SET_FOCUS_END is shown while begin
     * has the focus.
     */
    private static final String SET_FOCUS_BEGIN = "更改开始";
    private static final String SET_FOCUS_END = "更改结束";
    private static final String SET_END = "设置结束";
    private static final String CANCEL_END = "取消结束";
    /**
     * The other two constructors delegate here, so initView runs exactly once for every instance.
     */
    public YokoTimeDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    public YokoTimeDatePicker(Context context) {
        this(context, null);
    }
    public YokoTimeDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The listeners registered below read mDoubleScrollTimePicker and mYokoDatePicker through the
     * fields, and those fields are only assigned further down in this method.
     */
    private void initView() {
        // Defaults are the current hour with minutes, seconds and millis zeroed, and the end is
        // one hour later. mBeginTime and mEndTime start from the same pair the pickers show.
        final Calendar calendar = new GregorianCalendar();
        // The hour of the day is kept, so a construction time of 14:37 gives a begin of 14:00 and
        // an end of 15:00.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mBeginTime = calendar.getTimeInMillis();
        mEndTime = mBeginTime + DateUtils.HOUR_IN_MILLIS;
        //时间
        mYokoFinalTimePicker = new yokoFinalTimePicker(getContext());
        // The summary picker reports its own toggles here, and they are mirrored into the scroll
        // and date pickers.
        mYokoFinalTimePicker.setYokoTimePickerListener(new yokoFinalTimePicker.YokoTimePickerListener() {
            @Override
            public void switchWholeday(boolean isWholeday) {
                // The listener is notified on every call, even when the value did not change.
                if (isWholeday!=isWholedayEvent){
                    isWholedayEvent = isWholeday;
                }
                if (mYokoTimeDatePickerListener !=null){
                    mYokoTimeDatePickerListener.onIsWholedayChange(isWholeday);
                }
            }
            @Override
            public void switchEndTime(boolean isEndTime) {
                // The scroll picker gets its focus from the summary picker's own isFocusBegin,
                // which is read before the local flag changes. Enabling the end moves the date
                // picker's next press to the end, and disabling it moves the press back to the
                // begin.
                isEndEnable = isEndTime;
                mDoubleScrollTimePicker.setIsEndTime(isEndTime);
                mDoubleScrollTimePicker.setIsFocusBegin(mYokoFinalTimePicker.isFocusBegin());
                mDoubleScrollTimePicker.resetFlowPos(true);
                mYokoDatePicker.setIsEndEnable(isEndTime);
                if (isEndTime){
                    isFocusBegin = false;
                    mYokoDatePicker.setNextPress(YokoDatePicker.PressMode.END_TIME);
                }else {
                    isFocusBegin = true;
                    mYokoDatePicker.setNextPress(YokoDatePicker.PressMode.BEGIN_TIME);
                }
                if (mYokoTimeDatePickerListener !=null){
                    mYokoTimeDatePickerListener.onIsEndTimeEnableChange(isEndTime);
                }
            }

            @Override
            public void switchFocusItem(boolean isFocusBegin) {
                // The outer field is qualified because the parameter shadows it. resetToCurrent is
                // called after setNextPress, so the date picker redisplays for the side that now
                // has the focus.
                YokoTimeDatePicker.this.isFocusBegin = isFocusBegin;
                mDoubleScrollTimePicker.setIsFocusBegin(isFocusBegin);
                mDoubleScrollTimePicker.resetFlowPos(true);
                if (isFocusBegin){
                    mYokoDatePicker.setNextPress(YokoDatePicker.PressMode.BEGIN_TIME);
                }else {
                    mYokoDatePicker.setNextPress(YokoDatePicker.PressMode.END_TIME);
                }
                mYokoDatePicker.resetToCurrent();

            }
        });
        mYokoFinalTimePicker.setBeginTime(calendar.getTimeInMillis());
        mYokoFinalTimePicker.setEndTime(calendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);

        //计时器
        mDoubleScrollTimePicker = new YokoDoubleScrollTimePicker(getContext());
        mDoubleScrollTimePicker.setStartTime(calendar.getTimeInMillis());
        mDoubleScrollTimePicker.setEndTime(calendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
        mDoubleScrollTimePicker.setIsFocusBegin(true);
        mDoubleScrollTimePicker.resetFlowPos(false);
        // The scroll picker delivers full timestamps. They are stored and forwarded as they are,
        // without the 15-minute gap check that the date picker path applies.
        mDoubleScrollTimePicker.setDoubleScrollListener(new YokoDoubleScrollTimePicker.doubleScrollListener() {
            @Override
            public void onBeginDateChange(long time) {
                YokoTimeDatePicker.this.mBeginTime = time;
                mYokoFinalTimePicker.setBeginTime(time);
                mYokoDatePicker.setBeginDate(time);
                if (mYokoTimeDatePickerListener!=null){
                    mYokoTimeDatePickerListener.onBeginDateChange(time);
                }
            }

            @Override
            public void onEndDateChange(long time) {
                YokoTimeDatePicker.this.mEndTime = time;
                mYokoFinalTimePicker.setEndTime(time);
                mYokoDatePicker.setEndDate(time);
                if (mYokoTimeDatePickerListener!=null){
                    mYokoTimeDatePickerListener.onEndDateChange(time);
                }
            }
            @Override
            public void onIsTimeEnable(boolean isTimeEnable) {
                // Time enabled and whole day are opposites, so the flag is inverted for this view,
                // the summary picker and the listener.
                isWholedayEvent = !isTimeEnable;
                mYokoFinalTimePicker.setIsWholeDay(!isTimeEnable);
                if (mYokoTimeDatePickerListener!=null){
                    mYokoTimeDatePickerListener.onIsWholedayChange(!isTimeEnable);
                }
            }
        });
        //日期选择器
        mYokoDatePicker = new YokoDatePicker(getContext());
        mYokoDatePicker.setCurrentMonthYear(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        mYokoDatePicker.setBeginDate(calendar.getTimeInMillis());
        mYokoDatePicker.setEndDate(calendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
        mYokoDatePicker.setYokoDatePickerListener(new YokoDatePicker.YokoDatePickerListener() {
            @Override
            public void onDateClick(YokoDatePicker.PressMode type) {

            }

            @Override
            public void onBeginDateChange(long time) {
                // Only the day is taken from the picked time; the hour and minute come from the
                // current begin. For example, a begin of the 3rd at 14:30 and a pick of the 7th
                // give the 7th at 14:30. Seconds and millis come from time as it was passed.
                Calendar calendarBegin = new GregorianCalendar();
                calendarBegin.setTimeInMillis(time);
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(mBeginTime);
                calendarBegin.set(Calendar.HOUR_OF_DAY,calendar.get(Calendar.HOUR_OF_DAY) );
                calendarBegin.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE) );
                mBeginTime = calendarBegin.getTimeInMillis();

                mYokoFinalTimePicker.setBeginTime(mBeginTime);
                // The begin value reaches the summary and scroll pickers before the gap check, so
                // they may briefly hold an end that is too close.
                mDoubleScrollTimePicker.setStartTime(mBeginTime);
                // Keeps end at least 15 minutes after begin by pushing end forward. For example,
                // begin 10:00 and end 10:05 becomes end 10:15. The date picker's end date and the
                // listener's end are only updated when this adjustment happens.
                if ((mBeginTime + DateUtils.MINUTE_IN_MILLIS*15)>mEndTime){
                    mEndTime = mBeginTime + DateUtils.MINUTE_IN_MILLIS*15;
                    mYokoFinalTimePicker.setEndTime(mEndTime);
                    mDoubleScrollTimePicker.setEndTime(mEndTime);
                    mYokoDatePicker.setEndDate(mEndTime);
                    if (mYokoTimeDatePickerListener!=null){
                        mYokoTimeDatePickerListener.onEndDateChange(mEndTime);
                    }
                }
                // The scroll picker is recentred after both possible updates. When the end was
                // pushed, the listener hears onEndDateChange before onBeginDateChange.
                mDoubleScrollTimePicker.resetFlowPos(true);
                if (mYokoTimeDatePickerListener!=null){
                    mYokoTimeDatePickerListener.onBeginDateChange(mBeginTime);
                }
            }

            @Override
            public void onEndDateChange(long time) {
                // This mirrors the begin path: the day comes from the picked time, and the hour
                // and minute come from the current end.
                Calendar calendarEnd = new GregorianCalendar();
                calendarEnd.setTimeInMillis(time);
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(mEndTime);
                calendarEnd.set(Calendar.HOUR_OF_DAY,calendar.get(Calendar.HOUR_OF_DAY) );
                calendarEnd.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE) );
                mEndTime = calendarEnd.getTimeInMillis();
                mYokoFinalTimePicker.setEndTime(mEndTime);
                mDoubleScrollTimePicker.setEndTime(mEndTime);
                // Here end wins and begin is pulled back, so end 09:00 with begin 08:50 gives
                // begin 08:45. End is pushed to the other pickers before this check, and begin
                // (to them and to the listener) only when it moves.
                if ((mBeginTime + DateUtils.MINUTE_IN_MILLIS*15)>mEndTime){
                    mBeginTime = mEndTime - DateUtils.MINUTE_IN_MILLIS*15;
                    mYokoFinalTimePicker.setBeginTime(mBeginTime);
                    mDoubleScrollTimePicker.setStartTime(mBeginTime);
                    mYokoDatePicker.setBeginDate(mBeginTime);
                    if (mYokoTimeDatePickerListener!=null){
                        mYokoTimeDatePickerListener.onBeginDateChange(mBeginTime);
                    }
                }
                // The scroll picker is recentred only while the end has the focus, because the end
                // is the side that changed.
                if(!mDoubleScrollTimePicker.isFocusBegin()){
                    mDoubleScrollTimePicker.resetFlowPos(true);
                }
                if (mYokoTimeDatePickerListener!=null){
                    mYokoTimeDatePickerListener.onEndDateChange(mEndTime);
                }
            }

            // Repeat dates are not used by this view.
            @Override
            public void onRepeatBeginDateChange(long time) {
            }

            @Override
            public void onRepeatEndDateChange(long time) {
            }

            @Override
            public void invokeEndSelection() {
                isEndEnable = true;
                isFocusBegin = false;
                mYokoFinalTimePicker.setIsEndEnable(true);
                mYokoFinalTimePicker.setIsFocusBegin(false);
                mDoubleScrollTimePicker.setIsEndTime(true);
                mDoubleScrollTimePicker.setIsFocusBegin(false);
                mDoubleScrollTimePicker.resetFlowPos(true);
                mYokoDatePicker.setNextPress(YokoDatePicker.PressMode.END_TIME);
                mEndEnableTextView.setText(CANCEL_END);
                if (mYokoTimeDatePickerListener!=null){
                    mYokoTimeDatePickerListener.onIsEndTimeEnableChange(true);
                }
            }
        });
        //焦点切换
        mFocusTextView = new YokoTextView_v2(getContext());
        mFocusTextView.setText(SET_FOCUS_BEGIN);
        mFocusTextView.setTextSize(OtherTools.sp2px(getContext(), 15));
        mFocusTextView.setTextColor(Color.BLACK);
        mFocusTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the flip, each branch points the scroll picker, the summary picker and the
                // date picker at the new side, then relabels the toggle with the opposite action.
                isFocusBegin = !isFocusBegin;
                if (isFocusBegin){
                    mDoubleScrollTimePicker.setIsFocusBegin(true);
                    mDoubleScrollTimePicker.resetFlowPos(true);
                    mYokoFinalTimePicker.setIsFocusBegin(true);
                    mYokoDatePicker.setNextPress(YokoDatePicker.PressMode.BEGIN_TIME);
                    mYokoDatePicker.resetToCurrent();
                    mFocusTextView.setText(SET_FOCUS_END);
                }else {
                    mDoubleScrollTimePicker.setIsFocusBegin(false);
                    mDoubleScrollTimePicker.resetFlowPos(true);
                    mYokoFinalTimePicker.setIsFocusBegin(false);
                    mYokoDatePicker.setNextPress(YokoDatePicker.PressMode.END_TIME);
                    mYokoDatePicker.resetToCurrent();
                    mFocusTextView.setText(SET_FOCUS_BEGIN);
                }
            }
        });

        // The end toggle turns the end time on or off. Enabling it moves the focus to the end, and
        // disabling it returns the focus to the begin.
        mEndEnableTextView = new YokoTextView_v2(getContext());
        mEndEnableTextView.setText(SET_END);
        mEndEnableTextView.setTextSize(OtherTools.sp2px(getContext(), 15));
        mEndEnableTextView.setTextColor(Color.BLACK);
        mEndEnableTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch sets isFocusBegin to match, so the focus toggle's next tap flips
                // from the right state. The focus toggle's own label is not changed here.
                isEndEnable = !isEndEnable;
                if (isEndEnable){
                    mDoubleScrollTimePicker.setIsFocusBegin(false);
                    mDoubleScrollTimePicker.resetFlowPos(true);
                    mDoubleScrollTimePicker.setIsEndTime(true);
                    mYokoFinalTimePicker.setIsFocusBegin(false);
                    mYokoFinalTimePicker.setIsEndEnable(true);
                    mYokoDatePicker.setNextPress(YokoDatePicker.PressMode.END_TIME);
                    mYokoDatePicker.setIsEndEnable(true);
                    mEndEnableTextView.setText(CANCEL_END);
                    mYokoDatePicker.resetToCurrent();
                    isFocusBegin = false;
                    endEnableAnimator(true);
                    if (mYokoTimeDatePickerListener!=null){
                        mYokoTimeDatePickerListener.onIsEndTimeEnableChange(true);
                    }
                }else{
                    mDoubleScrollTimePicker.setIsFocusBegin(true);
                    mDoubleScrollTimePicker.resetFlowPos(true);
                    mDoubleScrollTimePicker.setIsEndTime(false);
                    mYokoFinalTimePicker.setIsFocusBegin(true);
                    mYokoFinalTimePicker.setIsEndEnable(false);
                    mYokoDatePicker.setNextPress(YokoDatePicker.PressMode.BEGIN_TIME);
                    mYokoDatePicker.setIsEndEnable(false);
                    mEndEnableTextView.setText(SET_END);
                    mYokoDatePicker.resetToCurrent();
                    isFocusBegin = true;
                    endEnableAnimator(false);
                    if (mYokoTimeDatePickerListener!=null){
                        mYokoTimeDatePickerListener.onIsEndTimeEnableChange(false);
                    }
                }
            }
        });
        // Children are placed with explicit coordinates in onLayout, so the order of addView does
        // not affect where they appear.
        addView(mYokoFinalTimePicker);
        addView(mFocusTextView);
        addView(mDoubleScrollTimePicker);
        addView(mYokoDatePicker);
        addView(mEndEnableTextView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the spec. Under UNSPECIFIED it falls back to viewWidth, which is
        // 200dp.
        int viewWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            viewWidthSize = viewWidth;
        }
        // The three pickers get the full width exactly and at most viewHeight (200dp) of height.
        // The two text views size themselves to their text.
        measureChild(mYokoFinalTimePicker,MeasureSpec.makeMeasureSpec(viewWidthSize, MeasureSpec.EXACTLY) , MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));
        measureChild(mDoubleScrollTimePicker,MeasureSpec.makeMeasureSpec(viewWidthSize, MeasureSpec.EXACTLY) , MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));
        measureChild(mYokoDatePicker,MeasureSpec.makeMeasureSpec(viewWidthSize, MeasureSpec.EXACTLY) , MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));
        // The text views receive the parent's own specs, so they can be as large as this view.
        measureChild(mFocusTextView, widthMeasureSpec, heightMeasureSpec);
        measureChild(mEndEnableTextView, widthMeasureSpec, heightMeasureSpec);
        // The reported height is always the spec size, whatever the mode.
        setMeasuredDimension(viewWidthSize, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The pickers are stacked top to bottom: date, scroll, then summary. For example, with a
        // date height of 200dp and a scroll height of 150dp, the date picker spans 50–250, the
        // scroll picker 260–410 and the summary picker starts at 450 (all in dp).
        mYokoDatePicker.layout(0,topPadding, getMeasuredWidth(),topPadding+mYokoDatePicker.getMeasuredHeight());
        mDoubleScrollTimePicker.layout(0,topPadding+mYokoDatePicker.getMeasuredHeight()+FirstLinePadding, getMeasuredWidth(),mDoubleScrollTimePicker.getMeasuredHeight()+FirstLinePadding+topPadding+mYokoDatePicker.getMeasuredHeight());
        mYokoFinalTimePicker.layout(0,topPadding+mYokoDatePicker.getMeasuredHeight() +FirstLinePadding+mDoubleScrollTimePicker.getMeasuredHeight() +SecondLinePadding, getMeasuredWidth(),topPadding+mYokoDatePicker.getMeasuredHeight() +FirstLinePadding+mDoubleScrollTimePicker.getMeasuredHeight() +SecondLinePadding+mYokoFinalTimePicker.getMeasuredHeight());
        // The two toggles are centred in the topPadding band, the focus one at the left and the
        // end one at the right.
        mFocusTextView.layout(0, (topPadding - mFocusTextView.getMeasuredHeight()) / 2, mFocusTextView.getMeasuredWidth(), (topPadding + mFocusTextView.getMeasuredHeight()) / 2);
        mEndEnableTextView.layout(getMeasuredWidth() - mEndEnableTextView.getMeasuredWidth(), (topPadding - mEndEnableTextView.getMeasuredHeight()) / 2, getMeasuredWidth(), (topPadding + mEndEnableTextView.getMeasuredHeight()) / 2);
    }

    /**
     * This returns the stored value, which the child callbacks keep current.
     */
    public long getBeginTime() {
        return mBeginTime;
    }
    public long getEndTime() {
        return mEndTime;
    }
    /**
     * This only stores the value; the children show it after resetBeginEnd. No 15-minute gap is
     * enforced here.
     */
    public void setBeginTime(long mBeginTime) {
        this.mBeginTime = mBeginTime;
    }
    public void setEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
    }
    /**
     * When this is null, every notification is skipped, because each call site checks it.
     */
    private  YokoTimeDatePickerListener mYokoTimeDatePickerListener;

    public void setYokoTimeDatePickerListener(YokoTimeDatePickerListener mYokoTimeDatePickerListener) {
        this.mYokoTimeDatePickerListener = mYokoTimeDatePickerListener;
    }

    /**
     * These callbacks fire after the internal state and the other children have been updated, so a
     * getter called inside them sees the new values.
     */
    public interface YokoTimeDatePickerListener{
        public void onIsWholedayChange(boolean isWholeday);
        public void onIsEndTimeEnableChange(boolean isEndTimeEnable);
        public void onBeginDateChange(long time);
        public void onEndDateChange(long time);
    }

    /**
     * The stored state is pushed into all three children. The end section is then disabled when a
     * timed event has equal begin and end, or when a whole-day event spans less than a day. For
     * example, a whole-day begin at 00:00 on the 1st with an end at 00:00 on the 2nd gives begin
     * plus one day equal to the end, which is not greater, so the end stays enabled.
     */
    public void resetBeginEnd(){
        mYokoFinalTimePicker.setIsWholeDay(isWholedayEvent);
        mDoubleScrollTimePicker.setIsTimeEnable(!isWholedayEvent);
        mYokoFinalTimePicker.setBeginTime(mBeginTime);
        mYokoDatePicker.setBeginDate(mBeginTime);
        mDoubleScrollTimePicker.setStartTime(mBeginTime);
        mYokoFinalTimePicker.setEndTime(mEndTime);
        mYokoDatePicker.setEndDate(mEndTime);
        mDoubleScrollTimePicker.setEndTime(mEndTime);
        // Both branches give the focus to the begin; they differ only in whether the end is
        // enabled. mEndEnableTextView's label and the animation are not touched.
        if ((!isWholedayEvent && mEndTime==mBeginTime)||(isWholedayEvent&&mBeginTime + DateUtils.DAY_IN_MILLIS>mEndTime)){
            mYokoFinalTimePicker.setIsEndEnable(false);
            mYokoFinalTimePicker.setIsFocusBegin(true);
            mDoubleScrollTimePicker.setIsFocusBegin(true);
            mDoubleScrollTimePicker.setIsEndTime(false);
            mDoubleScrollTimePicker.resetFlowPos(true);
            mYokoDatePicker.setIsEndEnable(false);
            mYokoDatePicker.setNextPress(YokoDatePicker.PressMode.BEGIN_TIME);
            mYokoDatePicker.resetToCurrent();
            isEndEnable = false;
        } else {
            mYokoFinalTimePicker.setIsEndEnable(true);
            mYokoFinalTimePicker.setIsFocusBegin(true);
            mDoubleScrollTimePicker.setIsFocusBegin(true);
            mDoubleScrollTimePicker.setIsEndTime(true);
            mDoubleScrollTimePicker.resetFlowPos(true);
            mYokoDatePicker.setIsEndEnable(true);
            mYokoDatePicker.setNextPress(YokoDatePicker.PressMode.BEGIN_TIME);
            mYokoDatePicker.resetToCurrent();
            isEndEnable = true;
        }
    }
    /**
     * The animator is kept so that a new toggle can cancel the one still running.
     */
    private ValueAnimator mEndEnableAnimator = null;
    /**
     * Each new animation starts from this current value, so reversing partway through continues
     * from where the motion stopped and does not jump.
     */
    private float endEnableValue = 0;
    /**
     * The OvershootInterpolator carries the value briefly past its target before it settles. Each
     * frame stores the value and requests a new layout pass.
     */
    private void endEnableAnimator(boolean open){
        if (mEndEnableAnimator !=null&& mEndEnableAnimator.isRunning()){
            mEndEnableAnimator.cancel();
        }
        mEndEnableAnimator = ValueAnimator.ofFloat(endEnableValue, open?MAX_END_VALUE:0);
        mEndEnableAnimator.setDuration(DURATION);
        mEndEnableAnimator.setInterpolator(new OvershootInterpolator());
        mEndEnableAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                endEnableValue = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        mEndEnableAnimator.start();
    }

    /**
     * This reflects the last toggle, callback or resetBeginEnd, whichever ran most recently.
     */
    public boolean isEndEnable() {
        return isEndEnable;
    }

    /**
     * This only stores the flag; resetBeginEnd applies it to the summary and scroll pickers.
     */
    public void setIsWholedayEvent(boolean isWholedayEvent) {
        this.isWholedayEvent = isWholedayEvent;
    }

    public boolean isWholedayEvent() {
        return isWholedayEvent;
    }

    /**
     * This only stores the flag. resetBeginEnd recomputes isEndEnable from the times and
     * overwrites it.
     */
    public void setIsEndEnable(boolean isEndEnable) {
        this.isEndEnable = isEndEnable;
    }
}
