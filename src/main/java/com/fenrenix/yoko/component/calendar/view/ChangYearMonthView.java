/*
 * Shows a year heading with left and right arrow buttons above a two-row grid of month labels 1 to
 * 12, six per row, and lets the user tap a month or step to the adjacent year. onMeasure fixes the
 * height and derives all spacing through setParams. onDraw paints the year row, then the previous,
 * shown and next year's grids side by side, shifted by animationScroll, and then a darkening band
 * at the bottom. onTouchEvent stores the pressed target in preSelectNum and, on release, either
 * starts a sliding year change or selects a month. Selecting a month starts a circle-growth
 * animation whose end reports the year and month to the listener. Both animations share
 * changeAnimator, so starting one cancels the other.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 选择切换月份的控件
 */
public class ChangYearMonthView extends View {
    private static final String DEBUG_TAG = "ChangeYearMonthView";
    /**
     * Fixed height of 150dp; onMeasure uses it whatever height the parent offers.
     */
    private final int viewHeight = OtherTools.dip2px(getContext(),150f);
    private final int generalGapUnit = OtherTools.dip2px(getContext(),5f);

    /**
     * Cells per grid row. With 12 months this gives two rows, and both the hit test and the row
     * wrap in onDrawMonth assume exactly two.
     */
    private int monthColumn = 6;

    private Paint yearPaint;
    private Paint monthPaint;
    private Rect mRect;

    /**
     * Position of the last ACTION_DOWN. The release logic and getSelectedMonthNum read these, not
     * the position where the finger lifts.
     */
    private float downX,downY;
    /**
     * Zero-based like Calendar.MONTH, so it indexes monthText directly.
     */
    private int selectMonth;
    private int selectYear;
    private int monthGapWidth;
    private int monthGapHeight;
    private int yearHeight;
    /**
     * Pressed target: 0 to 11 is a month cell, 13 the previous-year arrow, 14 the next-year arrow,
     * and -1 nothing.
     */
    private int preSelectNum;
    private int paddingVertical;
    private int year;
    private int month;
    private int curYear;
    private int curMonth;
    private int paddingHorizontal;
    private Paint tapDownCirclePaint;
    /**
     * Radius of the drawn circles and half the side of the square hit areas around the arrows and
     * cells.
     */
    private int maxRadius = OtherTools.dip2px(getContext(),18f);
    /**
     * Radius of the selected-month circle; smoothChangeRadius animates it from 0 up to maxRadius.
     */
    private int radius;
    private Paint circlePaint;
    private ValueAnimator changeAnimator;
    /**
     * Horizontal slide of the grids as a percentage of the view width, from -100 to 100; 0 means
     * at rest.
     */
    private float animationScroll;
    private Paint buttonPaint;

    private Paint linePaint;

    private final String[] monthText = new String[]{"1","2","3","4","5","6","7","8","9","10","11","12"};

    public ChangYearMonthView(Context context) {
        this(context,null);
    }

