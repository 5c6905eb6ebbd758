/*
 * Draws a black panel with a full-width white line at 2/5 of its height and a small
 * upward-pointing caret centered at 3/5. Each piece is drawn in translated coordinates inside
 * save/restore, so the translations do not add up.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PullBackNewCalendarView extends View {
	private Paint linePaint;

	public PullBackNewCalendarView(Context context) {
		this(context,null);
	}

	public PullBackNewCalendarView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public PullBackNewCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView(){
		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvas.save();
		// Moving the origin lets the line be drawn at y 0.
		canvas.translate(0,getMeasuredHeight()*2/5);
		canvas.drawLine(0, 0, getMeasuredWidth(), 0, linePaint);
		canvas.restore();
		canvas.save();
		canvas.translate(0,getMeasuredHeight()*3/5);
		// Both arms start at the apex and go height/8 down and sideways; a 400×200 view puts the
		// apex at (200,120) and the ends at (175,145) and (225,145).
		canvas.drawLine(getMeasuredWidth()/2,0,getMeasuredWidth()/2-getMeasuredHeight()/8,getMeasuredHeight()/8, linePaint);
		canvas.drawLine(getMeasuredWidth()/2,0,getMeasuredWidth()/2+getMeasuredHeight()/8,getMeasuredHeight()/8, linePaint);
		canvas.restore();
	}
}
