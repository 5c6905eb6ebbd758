/*
 * Draws a horizontal time axis split into quarter-hour ticks and lets the user drag or fling it to
 * set a start time and, optionally, an end time, in 15-minute steps. Drawing reads shared state:
 * flowTime is the time at the axis's left edge, mAxisScrollX is the pixel offset of the current
 * drag, and openToolAnimatorValue (0 to 100) expands the view from a collapsed strip with a
 * centred label to the full picker. onTouchEvent turns drags into new times and recentres flowTime
 * on the edited one. On release, animators fling, slide the axis offset back to zero, or move an
 * end at or before the start to 15 minutes after it. Changes go out through doubleScrollListener;
 * while collapsed a release opens the picker, and a tap on the drawn cross in the upper right
 * closes it.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Times are epoch milliseconds read through GregorianCalendar, so hour, minute and day come from
 * the device's default time zone.
 */
public class YokoDoubleScrollTimePicker  extends View {

    /**
     * Label drawn by drawOpenButton in the centre of the collapsed view.
     */
    private final static String OPEN_BUTTON_TEXT="设置时刻";

    /**
     * Host callback: begin and end times arrive in epoch milliseconds after touch, fling and
     * end-reset changes, and onIsTimeEnable reports the picker being opened or closed by touch.
     */
    public interface doubleScrollListener{
        void onBeginDateChange(long l);
        void onEndDateChange(long l);
        void onIsTimeEnable(boolean isTimeEnable);
    }
    private doubleScrollListener mDoubleScrollListener;

    /**
     * Field initializers run after the View superclass constructor returns, so getContext() and
     * getResources() are already usable here; this is the fixed measured height.
     */
    private final int viewHeight= OtherTools.dip2px(getContext(),70);
    /**
     * Height of the vertically centred band that drawBack clips the axis to while the picker is
     * collapsed.
     */
    private final int viewShortHeight=OtherTools.dip2px(getContext(),15);
    /**
     * Width used only when the parent leaves the width UNSPECIFIED.
     */
    private final int viewWidth =OtherTools.dip2px(getContext(),200);
    /**
     * When false, onTouchEvent returns false and the view takes no part in the gesture.
     */
    private boolean isEnable=true;

    /**
     * The width is divided into hourInScreen*4 quarter-hour ticks, and the focused time is placed
     * hourInScreen/2 hours to the right of flowTime.
     */
    private int hourInScreen = 6;//时间轴展示多少小时，默认6小时

    /**
     * flowTime is the time at the axis's left edge: drawBack labels ticks from it, and drawEvent
     * places cursors from it while isFlowing.
     */
    private long startTime,endTime,flowTime;//起始时间点，结束时间点
    private int primeColor=getResources().getColor(R.color.colorPrimary);

    private Paint mLinePaint = new Paint();//用于画时间轴线
    private Paint mRectPaint = new Paint();//用于画两时间间的填充矩形
    private Paint mCurrentCursorPaint = new Paint();//用于画游标以及标准线
    private Paint mTextPaint = new Paint();//用于显示时间
    private Paint mErrorPaint = new Paint();//用于显示时间Error提示
    private TextPaint mTimePaint =new TextPaint();
    private TextPaint mOpenButtonTextPaint=new TextPaint();
    private Paint mCancelPaint=new Paint();

    /**
     * isEndTime: whether the end cursor and range are drawn and the end is reported.
     */
    private boolean isEndTime=false;
    /**
     * isTimeEnable: whether the picker is open; while false, touches only open it.
     */
    private boolean isTimeEnable=false;
    /**
     * isFocusBegin: which time drags and flings edit and which cursor sits at the centre.
     */
    private boolean isFocusBegin=true;

    /**
     * Pixels per quarter hour, set in onLayout.
     */
    private int minDivWidth;//最小时间格在屏幕显示的大小
    private int mCircleSize;//游标大小
    private int mLineHeight;//时间轴线高度

    private Rect mRect=new Rect();

    /**
     * Set when ACTION_DOWN lands in the cross's tap area and cleared once the drag passes
     * MIN_SCROLL_DISTANCE; ACTION_UP closes the picker only if it is still set.
     */
    private boolean fingerDown=false;
    private static final float MIN_SCROLL_DISTANCE=10;
    private static final float SCREEN_MIN_DISTANCE=120;


