/*
 * Custom view that draws the chosen reminders as filled boxes with text, wrapping onto new rows
 * when the width is used up, followed by the label 提醒. setResult turns a bit mask into labels,
 * with bit i mapping to mReminderType entry i. It then requests layout and redraw, so onMeasure
 * sizes the view with calculateLayoutHeight and onDraw paints through drawTextWithRect. The
 * row-breaking rule in those two methods shares one width limit: view width minus startX on each
 * side. unitHeight and startX must be set in onMeasure before the height is computed.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 提醒消息结果视图管理
 */

public class NEReminderView extends View {
    //******************************************************************
    private Paint smallTextPaint;  //标签text的画笔
    private Paint bigTextPaint;    //结果text的画笔
    private Paint rectPaint;       //画提醒项矩形的画笔
    /**
     * Scratch rectangle overwritten by every getTextBounds call; it only holds the most recently
     * measured text.
     */
    private Rect mBound; //文字边界区域
    private boolean isPressed; //是否被点击

    private Path idlePath;
    private Path activePath;

    /**
     * Row step: baseHeight minus vertical padding, also used as the height within which each row
     * is centred.
     */
    private int unitHeight;  //单行高度
    private int startX;      //起点x坐标

    // 提醒项item内的各项margin
    private int rowMargin ;
    private int topMargin ;
    private int rightMargin ;
    private int interval ;
    private int bottomMargin ;
    private int leftMargin ;

    //******************************************************************

    private static final String showName = "提醒";  //标签显示文字
    private static final String hintInfo = "事件发生前"; //结果最前的hint
    private ArrayList<String> reminderArray = new ArrayList<>(); //提醒信息列表
    /**
     * Ten labels indexed by bit position; mask bits at index 10 or above match no label and are
     * ignored by setResult.
     */
    private final ArrayList<String> mReminderType = new ArrayList<String>(Arrays.asList("准时","5分钟前","15分钟前","30分钟前","1小时前","3小时前","1天前","3天前","1周前","3周前")); //提醒结果值

    /**
     * Height of one row, and the view's height when there are no reminders.
     */
    private int baseHeight ;  //基线高度

    //view属性
    private int layoutHeight;  //布局高度
    public NEReminderView(Context context) {
        this(context,null);
    }

    public NEReminderView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NEReminderView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        baseHeight =  getResources().getDimensionPixelSize(R.dimen.NewEvent_ItemHeight);

