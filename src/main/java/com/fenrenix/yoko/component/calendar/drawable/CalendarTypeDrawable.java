/*
 * Draws a square calendar-card icon with a colored label band across its top third, a white lower
 * area holding a weekday header row and the day numbers of one month in seven columns, and a
 * dashed rounded border plus a dashed line under the band. The constructor sizes the bounds to the
 * CS_height dimension on both sides, and the setBounds overrides cache the width, height and
 * outline rectangle that every draw step reads. Year and month start at the current date and can
 * be changed with setYear and setMonth before drawing. draw paints the background and header, then
 * the dates, then the dashed lines on top.
 */
package com.fenrenix.yoko.component.calendar.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarTypeDrawable extends Drawable {
    private Paint typeBgPaint = new Paint();
    private Paint monthBgPaint = new Paint();

    private Paint typeTextPaint = new Paint();
    private Paint weekPaint = new Paint();
    private Paint dayPaint = new Paint();
    private Paint dashPathPaint = new Paint();

    private Paint strokePaint = new Paint();

    /**
     * setAlpha walks this array and applies the alpha to each paint listed here.
     */
    Paint[] paints = new Paint[]{typeBgPaint,monthBgPaint,typeTextPaint,weekPaint,dayPaint,dashPathPaint};
    private Path path = new Path();
    private int viewHeight;
    private int viewWidth;
    private String type;
    private int color;
    private int month;
    private int year;
    /**
     * Corner radius in pixels, shared by the outline, both background fills and the dashed border.
     */
    private int roundness = 20;


    /**
     * Full-size rectangle anchored at the origin; the setBounds overrides keep it matching the
     * bounds.
     */
    RectF outlines = new RectF();
    RectF rectF = new RectF();

    private Resources resources;

    int alpha = 255;

    public CalendarTypeDrawable(Resources resource,String type,int color){
        this.type = type;
        this.color = color;
        this.resources = resource;
        initView();
    }

    public CalendarTypeDrawable(Resources resources, CalendarEntry calendar){
        // The entry's summary becomes the band label, drawn on the app's primary color.
        this(resources,calendar.getSummary(), resources.getColor(R.color.colorPrimary));
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        // Uses the same zero-based numbering as Calendar.MONTH, which is what initView stores here
        // and what drawDates passes to GregorianCalendar.
        this.month = month;
    }

    private void initView(){
        typeBgPaint.setColor(color);

        typeTextPaint.setColor(Color.WHITE);
        typeTextPaint.setTextSize(30);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
        strokePaint.setAntiAlias(true);

        monthBgPaint.setColor(Color.WHITE);

        weekPaint.setTextSize(10);
        weekPaint.setTextAlign(Paint.Align.CENTER);
        weekPaint.setAntiAlias(true);

        dayPaint.setTextSize(10);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setAntiAlias(true);


        dashPathPaint.setColor(Color.DKGRAY);
        dashPathPaint.setStyle(Paint.Style.STROKE);
        dashPathPaint.setStrokeWidth(2);
        dashPathPaint.setAntiAlias(true);

        // Dashes 15 px long with 15 px gaps, starting 2 px into the pattern.
        PathEffect pe = new DashPathEffect(new float[]{15,15},2);
        dashPathPaint.setPathEffect(pe);

        GregorianCalendar calendar = new GregorianCalendar();

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);

        // Calls the overridden setBounds, so viewWidth, viewHeight and outlines are set before any
        // draw.
        setBounds(0,0,resources.getDimensionPixelSize(R.dimen.CS_height),resources.getDimensionPixelSize(R.dimen.CS_height));
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        viewHeight = getBounds().height();
        viewWidth = getBounds().width();
        outlines.set(0,0,viewWidth,viewHeight);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        viewHeight = bounds.height();
        viewWidth = bounds.width();
        outlines.set(0,0,viewWidth,viewHeight);
    }
    @Override
    public void draw(Canvas canvas) {
        drawBackground(canvas);
        drawDates(canvas);
        drawLines(canvas);
    }
    private void drawBackground(Canvas canvas){
        canvas.save();

        // The top third is the label band; a height of 300 gives a band 100 px tall.
        int typeRowHeight = viewHeight/3;

        // The border is stroked before any clipping so that all four rounded corners show.
        canvas.drawRoundRect(outlines,roundness,roundness,strokePaint);

        //在Type背景上做经圆角
        canvas.clipRect(0, 0, viewWidth, typeRowHeight);

        // Clipping the full rounded rectangle to the band keeps its rounded top corners and leaves
        // a straight bottom edge.
        canvas.drawRoundRect(outlines,roundness,roundness,typeBgPaint);

        // A "+" label is centered and the left alignment is then restored; other labels start a
        // tenth of the width in from the left.
        if("+".equals(type)){
            typeTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(type,viewWidth/2,OtherTools.getFontBaseline(typeTextPaint.getFontMetrics(),0,typeRowHeight),typeTextPaint);
            typeTextPaint.setTextAlign(Paint.Align.LEFT);
        }else if(type!=null) {
            canvas.drawText(type,viewWidth/10,OtherTools.getFontBaseline(typeTextPaint.getFontMetrics(),0,typeRowHeight),typeTextPaint);
        }
        canvas.restore();//restore to background state

        //在Month背景上做个圆角
        canvas.save();//保存背景状态
        // The same clip trick gives the white area rounded bottom corners and a straight top edge.
        canvas.clipRect(0,typeRowHeight,viewWidth,viewHeight);
        canvas.drawRoundRect(outlines,roundness,roundness,monthBgPaint);


        int marginSide = viewWidth/10;
        // For a width of 280, the margin is 28 and each column is (280 - 56) / 7 = 32 px.
        int spaceHorizon = (viewWidth -2*marginSide)/7;

        int weekRowHeight = viewHeight/6;
        canvas.translate(marginSide,typeRowHeight);

        //绘制一周的文字
        for(int i=0;i<7;i++){
            // Label i sits in column i, the same column drawDates uses for weekday index
            // DAY_OF_WEEK - 1. It is centered by drawing at half a column, because weekPaint is
            // center-aligned.
            canvas.drawText(CalendarTools.dayOfWeekInChinaBrief.get(i),spaceHorizon/2,OtherTools.getFontBaseline(weekPaint.getFontMetrics(),0,weekRowHeight),weekPaint);
            canvas.translate(spaceHorizon,0);
        }


        canvas.restore();//恢复背景状态
    }
    private void drawDates(Canvas canvas){//在画布中央绘制一月的天
        canvas.save();//保存背景状态


        int  typeRowHeight,weekRowHeight,marginSide;

        typeRowHeight = viewHeight/3;
        weekRowHeight = viewHeight/6;
        marginSide = viewWidth/10;

        // Moves the origin to the top-left corner of the day grid, just below the weekday row.
        canvas.translate(marginSide,typeRowHeight+weekRowHeight);
        // This inner save marks the left end of the current row, so each row can restore back to
        // it.
        canvas.save();

        int columnWidth = (viewWidth -2*marginSide)/7;
        GregorianCalendar calendar = new GregorianCalendar(year,month,1);
        // DAY_OF_WEEK runs from 1 for Sunday, so this gives 0..6, the column of day 1.
        int firstInMonth = calendar.get(Calendar.DAY_OF_WEEK)-1;
        int index = firstInMonth;
        canvas.translate(columnWidth*firstInMonth,0);

        //计算结果 天数行  + 标题行 + 星期行 + 间隙行 +底部间隙

        int maxDay = calendar.getActualMaximum(Calendar.DATE);
        // At least 4, since every month has 28 or more days. Example: day 1 in column 2 of a
        // 30-day month gives 38/7 = 5.
        int rowDay = (firstInMonth+maxDay+6)/7;

        // Splits what is left after the band, the weekday row and two margins. With a height of
        // 300, a width of 280 and 5 rows: (300 - 100 - 50 - 56) / 5 = 18 px per row.
        int dayRowHeight = (viewHeight-typeRowHeight-weekRowHeight-2*marginSide)/rowDay;


        for(int i=0;i<maxDay;i++){
            canvas.drawText(""+(i+1),columnWidth/2, OtherTools.getFontBaseline(dayPaint.getFontMetrics(),0,dayRowHeight),dayPaint);
            canvas.translate(columnWidth,0);
            // After column 6 the canvas returns to the row start, moves down one row and saves the
            // new start. Setting index to -1 makes the increment below give column 0.
            if(index >= 6) {//one week scan is over.
                canvas.restore();
                canvas.translate(0,dayRowHeight);
                canvas.save();
                index = -1;
            }
            index++;
        }
        // Pops the save for the last row; the following restore pops the save made at the method's
        // start.
        canvas.restore();

        canvas.restore();//恢复背景状态save

    }

    private void drawLines(Canvas canvas){//画虚线

        int typeRowHeight = viewHeight/3;
        // Inset of the dashed border, a 24th of the width.
        int dashMargin = viewWidth/24;

        rectF.set(dashMargin,dashMargin,viewWidth -dashMargin, viewHeight -dashMargin);
        canvas.drawRoundRect(rectF,roundness,roundness,dashPathPaint);

        // The separator runs dashMargin above the band's lower edge and spans the same width as
        // the dashed border.
        path.moveTo(dashMargin,typeRowHeight-dashMargin);
        path.lineTo(viewWidth -dashMargin,typeRowHeight-dashMargin);

        canvas.drawPath(path,dashPathPaint);
        // Clearing the shared path keeps the next draw from stacking extra segments on it.
        path.reset();

    }
    @Override
    public void setAlpha(int i) {
        for (Paint p:paints) {
            p.setAlpha(i);
        }

        alpha = i;
    }

    @Override
    public void setColorFilter( ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since the shapes leave the rounded corners outside the card
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
