/*
 * Draws a one-row header of the names in CalendarTools.dayOfWeekInChinaBrief, each centred in an
 * equal-width cell with a thin divider at its right edge, over a background fill and above a
 * thicker bottom line.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.OtherTools;

public class CalendarWeekBar extends View {
    private Paint mLinePaint = new Paint();
    private TextPaint mTextPaint  = new TextPaint();

    public CalendarWeekBar(Context context) {
        this(context, null);
    }

    public CalendarWeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarWeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mLinePaint.setColor(getResources().getColor(R.color.Month_week_color));
        mLinePaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(OtherTools.sp2px(getContext(), 10));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.MonthItemBackgroud));
        // Integer division: with 7 names and width 1080, cells are 154 px and 2 px are left over
        // at the right.
        int itemWidth = getWidth() / CalendarTools.dayOfWeekInChinaBrief.size();
        canvas.save();
        // The origin sits at each cell's centre, so the text goes at x 0 and the divider at
        // itemWidth / 2 marks the cell's right edge.
        canvas.translate(itemWidth / 2, 0);
        for (int i = 0; i < CalendarTools.dayOfWeekInChinaBrief.size(); i++) {
            canvas.drawText(CalendarTools.dayOfWeekInChinaBrief.get(i), 0, OtherTools.getFontBaseline(mTextPaint.getFontMetrics(), 0, getHeight()), mTextPaint);
            mLinePaint.setStrokeWidth(1);
            canvas.drawLine(itemWidth / 2, 0, itemWidth / 2, getHeight(), mLinePaint);
            canvas.translate(itemWidth, 0);
        }
        canvas.restore();
        mLinePaint.setStrokeWidth(2);
        // Drawn at height - 1 so the 2 px bottom line lies inside the view.
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, mLinePaint);
    }

}
