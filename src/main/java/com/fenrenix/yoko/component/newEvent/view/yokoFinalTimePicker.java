/*
 * Draws a one-row picker: a begin time, a group of arrows, and an optional end time with a cross
 * that cancels it. Taps are resolved by x position into an ActMode on DOWN and again on UP. A
 * matching pair changes the flags, notifies the listener and starts one of two ValueAnimators.
 * Each animator eases a 0-to-100 progress value that onDraw turns into fades, slides and arrow
 * spacing. The shown strings are rebuilt from the stored millisecond times by resetBeginTimeText
 * and resetEndTimeText whenever a time or the whole-day mode changes. onLayout must run before
 * drawing, because it sets the row height and builds the arrow path.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class yokoFinalTimePicker extends View{

    /**
     * Targets a tap can resolve to. checkDownPosition returns one of these or null, and
     * actClickEvent acts on it.
     */
    private enum ActMode{
        CHANG_ALLDAY,
        ENABLE_END,
        CANCEL_END,
        SELECT_BEGIN,
        SELECT_END
    }

    /**
     * Fired only from actClickEvent after a tap. The public setters change the same flags without
     * calling the listener.
     */
    public  interface YokoTimePickerListener{
        void switchWholeday(boolean wholeday);
        void switchEndTime(boolean enable);
        void switchFocusItem(boolean isFocusBegin);
    }

    private YokoTimePickerListener mYokoTimePickerListener;


    /**
     * Defaults: whole-day dates, no end time, and the begin time focused.
     */
    private boolean isWholeDay = true;
    private boolean isEndEnable = false;
    private boolean isFocusBegin = true;

    private Paint mColorPrimePaint = new Paint();
    private Paint mCircleStrokePaint = new Paint();
    private Paint mArrowPaint = new Paint();
    private Paint mCancelPaint = new Paint();
    private Paint mBigTextPaint = new Paint();
    private Paint mSmallTextPaint = new Paint();
    private Paint mButtonTextPaint = new Paint();

    /**
     * Pixel sizes from dp. The row is viewHeight tall, and alldayButtonHeight is added beneath it
     * in onMeasure.
     */
    private int mCircleSize = OtherTools.dip2px(getContext(),12);
    private int arrowOffset = OtherTools.dip2px(getContext(),3);
    private final int viewHeight = OtherTools.dip2px(getContext(),30);
    private final int alldayButtonHeight = OtherTools.dip2px(getContext(),15);
    /**
     * Set only in onLayout, so it stays 0 until the first layout.
     */
    private int mTimeTextHeight;
    private final int viewWidth = OtherTools.dip2px(getContext(),200);

    /**
     * Empty until a reset method runs. drawText measures them, so empty strings draw nothing
     * rather than failing.
     */
    private String mBeginSmallText = "";
    private String mBeginBigText = "";

    private String mEndSmallText = "";
    private String mEndBigText = "";

    /**
     * Epoch milliseconds, read in the device's default time zone by the calendar code below.
     */
    private long beginTime = 0;
    private long endTime = 0;

    private Rect textRectBig = new Rect();
    private Rect textRectSmall = new Rect();

    private Path arrowPath = new Path();
    private Path circlePath = new Path();

    /**
     * Divisors of the view width shared by onDraw and checkDownPosition. With a width of 240 they
     * give 240 / 5 = 48 and 240 / 6 = 40, and changing them shifts both drawing and hit zones.
     */
    private int beginTextMargin = 5;
    private int arrowMargin = 6;

    /**
     * Target found on ACTION_DOWN. It is cleared on every UP, and a new DOWN replaces it.
     */
    private ActMode downPosition = null;

    /**
     * Progress from 0 to 100. OvershootInterpolator briefly carries them past the target, so the
     * drawing code clamps with min and max.
     */
    private float endTimeAnimatorValue = 0;
    private float alldayAnimatorValue = 0;

    private ValueAnimator endTimeAnimator;
    private ValueAnimator alldayAnimator;

    public yokoFinalTimePicker(Context context) {
        this(context, null);
    }

    public yokoFinalTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public yokoFinalTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        mColorPrimePaint.setColor(getResources().getColor(R.color.colorPrimary));

        mCircleStrokePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mCircleStrokePaint.setStyle(Paint.Style.STROKE);
        mCircleStrokePaint.setStrokeWidth(OtherTools.dip2px(getContext(),2));
        mCircleStrokePaint.setAntiAlias(true);

        mArrowPaint.setAntiAlias(true);
        mArrowPaint.setColor(Color.LTGRAY);

        mBigTextPaint.setTextSize(OtherTools.sp2px(getContext(), 20));
        mBigTextPaint.setTextAlign(Paint.Align.CENTER);
        mBigTextPaint.setAntiAlias(true);

        mSmallTextPaint.setTextSize(OtherTools.sp2px(getContext(), 8));
        mSmallTextPaint.setTextAlign(Paint.Align.CENTER);
        mSmallTextPaint.setAntiAlias(true);

        mButtonTextPaint.setTextSize(OtherTools.sp2px(getContext(), 10));
        mButtonTextPaint.setTextAlign(Paint.Align.CENTER);
        mButtonTextPaint.setAntiAlias(true);

    }



    public boolean isFocusBegin(){
        return isFocusBegin;
    }

    public void setIsEndEnable(boolean isEndEnable){
        // Only reacts to a real change. The animation starts from the current animated value, and
        // both texts are rebuilt.
        if (this.isEndEnable != isEndEnable){
            startEndTimeAnimator(isEndEnable);
            this.isEndEnable = isEndEnable;
            resetBeginTimeText();
            resetEndTimeText();
            invalidate();
        }
    }

    //set focus item ,begin time or end time
    public void setIsFocusBegin(boolean isFocusBegin){
        // Only recolours the two texts: no animation and no listener call.
        this.isFocusBegin = isFocusBegin;
        invalidate();
    }

    public void setIsWholeDay(boolean isWholeDay){
        // Both strings are rebuilt because their format depends on the whole-day flag.
        if (this.isWholeDay != isWholeDay){
            startAlldayAnimator(isWholeDay);
            this.isWholeDay = isWholeDay;
            resetBeginTimeText();
            resetEndTimeText();
            invalidate();
        }
        invalidate();
    }

    public boolean isWholeDay(){
        return isWholeDay;
    }

    public boolean isEndEnable(){
        return isEndEnable;
    }

    public void setBeginTime(long timeMillis){
        // Formatted with the current whole-day flag. Call it again after changing modes if the
        // text must match a new time.
        this.beginTime = timeMillis;
        resetBeginTimeText();
    }

    public void setEndTime(long timeMillis){
        this.endTime = timeMillis;
        resetEndTimeText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent unless it is UNSPECIFIED, in which case it falls back to
        // 200dp. The height spec is ignored: the height is always the row plus the button strip.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED){
            width = viewWidth;
        }
        setMeasuredDimension(width, viewHeight + alldayButtonHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The arrow and circle paths are rebuilt only when the bounds change, since they depend on
        // the width.
        if (changed){
            mTimeTextHeight = viewHeight;
            // With a width of 240 and a row of 90, the arrow is 10 wide and 30 tall.
            int arrowButtonWidth = getWidth() / 24;
            int arrowButtonHeight = mTimeTextHeight / 3;

            int denominator = 4;
            arrowPath.reset();
            // Integer maths builds a right-pointing chevron centred on the origin. For 10 by 30
            // and 10 / 4 = 2, the points are (-5,-15), (-3,-15), (5,0), (-3,15), (-5,15), (3,0).
            arrowPath.moveTo(-arrowButtonWidth / 2, -arrowButtonHeight / 2);
            arrowPath.lineTo(-arrowButtonWidth / 2 + arrowButtonWidth / denominator, -arrowButtonHeight / 2);
            arrowPath.lineTo(arrowButtonWidth / 2, 0);
            arrowPath.lineTo(-arrowButtonWidth / 2 + arrowButtonWidth / denominator, arrowButtonHeight / 2);
            arrowPath.lineTo(-arrowButtonWidth / 2, arrowButtonHeight / 2);
            arrowPath.lineTo(arrowButtonWidth / 2 - arrowButtonWidth / denominator, 0);
            arrowPath.close();

            circlePath.reset();
            // Circle at the origin, used by drawCircle as a clip so its fill stays round.
            circlePath.addCircle(0, 0, mCircleSize, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();
        // With a width of 240 and a row of 90, the origin moves to (24, 45), then to (72, 36) for
        // the begin text.
        canvas.translate(getWidth() / 10, mTimeTextHeight / 2);

        // translations below accumulate: begin text, arrows, end text, cancel button
        canvas.translate(getWidth() / beginTextMargin, -mTimeTextHeight / 10);
        if (isFocusBegin){
            mBigTextPaint.setColor(getResources().getColor(R.color.colorPrimary));
            mSmallTextPaint.setColor(getResources().getColor(R.color.colorPrimary));
        }else{
            mBigTextPaint.setColor(Color.BLACK);
            mSmallTextPaint.setColor(Color.BLACK);
        }

        mBigTextPaint.setAlpha(255);
        mSmallTextPaint.setAlpha(255);
        drawText(canvas, mBeginSmallText, mBeginBigText);

        canvas.translate(getWidth() / arrowMargin, mTimeTextHeight / 15);
        drawArrow(canvas);

        canvas.save();
        canvas.translate(getWidth() / beginTextMargin, 0);

        mBigTextPaint.setColor(Color.LTGRAY);
        // The fixed label fades out over the first half of the end animation: 255 at 0, about 127
        // at 25, and 0 from 50 up.
        mBigTextPaint.setAlpha((int) (255 - Math.min(1f, endTimeAnimatorValue / 50f) * 255));
        canvas.drawText("结束", 0, OtherTools.getFontBaseline(mBigTextPaint.getFontMetrics(), 0, 0), mBigTextPaint);
        canvas.restore();

        // The end text slides in by up to a fifth of the width as the value rises from 50 to 100.
        // At 50 or below it sits where the label was drawn.
        canvas.translate(getWidth() / beginTextMargin * (Math.max(0, (endTimeAnimatorValue - 50) / 50f)), -mTimeTextHeight / 15);
        if (!isFocusBegin){
            mBigTextPaint.setColor(getResources().getColor(R.color.colorPrimary));
            mSmallTextPaint.setColor(getResources().getColor(R.color.colorPrimary));
        }else{
            mBigTextPaint.setColor(Color.BLACK);
            mSmallTextPaint.setColor(Color.BLACK);
        }
        // It fades in over the same second half, so at 75 the alpha is about 127.
        mBigTextPaint.setAlpha((int) (255 * Math.max(0, (endTimeAnimatorValue - 50) / 50f)));
        mSmallTextPaint.setAlpha((int) (255 * Math.max(0, (endTimeAnimatorValue - 50) / 50f)));
        drawText(canvas, mEndSmallText, mEndBigText);

        canvas.translate(getWidth() / arrowMargin, mTimeTextHeight / 15);
        drawCancelEndButton(canvas);

        canvas.restore();
    }

    private void drawCircle(Canvas canvas){
        canvas.save();
        canvas.drawCircle(0, 0, mCircleSize, mCircleStrokePaint);
        canvas.clipPath(circlePath);
        canvas.rotate(45);
        // The fill's top edge moves with both values. Whole-day at 100 gives -mCircleSize, a full
        // circle. Both at 0 give +mCircleSize, an empty one. End at 100 and whole-day at 0 give 0,
        // a half fill.
        canvas.drawRect(-mCircleSize,
                -mCircleSize + (mCircleSize * 2 - mCircleSize * (endTimeAnimatorValue / 100f)) * (1 - alldayAnimatorValue / 100f),
                mCircleSize,
                mCircleSize,
                mColorPrimePaint);
        canvas.restore();
    }

    private void drawText(Canvas canvas, String small, String big){

        // The big text is centred on the current origin. The small text goes below it, positioned
        // from the big text's measured height plus a 3dp gap.
        canvas.drawText(big, 0, OtherTools.getFontBaseline(mBigTextPaint.getFontMetrics(), 0, 0), mBigTextPaint);

        // The two Rect fields are reused on every draw instead of allocating new ones.
        mBigTextPaint.getTextBounds(big, 0, big.length(), textRectBig);
        mSmallTextPaint.getTextBounds(small, 0, small.length(), textRectSmall);
        canvas.drawText(small, 0, OtherTools.dip2px(getContext(), 3) + OtherTools.getFontBaseline(mSmallTextPaint.getFontMetrics(), textRectBig.height() / 2, textRectSmall.height() + textRectBig.height() / 2), mSmallTextPaint);
    }

    private void drawArrow(Canvas canvas){
        canvas.drawPath(arrowPath, mArrowPaint);
        // Three chevrons spread apart over the first half of the end animation: stacked at 0 and
        // 12dp apart from 50 on. There is no save/restore, so this shift of up to 24dp carries
        // into everything onDraw draws after the arrows.
        canvas.translate(arrowOffset * 4 * Math.min(endTimeAnimatorValue / 50f, 1), 0);
        canvas.drawPath(arrowPath, mArrowPaint);
        canvas.translate(arrowOffset * 4 * Math.min(endTimeAnimatorValue / 50f, 1), 0);
        canvas.drawPath(arrowPath, mArrowPaint);
    }

    private void drawCancelEndButton(Canvas canvas){
        canvas.save();
        mCancelPaint.setColor(Color.RED);
        // The cross shares the end text's fade-in, so it is hidden until the value passes 50.
        mCancelPaint.setAlpha((int) (255 * Math.max(0,(endTimeAnimatorValue - 50)/50f)));
        canvas.rotate(45);
        mCancelPaint.setColor(Color.GRAY);
        mCancelPaint.setAlpha((int) (255 * Math.max(0,(endTimeAnimatorValue - 50)/50f)));
        // Two bars, an eighth of mCircleSize wide and mCircleSize long, rotated 45 and 135 degrees
        // to form an X.
        canvas.drawRect(-mCircleSize / 16, -mCircleSize /2, mCircleSize / 16,mCircleSize / 2, mCancelPaint);
        canvas.rotate(90);
        canvas.drawRect(-mCircleSize / 16, -mCircleSize /2, mCircleSize / 16,mCircleSize / 2, mCancelPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A click needs DOWN and UP to resolve to the same non-null target, so sliding off a zone
        // before lifting cancels it. Returning true keeps the UP coming.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downPosition = checkDownPosition(event);
                break;
            case MotionEvent.ACTION_UP:
                if (downPosition != null && downPosition == checkDownPosition(event)){
                    actClickEvent(downPosition);
                    downPosition = null;
                }else{
                    downPosition = null;
                }
                break;
        }
        return true;
    }

    private ActMode checkDownPosition(MotionEvent motionEvent){
        float downX = motionEvent.getX();
        // Only x matters. With a width of 240, a tap past 30 + 48 + 40 = 118 enables the end time
        // while it is off.
        if (!isEndEnable && downX > getWidth()/8+getWidth() / beginTextMargin + getWidth() / arrowMargin){
            return ActMode.ENABLE_END;
        }else{
            // The cross zone is centred at 30 + 96 + 80 = 206 for a width of 240, within 3 ×
            // mCircleSize. It is tested first, so it wins where it overlaps a text zone.
            if (Math.abs(downX - getWidth()/8 - (getWidth() / beginTextMargin) * 2 - (getWidth() / arrowMargin) * 2) < mCircleSize * 3){
                return ActMode.CANCEL_END;
            }
            // The begin zone is 78 ± 24 for a width of 240. The end zone below is 166 ± 24.
            if (Math.abs(downX - getWidth()/8 - getWidth() / beginTextMargin) < getWidth() / (beginTextMargin*2)){
                return ActMode.SELECT_BEGIN;
            }else if(Math.abs(downX - getWidth()/8 - (getWidth() / beginTextMargin) * 2 - (getWidth() / arrowMargin)) < getWidth() / (beginTextMargin*2)){
                return ActMode.SELECT_END;
            }
        }
        return null;
    }

    private void actClickEvent(ActMode down){
        switch (down){
            // Cancelling also moves focus back to begin. The listener hears only a real change.
            case CANCEL_END:
                if (isEndEnable){
                    isEndEnable = false;
                    startEndTimeAnimator(false);
                    isFocusBegin = true;
                    if (mYokoTimePickerListener != null)
                        mYokoTimePickerListener.switchEndTime(false);
                }
                break;
            case CHANG_ALLDAY:
                isWholeDay = !isWholeDay;
                startAlldayAnimator(isWholeDay);

                if (mYokoTimePickerListener != null)
                    mYokoTimePickerListener.switchWholeday(isWholeDay);

                // Both texts are rebuilt because the whole-day flag picks their format.
                resetEndTimeText();
                resetBeginTimeText();

                // Turning whole-day on while begin and end fall on the same calendar day also
                // removes the end time.
                if (isWholeDay && isBeginEndTimeInSameDay()){
                    isEndEnable = false;
                    startEndTimeAnimator(false);
                    isFocusBegin = true;
                    if (mYokoTimePickerListener != null)
                        mYokoTimePickerListener.switchEndTime(false);
                }
                break;
            case ENABLE_END:
                if (!isEndEnable){
                    isEndEnable = true;
                    startEndTimeAnimator(true);
                    // Focus jumps to the newly shown end time.
                    isFocusBegin = false;
                    if (mYokoTimePickerListener != null)
                        mYokoTimePickerListener.switchEndTime(true);

                }
                break;
            case SELECT_BEGIN:
                if (!isFocusBegin) {
                    isFocusBegin = true;
                    if (mYokoTimePickerListener != null)
                        mYokoTimePickerListener.switchFocusItem(true);
                }
                break;
            case SELECT_END:
                if (isFocusBegin){
                    isFocusBegin = false;
                    if (mYokoTimePickerListener != null)
                        mYokoTimePickerListener.switchFocusItem(false);
                }
                break;
        }
        // Redrawn after every tap, including ones that change nothing.
        invalidate();
    }

    // animates endTimeAnimatorValue towards 100 when enabled, towards 0 otherwise
    private void startEndTimeAnimator(boolean enable){
        // Cancelling first stops the old animator's listener from fighting the new one.
        if (endTimeAnimator != null && endTimeAnimator.isRunning()){
            endTimeAnimator.cancel();
        }

        if (enable) {
            // Starting from the current value keeps a reversal midway smooth instead of jumping.
            endTimeAnimator = ValueAnimator.ofFloat(endTimeAnimatorValue, 100);
        }else{
            endTimeAnimator = ValueAnimator.ofFloat(endTimeAnimatorValue, 0);
        }
        endTimeAnimator.setDuration(150);
        endTimeAnimator.setInterpolator(new OvershootInterpolator());
        endTimeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                endTimeAnimatorValue = (float)animation.getAnimatedValue();
                invalidate();
            }
        });
        endTimeAnimator.start();
    }

    // animates alldayAnimatorValue towards 100 when enabled, towards 0 otherwise
    private void startAlldayAnimator(boolean wholeDay){
        // Same pattern as the end animator, driving alldayAnimatorValue.
        if (alldayAnimator != null && alldayAnimator.isRunning()){
            alldayAnimator.cancel();
        }

        if (wholeDay) {
            alldayAnimator = ValueAnimator.ofFloat(alldayAnimatorValue, 100);
        }else{
            alldayAnimator = ValueAnimator.ofFloat(alldayAnimatorValue, 0);
        }
        alldayAnimator.setDuration(150);
        alldayAnimator.setInterpolator(new OvershootInterpolator());
        alldayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alldayAnimatorValue = (float)animation.getAnimatedValue();
                invalidate();
            }
        });
        alldayAnimator.start();
    }


    public void setYokoTimePickerListener(YokoTimePickerListener yokoTimePickerListener){
        mYokoTimePickerListener = yokoTimePickerListener;
    }

    public void resetBeginTimeText(){
        // A new GregorianCalendar uses the device's default time zone and locale, so the text
        // follows them.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(beginTime);
        // Whole-day shows the day of the month large and the year and month small. Otherwise it
        // shows hours and minutes large and the full date small.
        if (isWholeDay){
            mBeginBigText = gc.get(GregorianCalendar.DAY_OF_MONTH) + "日";
            mBeginSmallText = gc.get(GregorianCalendar.YEAR) + "年" + (gc.get(GregorianCalendar.MONTH) + 1) + "月";
        }else{
            mBeginBigText = OtherTools.getTwoDigString(gc.get(GregorianCalendar.HOUR_OF_DAY)) + ":" + OtherTools.getTwoDigString(gc.get(GregorianCalendar.MINUTE));
            mBeginSmallText = gc.get(GregorianCalendar.YEAR) + "年" + (gc.get(GregorianCalendar.MONTH) + 1) + "月" + gc.get(GregorianCalendar.DATE) + "日";
        }
        invalidate();
    }

    public void resetEndTimeText(){
        // Mirrors resetBeginTimeText for the end time.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(endTime);
        if (isWholeDay){
            mEndBigText = gc.get(GregorianCalendar.DAY_OF_MONTH) + "日";
            mEndSmallText = gc.get(GregorianCalendar.YEAR) + "年" + (gc.get(GregorianCalendar.MONTH) + 1) + "月";
        }else{
            mEndBigText = OtherTools.getTwoDigString(gc.get(GregorianCalendar.HOUR_OF_DAY)) + ":" + OtherTools.getTwoDigString(gc.get(GregorianCalendar.MINUTE));
            mEndSmallText = gc.get(GregorianCalendar.YEAR) + "年" + (gc.get(GregorianCalendar.MONTH) + 1) + "月" + gc.get(GregorianCalendar.DATE) + "日";
        }
        invalidate();
    }

    private boolean isBeginEndTimeInSameDay(){
        Calendar beginCalendar = new GregorianCalendar();
        Calendar endCalendar = new GregorianCalendar();
        beginCalendar.setTimeInMillis(beginTime);
        endCalendar.setTimeInMillis(endTime);

        // Both times are cut to midnight in the default zone, so only the calendar day is
        // compared.
        beginCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
        beginCalendar.set(GregorianCalendar.MINUTE, 0);
        beginCalendar.set(GregorianCalendar.SECOND, 0);
        beginCalendar.set(GregorianCalendar.MILLISECOND, 0);

        endCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
        endCalendar.set(GregorianCalendar.MINUTE, 0);
        endCalendar.set(GregorianCalendar.SECOND, 0);
        endCalendar.set(GregorianCalendar.MILLISECOND, 0);

        if (beginCalendar.getTimeInMillis() == endCalendar.getTimeInMillis()){
            return true;
        }else {
            return false;
        }
    }


}