    /**
     * Focused time captured at ACTION_DOWN; every move recomputes the time from this plus whole
     * ticks, so rounding does not build up across move events.
     */
    private long originTime;
    private float downX=0;//滑动原始X值

    /**
     * Pixels dragged since ACTION_DOWN, growing as the finger moves right; whole ticks of it
     * become a time change, and only mAxisScrollX%minDivWidth shifts the drawing.
     */
    private float mAxisScrollX =0;//时间线偏移值

    private static final int ANIM_OT_DURATION = 100;
    private ValueAnimator openToolAnimator;//开启时间选择动画
    /**
     * Runs from 0 (closed) to MAX_ANIM_OT (open); drawing divides it by MAX_ANIM_OT to get a 0–1
     * fraction that drives clips, alpha and tick lengths.
     */
    private float openToolAnimatorValue=0;//开启时间选择动画进度值
    private static final float MAX_ANIM_OT=100;

    private static final long DURATION=200;
    private ValueAnimator movePosAnimator,moveFlowAnimator,resetEndTimeAnimator;//归位动画
    private ValueAnimator flingAnimator;//快滑动画
    /**
     * True while moveFlowAnimator runs; drawEvent then places both cursors from flowTime instead
     * of pinning the focused one to the centre.
     */
    private boolean isFlowing=false;
    /**
     * Divisor for the fling: duration in ms is |v|/30 and distance in px is v*|v|/30/1000.
     */
    private float flingAcceleration=30;


