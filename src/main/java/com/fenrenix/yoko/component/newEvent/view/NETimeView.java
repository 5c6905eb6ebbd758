/*
 * Draws an event's begin time and, when the end is enabled, an arrow followed by the end time.
 * Each time is drawn as a block: large text with the weekday beside it and a smaller date line
 * below. isTimeEnable picks the format: hour and minute with the full date, or the day of month
 * with only year and month. The four setters store a value and invalidate the view, and onLayout
 * sizes the arrow before any drawing happens.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.component.calendar.drawable.CalendarTypeDrawable;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NETimeView extends View {
    /**
     * Both flags start false, so a fresh view draws only the begin time, in day-of-month form.
     */
    private boolean isTimeEnable = false;
    private boolean isEndEnable = false;
    private long mBeginTime;
    private long mEndTime;
    private Paint mBigTextPaint = new Paint();
    private Paint mSmallTextPaint = new Paint();
    private CalendarTypeDrawable mCalendarTypeDrawable;
    private Paint mArrowPaint = new Paint();
    private float arrowHeight;
    private float arrowWidth;
    Path arrowPath = new Path();

    /**
     * Each setter invalidates, so a change appears on the next frame without the caller asking for
     * it.
     */
    public void setIsEndEnable(boolean isEndEnable) {
        this.isEndEnable = isEndEnable;
        invalidate();
    }

    public void setIsTimeEnable(boolean isTimeEnable) {
        this.isTimeEnable = isTimeEnable;
        invalidate();
    }

    public void setBeginTime(long mBeginTime) {
        this.mBeginTime = mBeginTime;
        invalidate();
    }

    public void setEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
        invalidate();
    }

    public NETimeView(Context context) {
        this(context, null);
    }

    public NETimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NETimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mArrowPaint.setColor(Color.LTGRAY);
        mArrowPaint.setAntiAlias(true);
        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setStrokeWidth(OtherTools.dip2px(getContext(), 2));
        mArrowPaint.setStrokeCap(Paint.Cap.ROUND);

        mSmallTextPaint.setAntiAlias(true);
        mSmallTextPaint.setTextAlign(Paint.Align.LEFT);

        mBigTextPaint.setAntiAlias(true);

        mCalendarTypeDrawable = new CalendarTypeDrawable(getResources(), "日历本", Color.LTGRAY);

        mBigTextPaint.setTextSize(getResources().getDimension(R.dimen.new_event_time_big_paint));
        mSmallTextPaint.setTextSize(getResources().getDimension(R.dimen.new_event_time_small_paint));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always the dimension resource, since an EXACTLY spec gives back the same
        // size; the width is taken from the parent's spec.
        int height = MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.NewEvent_TimeHeight),
                MeasureSpec.EXACTLY);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(height));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed only when the bounds change. getWidth()/20 is an integer division done before
        // it becomes a float; a 400×120 view gives an arrow 20 wide and 20 tall.
        if (changed) {
            arrowWidth = getWidth() / 20;
            arrowHeight = getHeight() / 6;
            float denominator = 3f;
            arrowPath.reset();
            arrowPath.moveTo(-arrowWidth / 2, -arrowHeight / 2);
            arrowPath.lineTo(-arrowWidth / 2 + arrowWidth / denominator, -arrowHeight / 2);
            arrowPath.lineTo(arrowWidth / 2, 0);
            arrowPath.lineTo(-arrowWidth / 2 + arrowWidth / denominator, arrowHeight / 2);
            arrowPath.lineTo(-arrowWidth / 2, arrowHeight / 2);
            arrowPath.lineTo(arrowWidth / 2 - arrowWidth / denominator, 0);
            arrowPath.close();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        drawNotRepeat(canvas);
        canvas.translate(0, getHeight() / 12 * 5);
        canvas.restore();
    }

    private void drawNotRepeat(Canvas canvas) {
        canvas.save();
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(mBeginTime);
        // The content width is split into four item slots, while the arrow gap uses a tenth of the
        // full width, padding included.
        int itemWidth = (getWidth() - getPaddingRight() - getPaddingLeft()) / 4;
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int arrowSize = getWidth() / 10;

        // The begin block starts half a slot in and a quarter of the content height down; with a
        // width of 440 and 20 px side padding, the slot is 100 and the block starts at x=50.
        canvas.translate(itemWidth / 2, height / 4);
        // result[0] is the width of the date line and result[1] is the total height of the block;
        // both are used to place the arrow and the end block.
        int[] result = drawTimeDate(canvas, calendar);
        if (isEndEnable) {
            canvas.save();
            canvas.translate(itemWidth, 0);
            canvas.save();
            // Places the arrow one slot plus arrowSize to the right, at half the block height
            // raised by getHeight()/24.
            canvas.translate(arrowSize, result[1] / 2 - getHeight() / 24);
            // The two strokes meet at (arrowWidth/2, 0) and form a right-pointing chevron.
            canvas.drawLine(-arrowWidth / 2, -arrowHeight / 2, arrowWidth / 2, 0, mArrowPaint);
            canvas.drawLine(-arrowWidth / 2, arrowHeight / 2, arrowWidth / 2, 0, mArrowPaint);
            canvas.restore();
            // The end block sits at itemWidth + arrowSize/3*5 + itemWidth - result[0] from the
            // begin origin. With itemWidth 100, arrowSize 44 and result[0] 80, that is 100 + 70 +
            // 100 - 80 = 190 (44/3 truncates to 14). A wider begin date line moves the end block
            // left.
            canvas.translate(arrowSize / 3 * 5 + itemWidth - result[0], 0);
            calendar.setTimeInMillis(mEndTime);
            drawTimeDate(canvas, calendar);
            canvas.restore();
        }
        canvas.restore();
    }



    /**
     * Draws one block at the current origin and returns {date line width, block height}; the
     * canvas is restored before it returns.
     */
    private int[] drawTimeDate(Canvas canvas, Calendar calendar) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        String text;
        // Time mode shows two-digit hour and minute; day mode shows the two-digit day of month
        // with a suffix.
        if (isTimeEnable) {
            text = String.format("%s:%s", OtherTools.getTwoDigString(calendar.get(Calendar.HOUR_OF_DAY)),
                    OtherTools.getTwoDigString(calendar.get(Calendar.MINUTE)));
        } else {
            text = OtherTools.getTwoDigString(calendar.get(Calendar.DATE)) + "日";
        }
        Rect Timerect = new Rect();

        mBigTextPaint.getTextBounds(text, 0, text.length(), Timerect);
        // The baseline is fitted to the band from 0 to the text's bounds height, so the top of the
        // big text sits at the origin.
        canvas.drawText(text, 0, OtherTools.getFontBaseline(mBigTextPaint.getFontMetrics(), 0,
                Timerect.height()), mBigTextPaint);

        canvas.save();
        canvas.translate(Timerect.width() + getWidth() / 30, 0);
        Rect WeekRect = new Rect();

        // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 gives a 0–6 index into the weekday list.
        text = "| " + CalendarTools.dayOfWeekInChina.get(calendar.get(Calendar.DAY_OF_WEEK) - 1);
        mSmallTextPaint.getTextBounds(text, 0, text.length(), WeekRect);
        // The band ends at the big text's bottom, so the small weekday text is bottom-aligned with
        // it.
        canvas.drawText(text, 0, OtherTools.getFontBaseline(mSmallTextPaint.getFontMetrics(),
                Timerect.height() - WeekRect.height(), Timerect.height()), mSmallTextPaint);

        canvas.restore();


        canvas.save();
        // The date line starts below the big text with a gap of a tenth of the content height.
        canvas.translate(0, Timerect.height() + height / 10);
        if (isTimeEnable) {
            // Calendar.MONTH is zero-based, hence the +1; day mode leaves out the day because the
            // big text already shows it.
            text = String.format("%d年%s月%s日", calendar.get(Calendar.YEAR), OtherTools.getTwoDigString(calendar.get(Calendar.MONTH) + 1),
                    OtherTools.getTwoDigString(calendar.get(Calendar.DAY_OF_MONTH)));
        } else {
            text = String.format("%d年%s月", calendar.get(Calendar.YEAR), OtherTools.getTwoDigString(calendar.get(Calendar.MONTH) + 1));
        }
        Rect DateRect = new Rect();
        mSmallTextPaint.getTextBounds(text, 0, text.length(), DateRect);
        canvas.drawText(text, 0, OtherTools.getFontBaseline(mSmallTextPaint.getFontMetrics(), 0,
                DateRect.height()), mSmallTextPaint);
        canvas.restore();
        // With a big text height of 40, a content height of 100 and a date line height of 20, the
        // block height is 40 + 10 + 20 = 70.
        return new int[]{DateRect.width(),Timerect.height() + height / 10 + DateRect.height()};

    }
}
