/*
 * Draws a five-axis radar chart on a dark background: a filled outer pentagon band, a stroked
 * value pentagon, five labels with dots at the band's outer corners, and a round head image
 * clipped at the centre. setValues stores five integers and requests a layout. onLayout then
 * derives the centre and radii from the view width and maps each value to a radius in itemRadius.
 * onDraw reads that state, first drawing the pentagons and labels through the shared node helpers,
 * then drawing the clipped image on top.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenrenix.yoko.R;

import java.util.ArrayList;

/**
 * Each vertex helper takes a centre coordinate and a radius, so the same five angles serve the
 * value, inner-band and outer-band pentagons.
 */
public class RadarChartView extends View {

    /**
     * Set in onLayout to half the view's width and height; onDraw assumes a layout pass has set
     * them.
     */
    private int centralX;
    private int centralY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Radius given to the smallest value (width/8); for an 800 px wide view it is 100.
     */
    private int minRadius;
    /**
     * Inner edge of the band (width/5, 160 at 800 px); the band's outer edge is this plus
     * outsideWidth.
     */
    private int outsideRadius;
    //阴影宽度
    private int outsideWidth = 40;
    //标签离阴影的距离
    private int marginForText = 30;

    private ArrayList<Integer> values;
    private Paint linePaint;
    private Paint outsidePaint;
    /**
     * Only meaningful after a five-entry setValues; onLayout divides by their difference only when
     * they differ.
     */
    private int maxValue;
    private int minValue;
    /**
     * Holds one radius per value and is rebuilt in onLayout when the view's size changes or
     * setValues has requested a layout.
     */
    private ArrayList<Integer> itemRadius = new ArrayList<Integer>(5);

    private int headImageId = R.mipmap.ic_launcher;
    //绘制头像的画笔
    private Paint headImagePaint;

    /**
     * Apothem of a regular pentagon with circumradius minRadius (minRadius·cos 36°), so the image
     * circle fits inside the smallest pentagon: 100 gives 80.
     */
    private int inscribedCircleRadius;

    private Paint typeTextPaint;

    /**
     * Taken once from the 40 px text size; onDraw derives the label height from it.
     */
    private Paint.FontMetricsInt metrics;

    /**
     * Labels for the five vertices in drawing order: top, upper left, lower left, lower right,
     * upper right.
     */
    private String[] typeName = {"工作狂", "拖延症", "文艺范", "进步青年", "社交帝"};

    /**
     * Reused across draws; drawRadar appends to it and resets it afterwards, because moveTo/lineTo
     * add to any existing contour.
     */
    Path radarPath = new Path();
    
    /**
     * Inner edge of the band, filled with the background colour over the black outer pentagon.
     */
    Path outsidePath = new Path();

    //绘制裁剪头像的区域
    Path headImagePath = new Path();

    /**
     * Outer edge of the band, filled black first so only a ring of width outsideWidth stays black.
     */
    Path outsideWidthPath = new Path();

    public RadarChartView(Context context) {
        this(context, null);
    }