    public YokoDoubleScrollTimePicker(Context context) {
        this(context, null);
    }
    public YokoDoubleScrollTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public YokoDoubleScrollTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initView();
    }

    /**
     * Paints are configured once here; mLinePaint's stroke width is set twice, and the later 1dp
     * value is the one that stays.
     */
    private void initView(){
        mLinePaint.setStrokeWidth(2);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(OtherTools.sp2px(getContext(),10));
        mTextPaint.setAntiAlias(true);
        mCurrentCursorPaint.setColor(Color.BLACK);
        mTimePaint.setTextSize(OtherTools.sp2px(getContext(),30));
        mTimePaint.setAntiAlias(true);
        mTimePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mTimePaint.setTextAlign(Paint.Align.CENTER);
        mErrorPaint.setColor(Color.WHITE);
        mErrorPaint.setAntiAlias(true);
        mErrorPaint.setTextAlign(Paint.Align.CENTER);
        mErrorPaint.setTextSize(40);
        mErrorPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        mOpenButtonTextPaint.setTextSize(OtherTools.sp2px(getContext(),12));
        mOpenButtonTextPaint.setAntiAlias(true);
        mOpenButtonTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setStrokeWidth(OtherTools.dip2px(getContext(),1));
    }

    //传入起始时间
    public void setStartTime(long st){
        startTime=st;
        invalidate();
    }
    //传入结束时间
    public void setEndTime(long et){
        endTime=et;
        invalidate();
    }
    //设置起始时间为当前编辑点
    public void setIsFocusBegin(boolean isStart){
        isFocusBegin=isStart;
        if(!isStart&&!isEndTime) {
            isEndTime=true;
        }
        invalidate();
    }

    public boolean isEnable(){
        return isEnable;
    }

    public boolean isFocusBegin(){
        return isFocusBegin;
    }
    //设置是否开启结束时间选择
    public void setIsEndTime(boolean isEndTime){
        this.isEndTime=isEndTime;
        // The end was pushed along with the begin while off, so it is reported on switching on.
        if (isEndTime&&mDoubleScrollListener!=null){
            mDoubleScrollListener.onEndDateChange(endTime);
        }
    }
    //设置组件是否应答
    public void setIsEnable(boolean isEnable){
        this.isEnable=isEnable;
    }

    /**
     * Places flowTime so the focused time sits mid-axis: 6/2 gives 3 hours before it. The animated
     * path goes through moveFlowTo, which sets isFlowing so the cursors follow flowTime while it
     * moves; the direct path only assigns and requests no redraw.
     */
    public void resetFlowPos(boolean animator){
        if (animator){
            if (isFocusBegin){
                moveFlowTo(startTime-hourInScreen/2*DateUtils.HOUR_IN_MILLIS);
            }else {
                moveFlowTo(endTime-hourInScreen/2*DateUtils.HOUR_IN_MILLIS);
            }
        }else {
            if (isFocusBegin){
                flowTime=startTime-hourInScreen/2*DateUtils.HOUR_IN_MILLIS;
            }else {
                flowTime=endTime-hourInScreen/2*DateUtils.HOUR_IN_MILLIS;
            }
        }
    }

    /**
     * 高度固定为70dp
     * 宽度未指定时使用默认宽度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSize = MeasureSpec.getSize(widthMeasureSpec);//宽度
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        // AT_MOST and EXACTLY both keep the spec size as it is; only UNSPECIFIED falls back to
        // 200dp.
        if (wMode == MeasureSpec.UNSPECIFIED) {
            wSize = viewWidth;
        }
        setMeasuredDimension(wSize,viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // For example, width 720 with 6 hours gives 720/24 = 30 px per quarter; mLineHeight uses
        // integer math, so height 210 gives 26*5 = 130.
        if (changed){
            minDivWidth=getWidth()/(hourInScreen*4);
            mCircleSize=OtherTools.dip2px(getContext(),15);
            mLineHeight=getHeight()/8*5;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //画背景+时间间隔刻度

        canvas.save();
        // Shifts ticks by the sub-tick remainder only: with 30 px ticks and mAxisScrollX -70, the
        // time has already moved by two ticks, and -70%30 = -10 moves the ticks 10 px left.
        canvas.translate(mAxisScrollX %minDivWidth,0);
        drawBack(canvas);
        canvas.restore();

        //画活动
        drawEvent(canvas);

        //画关闭按钮
        canvas.save();
        // The cross is centred at 3/4 width and 1/6 height, inside the area startTouch and
        // endTouch treat as its tap target (right of 5/8 width, above mLineHeight).
        canvas.translate(getWidth()/4*3,getHeight()/6);
        drawCancelEndButton(canvas);
        canvas.restore();

        //画开启按钮
        drawOpenButton(canvas);

    }

    //画背景+时间间隔刻度
    private void drawBack(Canvas canvas){

        // Quarter-of-day index (0–95) of the tick at the left edge.
        int indexInt=getQuarterIndexFromLong(flowTime);

        // Labels fade in with the open progress and are invisible when closed.
        mTextPaint.setAlpha((int)(255*(openToolAnimatorValue/MAX_ANIM_OT)));
        //画背景
        canvas.save();
        // At progress 0 only a viewShortHeight band around the vertical centre is visible; at full
        // progress the whole height is.
        canvas.clipRect(0,(getHeight()/2-viewShortHeight/2)*(1-openToolAnimatorValue/MAX_ANIM_OT),getWidth(),getHeight()-(getHeight()/2-viewShortHeight/2)*(1-openToolAnimatorValue/MAX_ANIM_OT));

        // Each pass draws one tick minDivWidth further right and moves the index on by one quarter
        // hour.
        for (long i=0;i*4<getWidth();i++){
            // Full hours (index divisible by 4) start at half height and quarter ticks start at
            // mLineHeight, so hour ticks are longer. When open, both end at 7/8 height; when
            // closed, they span the full height inside the clipped band.
            if(indexInt%4==0){
                canvas.drawLine(minDivWidth*i,(getHeight()/2)*(openToolAnimatorValue/MAX_ANIM_OT),minDivWidth*i,getHeight()/8*7+(1-openToolAnimatorValue/MAX_ANIM_OT)*getHeight()/8f,mLinePaint);
                String st;
                // Index 0 is midnight and is labelled with the day of month of that tick's time;
                // other hours use indexInt/4, so index 52 gives 13.
                if (indexInt!=0) {
                    st = OtherTools.getTwoDigString(indexInt / 4);
                }else {
                    st =getDateStringFromLong(flowTime+i*15*60000);
                }
                canvas.drawText(st, minDivWidth * i, OtherTools.getFontBaseline(mTextPaint.getFontMetrics(), getHeight() / 8 * 7, getHeight()), mTextPaint);
            }else{
                canvas.drawLine(minDivWidth*i,(mLineHeight)*(openToolAnimatorValue/MAX_ANIM_OT),minDivWidth*i,getHeight()/8*7+(1-openToolAnimatorValue/MAX_ANIM_OT)*getHeight()/8f,mLinePaint);
            }
            // Wraps from 95 back to 0 so the labels carry on across midnight.
            indexInt=(indexInt+1)%96;
        }
        canvas.restore();
    }

    //画两个游标以及标准线
    private void drawEvent(Canvas canvas){

        canvas.save();
        // The clip grows from zero height at the middle line when closed to the whole view when
        // open, so the cursors are hidden while collapsed.
        canvas.clipRect(0,(getHeight()/2)*(1-openToolAnimatorValue/MAX_ANIM_OT),getWidth(),getHeight()/2+(getHeight()/2)*(openToolAnimatorValue/MAX_ANIM_OT));
        //开始时间01维持中点
        float startPos=0;
        float endPos=0;

        if (!isFlowing) {
            //画中间的游标
            if (isFocusBegin){
                // The focused cursor is pinned at the centre: 30*4*6/2 = 360 px on a 720 px view.
                startPos=minDivWidth*4 *hourInScreen / 2;
                // End stays at least one tick right of the centred start; it also takes the
                // sub-tick drag remainder so it moves with the ticks while the start stays put.
                endPos=Math.max(startPos+getAimPos(endTime,startTime)+mAxisScrollX %minDivWidth,startPos+minDivWidth);
            }else {
                endPos=minDivWidth*4 *hourInScreen / 2;
                // End pinned at the centre; start is placed back by the whole-quarter distance
                // between the two times.
                startPos=endPos-getAimPos(endTime,startTime)+mAxisScrollX %minDivWidth;
            }
        }else {
            // During moveFlowTo both cursors are placed from the moving left-edge time, so they
            // slide with the axis.
            startPos=getAimPos(startTime,flowTime)+mAxisScrollX %minDivWidth;
            endPos=getAimPos(endTime,flowTime)+mAxisScrollX %minDivWidth;
        }


        if (isEndTime) {
            //画连接两游标矩形
            if (startPos<endPos) {
                mRectPaint.setColor(Color.BLACK);
                mRectPaint.setAlpha(100);
                canvas.drawRect(startPos, getHeight() / 2, endPos, getHeight() / 8 * 7, mRectPaint);
            }else {
                mRectPaint.setColor(Color.RED);
                mRectPaint.setAlpha(50);
                canvas.drawRect(endPos,getHeight()/2,startPos,getHeight()/8*7,mRectPaint);
            }

            // The end marker takes primeColor only when the end is being edited.
            if (!isFocusBegin){
                mCurrentCursorPaint.setColor(primeColor);
            }else {
                mCurrentCursorPaint.setColor(Color.BLACK);
            }
            canvas.drawRect(endPos-minDivWidth/8,getHeight()/2,endPos+minDivWidth/8,getHeight()/8*7,mCurrentCursorPaint);
        }

        //画开始游标背景
        if (isFocusBegin){
            mCurrentCursorPaint.setColor(primeColor);
        }else {
            mCurrentCursorPaint.setColor(Color.BLACK);
        }
        canvas.drawRect(startPos-minDivWidth/8,getHeight()/2,startPos+minDivWidth/8,getHeight()/8*7,mCurrentCursorPaint);
        // primeColor is then used for the circle and time label, which only the focused cursor
        // gets.
        mCurrentCursorPaint.setColor(primeColor);

        if (isFocusBegin) {
            canvas.drawCircle(startPos, getHeight() / 2, getHeight() / 8, mCurrentCursorPaint);
            // The focused time's text is drawn in the top half, centred above its cursor.
            canvas.drawText(CalendarTools.getTimeOfDayFromMillisTime(startTime), startPos, OtherTools.getFontBaseline(mTimePaint.getFontMetrics(), 0, getHeight() / 2), mTimePaint);
        }else {
            canvas.drawCircle(endPos, getHeight() / 2, getHeight() / 8, mCurrentCursorPaint);
            canvas.drawText(CalendarTools.getTimeOfDayFromMillisTime(endTime), endPos, OtherTools.getFontBaseline(mTimePaint.getFontMetrics(), 0, getHeight() / 2), mTimePaint);
        }
        canvas.restore();
    }


    //画取消符号
    private void drawCancelEndButton(Canvas canvas){
        canvas.save();

        mCancelPaint.setAlpha((int)((openToolAnimatorValue/MAX_ANIM_OT)*255));
        canvas.rotate(45);
        // setColor replaces the alpha as well, so the alpha is applied again after it.
        mCancelPaint.setColor(Color.LTGRAY);
        mCancelPaint.setAlpha((int)((openToolAnimatorValue/MAX_ANIM_OT)*255));
        canvas.drawRect(-mCircleSize/16, -mCircleSize/2, mCircleSize/16, mCircleSize/2, mCancelPaint);
        canvas.rotate(90);
        canvas.drawRect(-mCircleSize/16, -mCircleSize/2, mCircleSize/16, mCircleSize/2,  mCancelPaint);
        canvas.restore();
    }

    //画打开按钮
    private void drawOpenButton(Canvas canvas){
        // The clip's half-width is 3/4 of the text width times (1 - progress), so a white box
        // about 1.5 times the text width covers the centre when closed and shrinks to nothing when
        // open.
        mOpenButtonTextPaint.getTextBounds(OPEN_BUTTON_TEXT,0,OPEN_BUTTON_TEXT.length(),mRect);
        canvas.save();
        canvas.clipRect(getWidth()/2-mRect.width()/4*3*(1-openToolAnimatorValue/MAX_ANIM_OT),0,getWidth()/2+mRect.width()/4*3*(1-openToolAnimatorValue/MAX_ANIM_OT),getHeight());
        canvas.drawColor(Color.WHITE);
        canvas.drawText(OPEN_BUTTON_TEXT,getWidth()/2,OtherTools.getFontBaseline(mOpenButtonTextPaint.getFontMetrics(),0,getHeight()),mOpenButtonTextPaint);
        canvas.restore();
    }

    /**
     * Quarter-of-day index: 13:40 gives 13*4 + 40/15 = 52 + 2 = 54, within the 0–95 range that
     * drawBack wraps over.
     */
    private int getQuarterIndexFromLong(long l){
        Calendar calendar=new GregorianCalendar();
        calendar.setTimeInMillis(l);
        int round=calendar.get(Calendar.MINUTE)/15;
        return round+calendar.get(Calendar.HOUR_OF_DAY)*4;
    }

    /**
     * Day of month with a fixed suffix, used as the midnight tick label.
     */
    private String getDateStringFromLong(long l){
        Calendar calendar=new GregorianCalendar();
        calendar.setTimeInMillis(l);
        return calendar.get(Calendar.DAY_OF_MONTH)+"日";
    }

    /**
     * Counts whole quarter hours between the two times and converts them to pixels; the long
     * division truncates toward zero, so 50 minutes gives 3 ticks, and an aim before begin gives a
     * negative offset.
     */
    private float getAimPos(long aim,long begin){
        return ((aim-begin)/(15*60*1000L))*minDivWidth;
    }

    private VelocityTracker mVelocityTracker;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the whole gesture to other views.
        if (isEnable){
            // Obtained lazily on the first event and released on ACTION_UP in the open state, so
            // each gesture gets a fresh tracker.
            if(mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
            if (isTimeEnable){
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // mAxisScrollX is already zero here, because a finished or cancelled
                        // movePosAnimator leaves it at 0.
                        downX=event.getX();
                        if (isFocusBegin){
                            originTime=startTime;
                        }else {
                            originTime=endTime;
                        }
                        startTouch(event);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Units of 1000 give pixels per second; above 2000 px/s a fling starts
                        // from the current time, and endTouch still slides the leftover offset
                        // back.
                        mVelocityTracker.computeCurrentVelocity(1000);
                        if (Math.abs(mVelocityTracker.getXVelocity())>2000){
                            flingTarget(mVelocityTracker.getXVelocity());
                        }
                        endTouch(event);
                        releaseVelocity();
                        invalidate();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (movePosAnimator != null && movePosAnimator.isRunning()) {
                            movePosAnimator.cancel();
                        }
                        // downX is updated after each move, so dx is the step since the last
                        // event; a finger moving right gives a negative dx, which raises
                        // mAxisScrollX and moves the time earlier.
                        float dx=downX-event.getX();
                        mAxisScrollX-=dx;
                        // Once the drag passes 10 px, the gesture no longer counts as a tap on the
                        // cross.
                        if (Math.abs(mAxisScrollX)>MIN_SCROLL_DISTANCE){
                            fingerDown=false;
                        }

                        if (isFocusBegin){
                            // The cast truncates toward zero: with 30 px ticks, mAxisScrollX -70
                            // gives -2, so start becomes originTime plus 30 minutes; a later start
                            // pushes the end along to stay 15 minutes after it.
                            startTime=originTime-(int)(mAxisScrollX/minDivWidth)*(15*60*1000L);
                            if (endTime<startTime+15*60*1000){
                                endTime=startTime+15*60*1000;
                            }
                            // Places the focused time at the middle of the axis: with 6 hours
                            // visible, flowTime is 3 hours earlier.
                            flowTime=startTime-(hourInScreen*DateUtils.HOUR_IN_MILLIS)/2;
                            if (mDoubleScrollListener!=null){
                                mDoubleScrollListener.onBeginDateChange(startTime);
                                if (isEndTime) {
                                    mDoubleScrollListener.onEndDateChange(endTime);
                                }
                            }
                        }else {
                            // The end drag leaves the start alone; an end at or before the start
                            // is drawn red and goes unreported until endTouch moves it.
                            endTime=originTime-(int)(mAxisScrollX/minDivWidth)*(15*60*1000L);
                            flowTime=endTime-(hourInScreen*DateUtils.HOUR_IN_MILLIS)/2;
                            if (endTime>startTime) {
                                if (mDoubleScrollListener != null) {
                                    mDoubleScrollListener.onEndDateChange(endTime);
                                }
                            }
                        }
                        invalidate();
                        downX=event.getX();
                        break;
                }
            }//当前时刻非使能状态
            else {
                // While collapsed, any release opens the picker and informs the listener; no drag
                // is handled.
                if (event.getAction()==MotionEvent.ACTION_UP){
                    setIsTimeEnable(true);
                    openTool(isTimeEnable);
                    if (mDoubleScrollListener!=null){
                        mDoubleScrollListener.onIsTimeEnable(true);
                    }
                }
            }
            // Consuming ACTION_DOWN is what makes the view receive the MOVE and UP events that
            // follow.
            return  true;
        }else {
            return  false;
        }
    }


    /**
     * Clears and recycles the tracker and drops the reference, so the next event obtains a new
     * one.
     */
    private void releaseVelocity(){
        if(mVelocityTracker != null){//回收，释放内存
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void startTouch(MotionEvent event){
        // Marks a possible tap on the cross when the touch starts right of 5/8 width and above
        // mLineHeight.
        if (event.getY()<mLineHeight&&event.getX()>getWidth()/8*5){
            fingerDown=true;
        }

        // A new touch stops running animations. Cancelling movePosAnimator also zeroes
        // mAxisScrollX, so the new drag is measured from originTime.
        if (flingAnimator!=null&&flingAnimator.isRunning()){
            flingAnimator.cancel();
        }
        if (movePosAnimator!=null&&movePosAnimator.isRunning()){
            movePosAnimator.cancel();
        }
        if (moveFlowAnimator!=null&&moveFlowAnimator.isRunning()){
            moveFlowAnimator.cancel();
        }
    }
    private void endTouch(MotionEvent event){
        // Closes the picker only if the touch started and ended in the cross area and never
        // dragged past 10 px.
        if (fingerDown&&event.getY()<mLineHeight&&event.getX()>getWidth()/8*5){
            setIsTimeEnable(false);
            openTool(isTimeEnable);
            if (mDoubleScrollListener!=null){
                mDoubleScrollListener.onIsTimeEnable(false);
            }
        }
        // Slides only the leftover sub-tick offset back to zero: a release at -70 with 30 px ticks
        // animates from -10, because the whole ticks are already in the time.
        moveTargetTo(mAxisScrollX%minDivWidth);

        // After an end drag, an end that ended up at or before the start is moved to 15 minutes
        // after it, and the listener, which heard no end at or before the start, is told.
        if (startTime>=endTime){
            resetEndTime(startTime+(15*60*1000));
            if (mDoubleScrollListener!=null){
                mDoubleScrollListener.onEndDateChange(startTime+(15*60*1000));
            }
        }
        fingerDown=false;
    }

    public void setDoubleScrollListener(doubleScrollListener doubleScrollListener) {
        mDoubleScrollListener = doubleScrollListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sent on every event so a scrolling parent cannot take over horizontal drags.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The open or close animation starts only when the value changes; the listener is not called
     * here.
     */
    public void setIsTimeEnable(boolean isTimeEnable) {
        if (this.isTimeEnable!=isTimeEnable){
            openTool(isTimeEnable);
        }
        this.isTimeEnable = isTimeEnable;
    }

    /**
     * Starting from the current progress lets a reversal mid-animation carry on from where it is;
     * each frame redraws and requests layout over 100 ms.
     */
    private void openTool(boolean isOpen){
        if (openToolAnimator!=null&&openToolAnimator.isRunning()){
            openToolAnimator.cancel();
        }
        openToolAnimator= ValueAnimator.ofFloat(openToolAnimatorValue,isOpen?MAX_ANIM_OT:0);
        openToolAnimator.setDuration(ANIM_OT_DURATION);
        openToolAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        openToolAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                openToolAnimatorValue=(float)animation.getAnimatedValue();
                invalidate();
                requestLayout();
            }
        });
        openToolAnimator.start();
    }

    /**
     * Animates endTime over 200 ms with flowTime following so the end stays mid-axis; both end and
     * cancel land exactly on the target time, so a cut-short run still leaves the end there.
     */
    private void resetEndTime(final long time){
        if (resetEndTimeAnimator!=null&&resetEndTimeAnimator.isRunning()){
            resetEndTimeAnimator.cancel();
        }
        // Linear interpolation on longs, because a float cannot hold epoch milliseconds exactly.
        resetEndTimeAnimator=ValueAnimator.ofObject(new TypeEvaluator<Long>() {
            @Override
            public Long evaluate(float fraction, Long startValue, Long endValue) {
                return startValue  + ((long)((endValue - startValue) * fraction));
            }
        },endTime,time);
        resetEndTimeAnimator.setDuration(DURATION);
        resetEndTimeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        resetEndTimeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                endTime=(Long) animation.getAnimatedValue();
                flowTime=endTime-(hourInScreen*DateUtils.HOUR_IN_MILLIS)/2;
                invalidate();
            }
        });
        resetEndTimeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                endTime=time;
                flowTime=endTime-(hourInScreen*DateUtils.HOUR_IN_MILLIS)/2;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                endTime=time;
                flowTime=endTime-(hourInScreen*DateUtils.HOUR_IN_MILLIS)/2;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        resetEndTimeAnimator.start();
    }


    /**
     * Animates the left-edge time to the target; isFlowing is true from start until end or cancel,
     * and both set flowTime exactly to the target.
     */
    private void moveFlowTo(final long time){
        if (moveFlowAnimator!=null&&moveFlowAnimator.isRunning()){
            moveFlowAnimator.cancel();
        }
        moveFlowAnimator=ValueAnimator.ofObject(new TypeEvaluator<Long>() {
                    @Override
                    public Long evaluate(float fraction, Long startValue, Long endValue) {
                        return startValue  + ((long)((endValue - startValue) * fraction));
                    }
                },flowTime,time);
        moveFlowAnimator.setDuration(DURATION);
        moveFlowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        moveFlowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flowTime=(Long) animation.getAnimatedValue();
                invalidate();
            }
        });
        moveFlowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isFlowing=true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flowTime=time;
                isFlowing=false;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                flowTime=time;
                isFlowing=false;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveFlowAnimator.start();
    }

    /**
     * Moves the focused time by an amount set by the release velocity, in whole ticks, in the same
     * direction as a drag.
     */
    private void flingTarget(float v){
        if (flingAnimator!=null&&flingAnimator.isRunning()){
            flingAnimator.cancel();
        }
        final long beginTime;
        if (isFocusBegin){
            beginTime=startTime;
        }else {
            beginTime=endTime;
        }
        // For v = 3000 px/s: duration 3000/30 = 100 ms and distance 3000*3000/30/1000 = 300 px;
        // with 30 px ticks that is 10 ticks, so the target is 150 minutes earlier, and a negative
        // v gives a later target.
        int length= (int) Math.abs(v/flingAcceleration);
        float distance=(v*Math.abs(v)/flingAcceleration)/1000f;
        final long finalPos =(beginTime-(int)(distance/minDivWidth)*(15*60*1000L));
        flingAnimator=ValueAnimator.ofObject(new TypeEvaluator<Long>() {
            @Override
            public Long evaluate(float fraction, Long startValue, Long endValue) {
                return startValue  + ((long)((endValue - startValue) * fraction));
            }
        },beginTime,finalPos);
        flingAnimator.setDuration(length);
        flingAnimator.setInterpolator(new DecelerateInterpolator());
        flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long t = (Long) animation.getAnimatedValue();
                // A moving start pushes the end along to keep it 15 minutes later.
                if (isFocusBegin) {
                    startTime = (t);
                    if (endTime < startTime + (15 * 60 * 1000)) {
                        endTime = startTime + (15 * 60 * 1000);
                    }
                    flowTime = startTime - (hourInScreen * DateUtils.HOUR_IN_MILLIS) / 2;
                }else {
                    // An end fling stops once the end would come within 15 minutes of the start,
                    // leaving the settling to the cancel handler.
                    if (t<startTime +(15 * 60 * 1000)){
                        animation.cancel();
                    }else {
                        endTime=(t);
                        flowTime = endTime - (hourInScreen * DateUtils.HOUR_IN_MILLIS) / 2;
                    }

                }
                invalidate();

                // Both values are reported on every frame, the start even when only the end is
                // moving.
                if (mDoubleScrollListener != null) {
                    mDoubleScrollListener.onBeginDateChange(startTime);
                    if (isEndTime) {
                        mDoubleScrollListener.onEndDateChange(endTime);
                    }
                }
            }
        });
        flingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Floors the minutes to a multiple of 15 while keeping hour, seconds and
                // milliseconds: 10:37:20 gives dif 37 minutes, 2 quarters, so 10:30:20.
                Calendar c=new GregorianCalendar();
                if (isFocusBegin) {
                    c.setTimeInMillis(startTime);
                    c.set(Calendar.MINUTE, 0);
                    long dif=startTime-c.getTimeInMillis();
                    startTime=c.getTimeInMillis()+(dif/(15*60*1000))*(15*60*1000);
                    if (endTime < startTime + (15 * 60 * 1000)) {
                        endTime=startTime+(15*60*1000);
                    }
                    flowTime=startTime-(hourInScreen*DateUtils.HOUR_IN_MILLIS)/2;
                }
                else {
                    c.setTimeInMillis(endTime);
                    c.set(Calendar.MINUTE, 0);
                    long dif=endTime-c.getTimeInMillis();
                    endTime=c.getTimeInMillis()+(dif/(15*60*1000))*(15*60*1000);
                    // At a normal end, an end closer than 15 minutes pulls the start back to 15
                    // minutes before it.
                    if (endTime<startTime+(15 * 60 * 1000)){
                        startTime=endTime-(15 * 60 * 1000);
                    }
                    flowTime=endTime-(hourInScreen*DateUtils.HOUR_IN_MILLIS)/2;
                }

                invalidate();

                if (mDoubleScrollListener != null) {
                    mDoubleScrollListener.onBeginDateChange(startTime);
                    if (isEndTime) {
                        mDoubleScrollListener.onEndDateChange(endTime);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // The same flooring runs on cancel, either from a new touch or from the update
                // stopping near the start.
                Calendar c=new GregorianCalendar();
                if (isFocusBegin) {
                    c.setTimeInMillis(startTime);
                    c.set(Calendar.MINUTE, 0);
                    long dif=startTime-c.getTimeInMillis();
                    startTime=c.getTimeInMillis()+(dif/(15*60*1000))*(15*60*1000);
                    if (endTime < startTime + (15 * 60 * 1000)) {
                        endTime=startTime+(15*60*1000);
                    }
                    flowTime=startTime-(hourInScreen*DateUtils.HOUR_IN_MILLIS)/2;
                }
                else {
                    c.setTimeInMillis(endTime);
                    c.set(Calendar.MINUTE, 0);
                    long dif=endTime-c.getTimeInMillis();
                    long result=c.getTimeInMillis()+(dif/(15*60*1000))*(15*60*1000);
                    // On cancel, the end is raised to 15 minutes after the start, unlike the end
                    // handler, which moves the start.
                    if (result<startTime+(15 * 60 * 1000)){
                        result=startTime+(15*60*1000);
                    }
                    endTime=result;
                    flowTime=endTime-(hourInScreen*DateUtils.HOUR_IN_MILLIS)/2;
                }
                invalidate();

                if (mDoubleScrollListener != null) {
                    mDoubleScrollListener.onBeginDateChange(startTime);
                    if (isEndTime) {
                        mDoubleScrollListener.onEndDateChange(endTime);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        flingAnimator.start();
    }

    /**
     * Animates mAxisScrollX to 0 over 200 ms; end and cancel both set it to exactly 0, which
     * startTouch relies on for the next drag.
     */
    private void moveTargetTo(float beginPosition){
        if (movePosAnimator!=null&&movePosAnimator.isRunning()){
            movePosAnimator.cancel();
        }
        movePosAnimator=ValueAnimator.ofFloat(beginPosition, 0f);
        movePosAnimator.setDuration(DURATION);
        movePosAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mAxisScrollX = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        movePosAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAxisScrollX =0f;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAxisScrollX =0f;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        movePosAnimator.start();
    }



}