    public ChangYearMonthView(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    public ChangYearMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public void initView(){
        Calendar calendar = new GregorianCalendar();
        curYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH);

        // One typeface, loaded from the app's assets, is shared by the year and month paints.
        Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/sfcompactdisplaylight.ttf");
        yearPaint = new Paint();
        yearPaint.setColor(getResources().getColor(R.color.White));
        yearPaint.setTextSize(OtherTools.sp2px(getContext(),25f));
        yearPaint.setAntiAlias(true);
        yearPaint.setTextAlign(Paint.Align.CENTER);
        yearPaint.setTypeface(type);

        monthPaint = new Paint();
        monthPaint.setAntiAlias(true);
        monthPaint.setTextSize(OtherTools.sp2px(getContext(),23f));
        monthPaint.setColor(getResources().getColor(R.color.White));
        monthPaint.setTextAlign(Paint.Align.CENTER);
        monthPaint.setTypeface(type);

        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.ChangeMonthYearMonthSelectedColor));
        circlePaint.setStyle(Paint.Style.FILL);

        tapDownCirclePaint = new Paint();
        tapDownCirclePaint.setColor(getResources().getColor(R.color.Black));
        // An alpha of 180 out of 255 makes the press circle translucent, so the label under it
        // stays visible.
        tapDownCirclePaint.setAlpha(180);
        tapDownCirclePaint.setStyle(Paint.Style.FILL);

        buttonPaint = new Paint();
        buttonPaint.setAntiAlias(true);
        buttonPaint .setColor(getResources().getColor(R.color.White));
        buttonPaint .setStrokeWidth(3);

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.Black));

        // year is the year shown in the grid. selectYear/selectMonth mark the circled cell, which
        // stays tied to its own year while the grid slides to others.
        year = curYear;
        month = curMonth;
        selectYear = curYear;
        selectMonth = curMonth;
        // No target is pressed at start.
        preSelectNum = -1;
        mRect = new Rect();
        // Starts at full size so the initial selection circle is drawn without an animation.
        radius = maxRadius;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The spacing is computed here, before setMeasuredDimension, so onDraw and the touch tests
        // use values derived from the current width.
        setParams(width,viewHeight);

        setMeasuredDimension(width,viewHeight);
    }

    public void setParams(int width,int height){
        // Example: with width 1000 and height 450, this gives paddingHorizontal 100, monthGapWidth
        // 160, monthGapHeight 112, yearHeight 135 and paddingVertical 22, so the column centers
        // fall at 100, 260 and so on up to 900.
        paddingHorizontal = width/10;
        // The width is divided by monthColumn - 1 gaps, so the first and last column centers sit
        // paddingHorizontal in from each edge.
        monthGapWidth = (width-paddingHorizontal*2)/ (monthColumn - 1);
        monthGapHeight = height / 4;
        yearHeight = height * 3/10;
        paddingVertical = height/20;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        onDrawYearRow(canvas);

        // Example: an animationScroll of 50 with width 1000 shifts all three grids 500px to the
        // right.
        float translateX = animationScroll/100 * getWidth();

        canvas.save();
        // The previous year's grid waits one full width to the left; a positive scroll slides it
        // into view, and the next year's grid likewise waits one width to the right.
        canvas.translate( -getWidth()+translateX, 0);
        onDrawMonth(canvas,year - 1);
        canvas.restore();

        canvas.save();
        canvas.translate(translateX, 0);
        onDrawMonth(canvas,year);
        canvas.restore();

        canvas.save();
        canvas.translate( getWidth()+translateX, 0);
        onDrawMonth(canvas,year+1);
        canvas.restore();

        // Drawn last so the dark band overlays the bottom of the grids.
        onDrawGradient(canvas);
    }

    public void onDrawYearRow(Canvas canvas){
        //Year
        canvas.translate(0,paddingVertical);

        canvas.drawText(String.valueOf(year), getWidth()/2, OtherTools.getFontBaseline(yearPaint.getFontMetrics(),0,yearHeight), yearPaint);

        //切换年份的按钮
        if(preSelectNum == 13){
            // The press circle centers between the arrow's tip and the ends of its arms.
            canvas.drawCircle(getWidth()/4+generalGapUnit/2,yearHeight/2,maxRadius,tapDownCirclePaint);

        }else if(preSelectNum == 14){
            canvas.drawCircle(getWidth()*3/4 - generalGapUnit/2,yearHeight/2,maxRadius,tapDownCirclePaint);
        }


        // Two short strokes form a left-pointing chevron with its tip at a quarter of the width;
        // the next two form a right-pointing one at three quarters.
        canvas.drawLine(getWidth()/4,yearHeight/2,getWidth()/4+generalGapUnit,yearHeight/2-generalGapUnit,buttonPaint);
        canvas.drawLine(getWidth()/4,yearHeight/2,getWidth()/4+generalGapUnit,yearHeight/2+generalGapUnit,buttonPaint);
        canvas.drawLine(getWidth()*3/4,yearHeight/2,getWidth()*3/4 - generalGapUnit,yearHeight/2-generalGapUnit,buttonPaint);
        canvas.drawLine(getWidth()*3/4,yearHeight/2,getWidth()*3/4 - generalGapUnit,yearHeight/2+generalGapUnit,buttonPaint);

        canvas.translate(0,-paddingVertical);
    }

    public void onDrawGradient(Canvas canvas){
        int alpha;
        // One horizontal line per pixel row across the bottom tenth of the view, each darker than
        // the one above.
        for(int i = 0; i < getHeight() / 10; i++){
            alpha = getAlpha(i,getHeight() / 10);
            linePaint.setAlpha(alpha);
            canvas.drawLine(0,getHeight()*9/10 + i, getWidth(), getHeight() *9/10 + i, linePaint);
        }
    }

    /**
     * Piecewise alpha: the first half of the band rises from 0 to 64, the next 30% from 64 to 128,
     * and the last 20% from 128 upward. Example: with totalHeight 45, index 22 gives 64 and index
     * 44 gives (8/9)*128+128, or 241.
     */
    public int getAlpha(int index,int totalHeight){
        int alpha;
        if(index < totalHeight/2){
            alpha  = (int) (((float)index/(totalHeight/2))* 64);
        }else if(index < (totalHeight * 4/ 5)){
            alpha = (int) (((float)(index - totalHeight/2)/(totalHeight * 3 / 10))* 64) + 64;
        }else{
            alpha = (int) (((float)(index - totalHeight * 4/ 5)/(totalHeight / 5))* 128) + 128;

        }
        return alpha;
    }

    /**
     * Draws drawYear's twelve labels relative to the current canvas offset. Each label is drawn at
     * its column center, with circles behind the selected or pressed cell.
     */
    public void onDrawMonth(Canvas canvas,int drawYear){
        //Month
        canvas.save();
        // Moves the origin to the first column's center and the top of the month band.
        canvas.translate(paddingHorizontal,yearHeight+paddingVertical);

        for (int i = 0;i < monthText.length; i++){
            // The current month gets its own color only in the current year, and only when it is
            // not the selected cell.
            if(drawYear == curYear && i == curMonth && (curMonth != month || curYear != selectYear)){
                monthPaint.setColor(getResources().getColor(R.color.ChangeMonthYearCurrentMonthColor));
            }else{
                monthPaint.setColor(getResources().getColor(R.color.White));
            }
            // The selection circle wins over the press circle on the same cell, and only it uses
            // the animated radius.
            if(i == selectMonth && drawYear == selectYear){
                monthPaint.getTextBounds(monthText[i],0,monthText[i].length(),mRect);
                // The circle is centered on the text's visual middle: the baseline minus half the
                // height of the label's bounds.
                canvas.drawCircle(0,OtherTools.getFontBaseline(monthPaint.getFontMetrics(),0,monthGapHeight) - mRect.height()/2,radius,circlePaint);
            }else if(preSelectNum == i){
                monthPaint.getTextBounds(monthText[i],0,monthText[i].length(),mRect);
                canvas.drawCircle(0,OtherTools.getFontBaseline(monthPaint.getFontMetrics(),0,monthGapHeight) - mRect.height()/2,maxRadius,tapDownCirclePaint);
            }

            canvas.drawText(monthText[i],0, OtherTools.getFontBaseline(monthPaint.getFontMetrics(),0,monthGapHeight), monthPaint);
            canvas.translate(monthGapWidth,0);

            // After the sixth cell, moves back six gaps and down one row; only index 5 triggers
            // this, which yields the two rows.
            if(i == monthColumn - 1){
                canvas.translate(-monthGapWidth* monthColumn,monthGapHeight);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The arrow hit area is a square 2*maxRadius wide around (width/4 +
                // generalGapUnit, paddingVertical + yearHeight/2); the next branch mirrors it at
                // three quarters of the width.
                if(downY > paddingVertical+yearHeight / 2 - maxRadius && downY < paddingVertical+yearHeight / 2 + maxRadius && downX > (getWidth()/4 + generalGapUnit - maxRadius) && downX < (getWidth()/4 + generalGapUnit + maxRadius)){
                    //切换到上一年
                    preSelectNum = 13;

                }else if(downY > paddingVertical+yearHeight / 2 - maxRadius && downY < paddingVertical+yearHeight / 2 + maxRadius && downX > (getWidth()*3/4 - generalGapUnit -maxRadius)  && downX < (getWidth()*3/4 - generalGapUnit + maxRadius)){
                    //切换到下一年
                    preSelectNum = 14;

                }else {
                    // Anywhere else, the month hit test applies; it returns -1 outside the grid.
                    preSelectNum = getSelectedMonthNum();
                }

                if(preSelectNum != -1) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Dragging outside the pressed target's square clears the press, so lifting the
                // finger afterwards does nothing.
                if(isMoveOutOfRange(preSelectNum,event)){
                    preSelectNum = -1;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Acts only if the press survived every move. Because leaving the target cancels
                // it, the down position still identifies the target.
                if(preSelectNum != -1){
                    preSelectNum = -1;
                    invalidate();

                    if(downY > paddingVertical+yearHeight / 2 - maxRadius && downY < paddingVertical+yearHeight / 2 + maxRadius && downX > (getWidth()/4 + generalGapUnit - maxRadius) && downX < (getWidth()/4 + generalGapUnit + maxRadius)){
                        //切换到上一年
                        smoothMonthChange(0,100);

                    }else if(downY > paddingVertical+yearHeight / 2 - maxRadius && downY < paddingVertical+yearHeight / 2 + maxRadius && downX > (getWidth()*3/4 - generalGapUnit -maxRadius)  && downX < (getWidth()*3/4 - generalGapUnit + maxRadius)){
                        //切换到下一年
                        smoothMonthChange(0,-100);

                    }

                    // Re-tests the down position; on an arrow tap it gives -1, so no month
                    // changes.
                    int tappedMonth = getSelectedMonthNum();
                    if(tappedMonth != -1){
                        // Tapping the already selected cell in its own year only repeats the
                        // listener callback; the break leaves the switch and skips the radius
                        // animation.
                        if(tappedMonth == month){
                            // Same month index but a different shown year falls through, selecting
                            // that month in the shown year.
                            if(tappedMonth == month && year != selectYear){

                            }else {
                                if(mChangeYearMonthViewListener != null){
                                    mChangeYearMonthViewListener.onYearMonthChangeListener(selectYear,selectMonth);
                                }
                                break;
                            }
                        }
                        // The selection changes before the animation starts, so the circle grows
                        // on the new cell and the old cell loses its circle at once.
                        month = tappedMonth;
                        selectMonth = month;
                        selectYear = year;
                        // The listener is told of the new selection when this animation ends.
                        smoothChangeRadius();
                    }
                }
                break;

        }
        return true;
    }

    /**
     * Returns true once the pointer leaves the inclusive square of half-side maxRadius around the
     * center of the pressed target.
     */
    public boolean isMoveOutOfRange(int preSelectNum,MotionEvent event){
        int centerx,centery;
        switch (preSelectNum){
            case 13:
                centerx = getWidth()/4 + generalGapUnit;
                centery = paddingVertical + yearHeight / 2;
                break;
            case 14:
                centerx = getWidth() * 3/4 - generalGapUnit;
                centery = paddingVertical + yearHeight / 2;
                break;
            default:
                // Month centers use row = index / monthColumn and column = index % monthColumn.
                centerx = paddingHorizontal + (preSelectNum % monthColumn) *monthGapWidth;
                centery = paddingVertical + yearHeight + monthGapHeight * (preSelectNum / monthColumn) + monthGapHeight/2;
        }
        return !(event.getX() <= (centerx + maxRadius) && event.getX() >= (centerx - maxRadius) && event.getY() >= (centery - maxRadius) && event.getY() <= (centery + maxRadius));
    }

    /**
     * Maps downX/downY, not the latest event, to a month index from 0 to 11, or -1.
     */
    public int getSelectedMonthNum(){
        int i;
        // Only the two month rows count, and only columns whose cell center lies within half a
        // gap; a touch above, below or beside them gives -1.
        if(downY < paddingVertical+yearHeight ||  downY >= paddingVertical + yearHeight +monthGapHeight*2 || downX < paddingHorizontal - monthGapWidth/2 || downX >= paddingHorizontal + monthGapWidth*monthColumn - monthGapWidth/2){
            i = -1;
        }else {
            // Example: a touch in the second row and third column gives 6 * 1 + 2 = 8, label "9".
            // Cells are centered on paddingHorizontal + column * monthGapWidth.
            int row = ((int) (downY - paddingVertical - yearHeight) / monthGapHeight);
            // Adding half a gap rounds to the nearest column center. Example: with gap 160 and
            // padding 100, x=330 gives (330-100+80)/160, or column 1, whose center is 260.
            int column = (int) (downX - paddingHorizontal + monthGapWidth/2) / monthGapWidth;
            i = monthColumn * row + column;
        }
        return i;
    }

    /**
     * Shows and selects the given year and zero-based month without notifying the listener or
     * running an animation.
     */
    public void setYearMonth(int year,int month){
        this.year = year;
        this.month = month;

        selectYear = year;
        selectMonth = month;

        invalidate();
    }


    public void smoothChangeRadius(){
        if(changeAnimator != null && changeAnimator.isRunning()){
            changeAnimator.cancel();
        }
        // Grows the selection circle from 0 to maxRadius over 50ms.
        changeAnimator = ValueAnimator.ofInt(0,maxRadius);
        changeAnimator.setDuration(50);
        changeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        changeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        changeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to full size; ValueAnimator.cancel also calls onAnimationEnd, so a
                // cancelled growth still finishes drawn and still notifies the listener.
                radius = maxRadius;
                invalidate();

                if(mChangeYearMonthViewListener != null){
                    mChangeYearMonthViewListener.onYearMonthChangeListener(selectYear,selectMonth);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        changeAnimator.start();
    }

    public void smoothMonthChange(int initialValue,int endValue){
        if(changeAnimator != null && changeAnimator.isRunning()){
            changeAnimator.cancel();
        }
        // Slides from 0 to ±100 percent of the width over 200ms.
        changeAnimator = ValueAnimator.ofFloat(initialValue,endValue);
        changeAnimator.setDuration(200);
        changeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        changeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                animationScroll = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        changeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The year changes only when the slide reached its end value exactly; a slide
                // cancelled midway leaves year unchanged and the scroll resets to 0.
                if(animationScroll == -100){
                   year++;
                }else if(animationScroll == 100){
                    year--;
                }
                // Changing the year and resetting the scroll together keep the same grid on
                // screen, since the grid that slid to offset 0 is now drawn as the current year.
                animationScroll = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        changeAnimator.start();
    }

    /**
     * Receives the selected year and a zero-based month.
     */
    public interface ChangeYearMonthViewListener{
        void onYearMonthChangeListener(int year, int month);
    }

    private ChangeYearMonthViewListener mChangeYearMonthViewListener;
    /**
     * May be null; every callback site checks for it first.
     */
    public void setChangeYearMonthViewListener(ChangeYearMonthViewListener changeYearMonthViewListener){
        this.mChangeYearMonthViewListener = changeYearMonthViewListener;
    }

}