    public RadarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.radar_circle_color));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5f);

        outsidePaint = new Paint();
        outsidePaint.setColor(getResources().getColor(R.color.radar_circle_color));
        outsidePaint.setStyle(Paint.Style.FILL);

        headImagePaint = new Paint();
        headImagePaint.setAntiAlias(true);

        typeTextPaint = new Paint();
        typeTextPaint.setTextSize(40f);
        typeTextPaint.setColor(Color.WHITE);
        // ascent is negative, so descent minus ascent in onDraw gives the full line height used to
        // push the lower labels below their vertices.
        metrics = typeTextPaint.getFontMetricsInt();
    }


    /**
     * Max and min are updated only for a five-entry list. Ties keep the first index because both
     * comparisons are strict. It requests a layout, where itemRadius is rebuilt, and a redraw.
     */
    public void setValues(ArrayList<Integer> values) {
        this.values = values;
        if (values.size() == 5) {
            int maxIndex = 0;
            int minIndex = 0;
            // Both comparisons are checked for every index, so one entry can move both the max and
            // the min index.
            for (int i = 1; i < values.size(); i++) {
                if (values.get(maxIndex) < values.get(i)) {
                    maxIndex = i;
                }
                if (values.get(minIndex) > values.get(i)) {
                    minIndex = i;
                }
            }
            maxValue = values.get(maxIndex);
            minValue = values.get(minIndex);

        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //view的大小发生改变时重新计算下面的值
        // A layout that setValues requested also gets here, so itemRadius follows the new values.
        if (changed || isLayoutRequested()) {
            // Every geometric value below is derived from the width only; the height sets only
            // centralY.
            viewHeight = getHeight();
            viewWidth = getWidth();
            centralX = viewWidth / 2;
            centralY = viewHeight / 2;
            minRadius = viewWidth / 8;
            outsideRadius = viewWidth / 5;
            // cos(0.2π) is cos 36°, the ratio of a regular pentagon's apothem to its circumradius.
            inscribedCircleRadius = (int) (minRadius * Math.cos(0.2 * Math.PI));

            itemRadius.clear();
            if (maxValue != minValue) {
                for (int i = 0; i < values.size(); i++) {
                    // Maps minValue to minRadius and maxValue to outsideRadius + outsideWidth, so
                    // the top value reaches the band's outer edge. Multiplying before dividing
                    // keeps integer truncation to one step. At width 800 with values 10..50: 30
                    // gives 20·100/40 + 100 = 150, and 50 gives 200.
                    itemRadius.add((values.get(i) - minValue) * (outsideRadius - minRadius + outsideWidth) / (maxValue - minValue) + minRadius);
                }
            } else {
                for (int i = 0; i < values.size(); i++) {
                    // When all values are equal the range is zero, so every point sits at (160 +
                    // 100)/2 = 130 for an 800 px view instead of dividing by zero.
                    itemRadius.add((outsideRadius + minRadius) / 2);
                }
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(getResources().getColor(R.color.rada_view_background_color));
        int textHeight = metrics.descent - metrics.ascent;
        // The pentagons go first and the head image last, so the clipped image paints over the
        // inner part of the value polygon.
        drawRadar(canvas, textHeight);

        //绘制头像头像
        drawHeadBitmap(canvas);

    }

    private void drawHeadBitmap(Canvas canvas) {
        // save/restore keeps the circular clip from carrying over to anything drawn on this canvas
        // afterwards.
        canvas.save();

        headImagePath.reset();
        headImagePath.addCircle(centralX, centralY, inscribedCircleRadius, Path.Direction.CW);
        canvas.clipPath(headImagePath);

        // Fills the clipped circle white, so any part the image leaves uncovered shows white
        // rather than the chart.
        canvas.drawColor(Color.WHITE);
        Bitmap headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.headportrait);

        //缩放图片 最大区域为圆的内切矩形
        headBitmap = scaleBitmap(headBitmap, inscribedCircleRadius * 2, inscribedCircleRadius * 2);

        Rect src = new Rect(0, 0, headBitmap.getWidth(), headBitmap.getHeight());
        // Centres the scaled image on the chart centre; integer halving can drop one pixel on odd
        // sizes, and drawBitmap stretches src to fit dest.
        Rect dest = new Rect(centralX - headBitmap.getWidth() / 2, centralY - headBitmap.getHeight() / 2, centralX + headBitmap.getWidth() / 2, centralY + headBitmap.getHeight() / 2);

        canvas.drawBitmap(headBitmap, src, dest, headImagePaint);

        //恢复画布
        canvas.restore();
    }


    /**
     * 绘制五边形
     *
     * @param canvas 画布
     */
    private void drawRadar(Canvas canvas, int textHeight) {
        // The angle helpers cover exactly five vertices, so any other list size draws no pentagon;
        // the paths are still reset below.
        if (values.size() == 5) {
            //绘制第一个节点的雷达点
            radarPath.moveTo(firstNodeX(centralX, itemRadius.get(0)),
                    firstNodeY(centralY, itemRadius.get(0)));

            outsidePath.moveTo(firstNodeX(centralX, outsideRadius),
                    firstNodeY(centralY, outsideRadius));

            outsideWidthPath.moveTo(firstNodeX(centralX, outsideRadius + outsideWidth),
                    firstNodeY(centralY, outsideRadius + outsideWidth));

            typeTextPaint.setTextAlign(Paint.Align.CENTER);
            // Centred and lifted by marginForText above the top vertex; the text y is a baseline,
            // so the label sits fully above it.
            canvas.drawText(typeName[0],
                    firstNodeX(centralX, outsideRadius + outsideWidth),
                    firstNodeY(centralY, outsideRadius + outsideWidth) - marginForText,
                    typeTextPaint);
            //绘制第二个节点的雷达点
            radarPath.lineTo(secondNodeX(centralX, itemRadius.get(1)),
                    secondNodeY(centralY, itemRadius.get(1)));

            outsidePath.lineTo(secondNodeX(centralX, outsideRadius),
                    secondNodeY(centralY, outsideRadius));

            outsideWidthPath.lineTo(secondNodeX(centralX, outsideRadius + outsideWidth),
                    secondNodeY(centralY, outsideRadius + outsideWidth));

            typeTextPaint.setTextAlign(Paint.Align.RIGHT);
            // Right-aligned and moved left, so the label ends marginForText short of the
            // upper-left vertex.
            canvas.drawText(typeName[1],
                    secondNodeX(centralX, outsideRadius + outsideWidth) - marginForText,
                    secondNodeY(centralY, outsideRadius + outsideWidth)
                    , typeTextPaint);
            //绘制第三个节点的雷达点
            radarPath.lineTo(thirdNodeX(centralX, itemRadius.get(2)),
                    thirdNodeY(centralY, itemRadius.get(2)));

            outsidePath.lineTo(thirdNodeX(centralX, outsideRadius),
                    thirdNodeY(centralY, outsideRadius));

            outsideWidthPath.lineTo(thirdNodeX(centralX, outsideRadius + outsideWidth),
                    thirdNodeY(centralY, outsideRadius + outsideWidth));

            typeTextPaint.setTextAlign(Paint.Align.CENTER);
            // The baseline is moved down by a full text height plus the margin, so the label's top
            // sits below the lower vertex.
            canvas.drawText(typeName[2],
                    thirdNodeX(centralX, outsideRadius + outsideWidth),
                    thirdNodeY(centralY, outsideRadius + outsideWidth) + textHeight + marginForText
                    , typeTextPaint);
            //绘制第四个节点的雷达点
            radarPath.lineTo(fourthNodeX(centralX, itemRadius.get(3)),
                    fourthNodeY(centralY, itemRadius.get(3)));

            outsidePath.lineTo(fourthNodeX(centralX, outsideRadius),
                    fourthNodeY(centralY, outsideRadius));

            outsideWidthPath.lineTo(fourthNodeX(centralX, outsideRadius + outsideWidth),
                    fourthNodeY(centralY, outsideRadius + outsideWidth));

            typeTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(typeName[3],
                    fourthNodeX(centralX, outsideRadius + outsideWidth),
                    fourthNodeY(centralY, outsideRadius + outsideWidth) + textHeight + marginForText
                    , typeTextPaint);

            //绘制第五个节点的雷达点
            radarPath.lineTo(fifthNodeX(centralX, itemRadius.get(4)),
                    fifthNodeY(centralY, itemRadius.get(4)));

            outsidePath.lineTo(fifthNodeX(centralX, outsideRadius),
                    fifthNodeY(centralY, outsideRadius));

            outsideWidthPath.lineTo(fifthNodeX(centralX, outsideRadius + outsideWidth),
                    fifthNodeY(centralY, outsideRadius + outsideWidth));

            typeTextPaint.setTextAlign(Paint.Align.LEFT);
            // Left-aligned and moved right, mirroring the upper-left label.
            canvas.drawText(typeName[4],
                    fifthNodeX(centralX, outsideRadius + outsideWidth) + marginForText,
                    fifthNodeY(centralY, outsideRadius + outsideWidth)
                    , typeTextPaint);

            //回到第一个点 闭合五边形
            radarPath.lineTo(firstNodeX(centralX, itemRadius.get(0)),
                    firstNodeY(centralY, itemRadius.get(0)));

            outsidePath.lineTo(firstNodeX(centralX, outsideRadius),
                    firstNodeY(centralY, outsideRadius));

            outsideWidthPath.lineTo(firstNodeX(centralX, outsideRadius + outsideWidth),
                    firstNodeY(centralY, outsideRadius + outsideWidth));
            //对应有values有五项的情况
            outsidePaint.setColor(Color.BLACK);
            // Fill order matters: black outer pentagon, then the background-coloured inner
            // pentagon over it, leaving only the band black. The value outline is stroked last so
            // it stays visible where it enters the band.
            canvas.drawPath(outsideWidthPath, outsidePaint);

            outsidePaint.setColor(getResources().getColor(R.color.radar_background_color));
            canvas.drawPath(outsidePath, outsidePaint);

            canvas.drawPath(radarPath, linePaint);


            //绘制圆点
            outsidePaint.setColor(getResources().getColor(R.color.radar_circle_color));
            // Dots of radius outsideWidth/2 (20 px) sit on the band's outer corners, drawn after
            // the outline so they cover its ends there.
            canvas.drawCircle(firstNodeX(centralX, outsideRadius + outsideWidth),
                    firstNodeY(centralY, outsideRadius + outsideWidth),
                    outsideWidth / 2,
                    outsidePaint);
            canvas.drawCircle(secondNodeX(centralX, outsideRadius + outsideWidth),
                    secondNodeY(centralY, outsideRadius + outsideWidth),
                    outsideWidth / 2,
                    outsidePaint);
            canvas.drawCircle(thirdNodeX(centralX, outsideRadius + outsideWidth),
                    thirdNodeY(centralY, outsideRadius + outsideWidth),
                    outsideWidth / 2,
                    outsidePaint);
            canvas.drawCircle(fourthNodeX(centralX, outsideRadius + outsideWidth),
                    fourthNodeY(centralY, outsideRadius + outsideWidth),
                    outsideWidth / 2,
                    outsidePaint);
            canvas.drawCircle(fifthNodeX(centralX, outsideRadius + outsideWidth),
                    fifthNodeY(centralY, outsideRadius + outsideWidth),
                    outsideWidth / 2,
                    outsidePaint);

        }

        //重置轨迹
        radarPath.reset();
        // The three paths are fields reused on every draw, so they must be emptied before the next
        // onDraw appends again.
        outsidePath.reset();
        outsideWidthPath.reset();
    }

    /**
     * Top vertex (90°); the radius is unused because the x of the top point is always the centre.
     */
    private int firstNodeX(int centralX, int radius) {
        return centralX;
    }

    private int firstNodeY(int centralY, int radius) {
        return centralY - radius;
    }

    private int secondNodeX(int centralX, int radius) {
        // Upper-left vertex at 162°: x = cx − r·cos 18°, y = cy − r·sin 18° (screen y grows
        // downward).
        return (int) (centralX - radius * Math.cos(0.1 * Math.PI));
    }

    private int secondNodeY(int centralY, int radius) {
        return (int) (centralY - radius * Math.sin(0.1 * Math.PI));
    }

    private int thirdNodeX(int centralX, int radius) {
        // Lower-left vertex at 234°; sin 36° and cos 36° give x and y. The five helpers are spaced
        // 72° apart to form a regular pentagon.
        return (int) (centralX - radius * Math.sin(0.2 * Math.PI));
    }

    private int thirdNodeY(int centralY, int radius) {
        return (int) (centralY + radius * Math.cos(0.2 * Math.PI));
    }

    private int fourthNodeX(int centralX, int radius) {
        // Lower-right vertex at 306°, the mirror of the lower-left vertex.
        return (int) (centralX + radius * Math.sin(0.2 * Math.PI));
    }

    private int fourthNodeY(int centralY, int radius) {
        return (int) (centralY + radius * Math.cos(0.2 * Math.PI));
    }

    private int fifthNodeX(int centralX, int radius) {
        // Upper-right vertex at 18°, the mirror of the upper-left vertex.
        return (int) (centralX + radius * Math.cos(0.1 * Math.PI));
    }

    private int fifthNodeY(int centralY, int radius) {
        return (int) (centralY - radius * Math.sin(0.1 * Math.PI));
    }


    public Bitmap scaleBitmap(Bitmap btp, int requiredWidth, int requiredHeight) {
        Bitmap bitmap = null;
        if (null == btp) {
            return null;
        }

        // Float division keeps the fractional ratio; integer division would give 0 for any bitmap
        // larger than the requested size.
        float mScaleRateW = (float) requiredWidth / btp.getWidth();
        float mScaleRateH = (float) requiredHeight / btp.getHeight();

        // Scales by the larger ratio, so the result covers the whole box and any excess falls
        // outside the circle clip. For a 200×100 image and a 160×160 box the ratios are 0.8 and
        // 1.6, giving 320×160.
        if (mScaleRateW > mScaleRateH) {
            bitmap = Bitmap.createScaledBitmap(btp,
                    (int) (btp.getWidth() * mScaleRateW),
                    (int) (btp.getHeight() * mScaleRateW),
                    true);
        } else {
            bitmap = Bitmap.createScaledBitmap(btp,
                    (int) (btp.getWidth() * mScaleRateH),
                    (int) (btp.getHeight() * mScaleRateH),
                    true);
        }
        return bitmap;
    }
}