        rowMargin =  getResources().getDimensionPixelSize(R.dimen.NewEvent_remid_row_margin);
        layoutHeight = baseHeight;
        interval = getResources().getDimensionPixelSize(R.dimen.NewEvent_remid_item_interval);
        rightMargin = getResources().getDimensionPixelSize(R.dimen.NewEvent_remid_item_right_margin);
        leftMargin = getResources().getDimensionPixelSize(R.dimen.NewEvent_remid_item_left_margin);
        topMargin = getResources().getDimensionPixelSize(R.dimen.NewEvent_remid_item_top_bottom_margin);
        bottomMargin = topMargin;
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // unitHeight and startX must be ready before calculateLayoutHeight reads them. The height
        // spec is ignored, and the height comes only from the content.
        unitHeight = baseHeight - getPaddingBottom() - getPaddingTop();
        startX = getPaddingLeft();
        layoutHeight = calculateLayoutHeight(MeasureSpec.getSize(widthMeasureSpec));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), layoutHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed) {
            // Row height without vertical padding, as onMeasure also sets it before
            // calculateLayoutHeight reads it and startX.
            unitHeight = baseHeight - getPaddingBottom() - getPaddingTop();
            startX = getPaddingLeft();
        }
    }

    public void initView(){
        isPressed = false;
        smallTextPaint = new Paint();
        bigTextPaint = new Paint();
        mBound = new Rect();

        smallTextPaint.setAntiAlias(true);
        bigTextPaint.setAntiAlias(true);
        smallTextPaint.setColor(getResources().getColor(R.color.LightGray));
        bigTextPaint.setColor(getResources().getColor(R.color.TypeTwo));
        smallTextPaint.setTextSize(getResources().getDimension(R.dimen.new_event_remind_small_text_size));
        bigTextPaint.setTextSize(getResources().getDimension(R.dimen.new_event_remind_big_text_size));
        smallTextPaint.setStyle(Paint.Style.FILL);

        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(getResources().getColor(R.color.new_event_reminder_type));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTextWithRect(canvas);
    }

    //画出顶部的三角形
    public void onDrawTriangle(Canvas canvas){
        startX = getPaddingLeft();
        if(isPressed) {
            activePath = new Path();
            // The triangle's base runs from 50 to 20 px left of the right edge (less startX) at
            // mid-height. Its tip is 15 px above the base when pressed and below it when not.
            activePath.moveTo(getWidth() - 50 - startX, getHeight() / 2);
            activePath.lineTo(getWidth() - 20 - startX, getHeight() / 2);
            activePath.lineTo(getWidth() - 35 - startX, getHeight() / 2 - 15);
            activePath.close();
            canvas.drawPath(activePath, smallTextPaint);
        }else{
            idlePath = new Path();
            idlePath.moveTo(getWidth() - 50 - startX, getHeight() / 2);
            idlePath.lineTo(getWidth() - 20 - startX, getHeight() / 2);
            idlePath.lineTo(getWidth() - 35 - startX, getHeight() / 2 + 15);
            idlePath.close();
            canvas.drawPath(idlePath, smallTextPaint);
        }
    }

    //画出显示text
    public void onDrawText(Canvas canvas){
        if(isPressed) {
            // Pressed state: hint, then each label, then 提醒, all on one line with no wrapping.
            // Baselines come from the small paint's metrics even for big-text labels.
            canvas.drawText(hintInfo, startX,OtherTools.getFontBaseline(smallTextPaint.getFontMetrics(),0,getHeight()), smallTextPaint);
            smallTextPaint.getTextBounds(hintInfo, 0, hintInfo.length(), mBound);

            canvas.save();
            canvas.translate(startX + mBound.width() + interval, 0);
            for (int i = 0; i < reminderArray.size(); i++) {
                bigTextPaint.getTextBounds(reminderArray.get(i).toString(), 0, reminderArray.get(i).length(), mBound);
                canvas.drawText(reminderArray.get(i).toString(), 0,OtherTools.getFontBaseline(smallTextPaint.getFontMetrics(),0,getHeight()), bigTextPaint);
                canvas.translate(mBound.width() + interval, 0);
            }
            canvas.drawText(showName,0,OtherTools.getFontBaseline(smallTextPaint.getFontMetrics(),0,getHeight()),smallTextPaint);
            canvas.restore();
        }else{
            if (reminderArray.size() == 0)
                canvas.drawText(showName,startX,OtherTools.getFontBaseline(smallTextPaint.getFontMetrics(),0,getHeight()),smallTextPaint);
            else {
                canvas.drawText(hintInfo, startX,OtherTools.getFontBaseline(smallTextPaint.getFontMetrics(),0,getHeight()), smallTextPaint);
                smallTextPaint.getTextBounds(hintInfo, 0, hintInfo.length(), mBound);
                canvas.save();
                canvas.translate(startX + mBound.width() + interval, 0);
                for (int i = 0; i < reminderArray.size(); i++) {

                    canvas.drawText(reminderArray.get(i).toString(), 0,OtherTools.getFontBaseline(smallTextPaint.getFontMetrics(),0,getHeight()), bigTextPaint);
                    bigTextPaint.getTextBounds(reminderArray.get(i).toString(), 0, reminderArray.get(i).length(), mBound);
                    canvas.translate(mBound.width() + interval, 0);
                }

                canvas.drawText(showName,0,OtherTools.getFontBaseline(smallTextPaint.getFontMetrics(),0,getHeight()),smallTextPaint);
                canvas.restore();
            }
        }
    }
    /**
     * 画出提醒信息框
     * */
    public void drawTextWithRect(Canvas canvas){
        // With no reminders, only the label is drawn at the left padding.
        if(reminderArray == null || reminderArray.isEmpty()){
            canvas.drawText(showName, startX,OtherTools.getFontBaseline(smallTextPaint.getFontMetrics(),0,getHeight()), smallTextPaint);
            return;
        }
        canvas.save();
        // The outer save undoes the padding shift at the end. The inner save marks the row origin
        // that each wrap restores to before moving down to the next row.
        canvas.translate(0,getPaddingTop());
        canvas.save();
        int nowRow = 0;  //现在画到第几行
        int nowWidth = 0; //现在这行占了多宽
        for (int i = 0; i < reminderArray.size(); i++) {
            bigTextPaint.getTextBounds(reminderArray.get(i).toString(), 0, reminderArray.get(i).length(), mBound);
            // Example: width 400 and startX 20 give a limit of 360. With nowWidth 300, a 70 px
            // label gives 370 > 360, so it moves to the next row.
            if((mBound.width() + nowWidth) > getWidth() - startX * 2){  //到达最大宽度，换行
                canvas.restore();
                canvas.save();
                ++nowRow;
                nowWidth = 0;
                canvas.translate(0,unitHeight * nowRow);
                // Stepping i back makes the loop draw the same label again at the start of the new
                // row.
                --i;
            }
            else{
                // Box is the text width plus left and right margins wide. Vertically it is the
                // text height centred in unitHeight, grown by topMargin above and bottomMargin
                // below.
                canvas.drawRect(startX,(unitHeight - mBound.height() )/ 2 - topMargin,startX + mBound.width() + rightMargin + leftMargin,(unitHeight + mBound.height()) / 2 + bottomMargin,rectPaint);
                canvas.drawText(reminderArray.get(i).toString(), leftMargin + startX, OtherTools.getFontBaseline(bigTextPaint.getFontMetrics(),0,unitHeight), bigTextPaint);
                // Moves the origin past this box and the gap. nowWidth tracks the same advance so
                // the wrap test matches what has been drawn.
                canvas.translate(mBound.width() + interval + leftMargin + rightMargin, 0);
                nowWidth = nowWidth + mBound.width() + interval + leftMargin + rightMargin;
            }
        }
        smallTextPaint.getTextBounds(showName,0,showName.length(),mBound);
        // The trailing label gets its own wrap test and moves to a new row if it would overflow.
        if(mBound.width() + nowWidth > getWidth() - startX * 2){  //到达最大宽度，换行
            canvas.restore();
            canvas.save();
            ++nowRow;
            canvas.translate(0,unitHeight * nowRow);
        }
        canvas.drawText(showName,startX,OtherTools.getFontBaseline(smallTextPaint.getFontMetrics(),0, unitHeight),smallTextPaint);
        canvas.restore();
        // Two restores pair with the latest inner save and with the outer save made before the
        // padding shift.
        canvas.restore();
    }

    /**
     * Height is baseHeight plus unitHeight for each extra row. Example: limit 360 and each box
     * plus gap 100 px wide: the fourth box brings nowWidth to 400 > 360, so nowRow becomes 1, the
     * box is retried on the new row (nowWidth 100), and a 30 px label still fits. That gives
     * baseHeight + unitHeight.
     */
    private int calculateLayoutHeight(int maxWidth){  //计算图层高度
        int height = baseHeight;
        if(reminderArray == null || reminderArray.isEmpty())
            return height;

        int nowWidth = 0;
        int nowRow = 0;
        bigTextPaint.getTextBounds(reminderArray.get(0),0,reminderArray.get(0).length(),mBound);
        // When the first label alone is at least as wide as the limit, the result is one row.
        if(maxWidth - startX * 2 <= mBound.width())
            height = baseHeight;
        else {
            for(int i = 0;i < reminderArray.size();i++){
                bigTextPaint.getTextBounds(reminderArray.get(i),0,reminderArray.get(i).length(),mBound);
                nowWidth = nowWidth + mBound.width() + interval + leftMargin + rightMargin;
                if(nowWidth > maxWidth - startX * 2 ) {
                    nowWidth = 0;
                    nowRow++;
                    --i;
                }
            }
            smallTextPaint.getTextBounds(showName,0,showName.length(),mBound);
            if(mBound.width() + nowWidth > maxWidth - startX * 2){  //加上提醒那几个字
                ++nowRow;
            }
            height = baseHeight + unitHeight * nowRow;
        }
        return height;
    }

    /**
     * Only redraws; the height does not depend on the pressed state.
     */
    public void onPressed(boolean pressState){
        isPressed = pressState;
        invalidate();
    }

    public boolean getIsPressed(){return isPressed;}

    public void setResult(int result){
        // Labels are added in ascending bit order. Example: result 5 gives 准时 then 15分钟前.
        reminderArray = new ArrayList<>();
        for(int i = 0;i < mReminderType.size();i++){
            if(getBit(result,i) == 1){
                reminderArray.add(mReminderType.get(i));
            }
        }
        // The row count, and so the measured height, can change with the new labels; invalidate
        // alone would keep the old size.
        requestLayout();
        invalidate();
    }

    //取number第index位的值
    public int getBit(int number,int index){
        // Example: number 5, index 2: (4 & 5) >> 2 = 1.
        return ((1 << index) & number) >> index;
    }
}
