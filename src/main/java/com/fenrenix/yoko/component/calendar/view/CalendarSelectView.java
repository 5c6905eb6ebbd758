/*
 * Draws a paged grid of calendar tiles, four columns by two rows per page, and turns taps, long
 * presses and horizontal drags into select, create, rename and delete callbacks. The selections
 * list holds the add entry at index 0 and the main calendar at index 1, followed by entries the
 * caller adds. onDraw puts item i in grid slot i - 1 and the add entry in the slot after the last
 * item, and getPressItemNum and doActiveAction map touches back through the same slot arithmetic.
 * onMeasure sets tile size, gaps and padding from the width, and onSizeChanged sets the title band
 * from the tile size, so both must run before drawing. Paging uses the view's own scrollX, which
 * scrollTo clamps to getTotalWidth; a Scroller, advanced by computeScroll, snaps it to page
 * boundaries on ACTION_UP.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.component.calendar.other.CalendarFactory;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.tools.OtherTools;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * 日程选择器
 */
public class CalendarSelectView extends View implements GestureDetector.OnGestureListener{
    private static final int MAX_ROW = 3;//最大行
    /**
     * Drawn and hit-tested by position: index 0 is the add entry, index 1 the main calendar, and
     * later entries are the caller's calendars.
     */
    private ArrayList<CalendarFactory.CalendarInfo> selections = new ArrayList<>();
    /**
     * The two fixed entries that resetSelections restores; its size, 2, is subtracted from every
     * index passed to the listener.
     */
    private ArrayList<CalendarFactory.CalendarInfo> baseSelections = new ArrayList<>();
    private RealmResults<CalendarEntry> calendars;
    private Scroller mScroller;
    private GestureDetector mGestureDetector;
    /**
     * Index into selections of the highlighted tile, where 0 is the add entry; initView starts it
     * at 1, the main calendar.
     */
    private int selectedNum = 0;
    private int calendar_column = 4;
    private Paint pageDotPaint;
    private int paddingSize;
    private int gapWidth;
    private int gapHeight;
    private Paint mLinePaint = new Paint();
    private Paint mCirclePaint = new Paint();
    private int drawableBound;
    private Paint bitmapPaint = new Paint();
    /**
     * Tile showing a cancel button after a long press, or -1 for none; while it is set,
     * doActiveAction consumes every tap.
     */
    private int activedIndex = -1;
    private TextPaint titlePaint = new TextPaint();
    private int textHeight;
    private Paint bodyPaint = new Paint();
    private Paint maskPaint = new Paint();
    Rect dest = new Rect();// 目标区域
    /**
     * Field initializers run after the super constructor, so getContext() is already set here;
     * this is half the drawn icon size and half the hit square.
     */
    private int cancelCircle = OtherTools.dip2px(getContext(), 10);//取消踪圆大小
    /**
     * Set by a tap on the add entry and cleared by a tap on another tile or by
     * resetHolderFocusInAdd; while set, further taps on add do nothing.
     */
    private boolean holderFocusInAdd = false;
    private boolean isEnable = true;


    public void setActivedIndex(int activedIndex) {
        this.activedIndex = activedIndex;
    }

    public int getActivedIndex() {
        return activedIndex;
    }


    public CalendarSelectView(Context context) {
        this(context, null);
    }

    public CalendarSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        mGestureDetector = new GestureDetector(getContext(), this);
    }

    private void initView() {
        Bitmap add = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_icon_add);
        baseSelections.add(new CalendarFactory.CalendarInfo(add, false, false, "新建"));
        Bitmap all = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_icon_main);
        baseSelections.add(new CalendarFactory.CalendarInfo(all, false, false, getResources().getString(R.string.main_calendar)));
        addSelections(baseSelections);
        selectedNum = 1;
        mScroller = new Scroller(getContext());
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(OtherTools.dip2px(getContext(), 1));
        mLinePaint.setAntiAlias(true);
        mCirclePaint.setColor(Color.WHITE);
        pageDotPaint = new Paint();

        titlePaint.setColor(getResources().getColor(R.color.White));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.calendar_title_text_size));
        titlePaint.setAntiAlias(true);

        bodyPaint.setColor(getResources().getColor(R.color.White));
        bodyPaint.setFakeBoldText(true);
        bodyPaint.setTextAlign(Paint.Align.CENTER);
        bodyPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.calendar_body_text_size));
        bodyPaint.setAntiAlias(true);

        maskPaint.setColor(getResources().getColor(R.color.White));
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL);
        maskPaint.setMaskFilter(blurMaskFilter);
    }

    public int getActualHeight() {
        // Two tile rows, top and bottom padding, and one gap between the rows.
        return 2 * drawableBound + paddingSize * 2 + gapHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is used. Example: w = 1080 gives padding 67, gap 50 and tiles (1080 -
        // 250) / 4 = 207, so the height is 414 + 134 + 50 = 598.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        paddingSize = (int) (w * 0.0625);
        gapWidth = (int) (w * 0.0468);
        gapHeight = gapWidth;
        // Five gaps share the width with four tiles: one before each column and one after the
        // last.
        drawableBound = (w - gapWidth * (calendar_column + 1)) / calendar_column;
        setMeasuredDimension(w, getActualHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Title band at the top of each tile; with drawableBound 207 it is 45.
        textHeight = (int) (drawableBound * 0.219);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);//关闭硬件加速才能正确绘制bitmap的阴影
        // The outer save is undone at the end so drawPage starts from the untranslated canvas.
        canvas.save();
        canvas.translate(gapWidth, paddingSize);
        canvas.drawColor(getResources().getColor(R.color.calendar_select_view_background));
        canvas.save();
        dest.set(0, 0, drawableBound, drawableBound);
        // Starts at 1 because the add entry at index 0 is drawn last.
        for (int i = 1; i < selections.size(); i++) {
            CalendarFactory.CalendarInfo calendarInfo = selections.get(i);
            if (selectedNum == i) {
                // A blurred white rectangle behind the bitmap marks the selection.
                canvas.drawRect(0, 0, drawableBound, drawableBound, maskPaint);
            }
            canvas.drawBitmap(calendarInfo.getCalendarBitmap(), null, dest, bitmapPaint);
            drawText(canvas, calendarInfo);
            if (activedIndex == i) {
                drawCancelButton(canvas);
            }

            // After slot 4 (i = 4, 12, ...) the row wraps back and down. After slot 8 (i = 8, 16,
            // ...) one extra gap puts the origin on the next page's first tile, since 4 * (tile +
            // gap) + gap is the width, apart from rounding.
            canvas.translate(drawableBound + gapWidth, 0);
            if (i != 0 && i % calendar_column == 0 && i / calendar_column % 2 == 1) {
                canvas.translate(-(drawableBound + gapWidth) * calendar_column, drawableBound + gapHeight);
            }
            if (i != 0 && i % calendar_column == 0 && i / calendar_column % 2 == 0) {
                canvas.translate(gapWidth, -(drawableBound + gapHeight));
            }
        }
        // The add entry goes where the loop left the canvas, one slot past the last item.
        Bitmap bitmap = selections.get(0).getCalendarBitmap();
        if (selectedNum == 0) {
            canvas.drawRect(0, 0, drawableBound, drawableBound, maskPaint);
        }
        canvas.drawBitmap(bitmap, null, dest, bitmapPaint);
        drawText(canvas, selections.get(0));

        canvas.restore();
        canvas.restore();
        drawPage(canvas);
    }

    /**
     * 绘制文字
     */
    private void drawText(Canvas canvas, CalendarFactory.CalendarInfo info) {
        // Self-created entries show the title from OtherTools.getAvailableText for the tile width
        // in the top band, and the title's first character, which needs a non-empty title, in the
        // body.
        if (info.isSelfCreated()) {
            String availableText = OtherTools.getAvailableText(drawableBound, info.getTitle(), titlePaint);
            canvas.drawText(availableText, drawableBound / 2, OtherTools.getFontBaseline(titlePaint.getFontMetrics(), 0, textHeight), titlePaint);
            canvas.drawText(info.getTitle().substring(0, 1), drawableBound / 2, OtherTools.getFontBaseline(bodyPaint.getFontMetrics(), textHeight, drawableBound), bodyPaint);
        } else {
            canvas.drawText(info.getTitle(), drawableBound / 2, OtherTools.getFontBaseline(titlePaint.getFontMetrics(), 0, textHeight), titlePaint);
        }
    }


    private void drawPage(Canvas canvas) {
        canvas.save();
        int selectionsSize = selections.size();
        int pageNum;
        // Entries plus nothing else fill the slots, eight per page: 9 entries give (8 / 8) + 1 = 2
        // pages.
        pageNum = ((selectionsSize - 1) / (calendar_column * 2)) + 1;

        if (pageNum == 1) {
            return;
        }
        // Dots are gapWidth apart and centred: with two pages they sit at width / 2 - gapWidth / 2
        // and width / 2 + gapWidth / 2.
        if (pageNum % 2 == 0) {
            canvas.translate(getWidth() / 2 - (pageNum / 2) * gapWidth + gapWidth / 2, getHeight() - paddingSize / 2);
        } else {
            canvas.translate(getWidth() / 2 - (pageNum / 2) * gapWidth, getHeight() - paddingSize / 2);
        }

        for (int i = 0; i < pageNum; i++) {
            // The canvas is already shifted by scrollX, so drawing at x = getScrollX() keeps the
            // dots still on screen; page scrollX / width is white.
            if (i == getScrollX() / getWidth()) {
                pageDotPaint.setColor(Color.WHITE);
            } else {
                pageDotPaint.setColor(Color.LTGRAY);
            }
            canvas.drawCircle(getScrollX(), 0, paddingSize / 8, pageDotPaint);
            canvas.translate(gapWidth, 0);
        }
        canvas.restore();
    }

    /**
     * 绘制取消按钮
     */
    private void drawCancelButton(Canvas canvas) {
        Bitmap cancelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_icon_cancel);
        // Centred on the tile's top-right corner; the canvas origin is the tile's top-left here.
        Rect dest = new Rect(drawableBound - cancelCircle, -cancelCircle, drawableBound + cancelCircle, cancelCircle);
        canvas.drawBitmap(cancelBitmap, null, dest, mCirclePaint);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Start point for the snap test in onTouchEvent; it updates only while the gesture
        // detector runs, that is, while enabled.
        downX = e.getX();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (!doActiveAction(e)) {
            int num = getPressItemNum(e);
            if (num == -1) {//无效区域
                // Tapping empty space while add holds focus moves the highlight to the final entry
                // without notifying the listener.
                if (holderFocusInAdd) {
                    selectedNum = selections.size() - 1;
                }
            } else if (num == 0) {//添加
                if (holderFocusInAdd) {
                    return true;
                }
                holderFocusInAdd = true;
                selectedNum = 0;
                if (mCalendarSelectorLisener != null) {
                    mCalendarSelectorLisener.createCalendar();

                }
            } else {
                holderFocusInAdd = false;
                selectedNum = num;
                if (mCalendarSelectorLisener != null) {
                    // Tapping item 2 reports 0; the main calendar reports -1.
                    mCalendarSelectorLisener.onSelectionChanged(getActualSelectedNum());

                }
            }
            invalidate();
        }

        return true;
    }

    public void resetHolderFocusInAdd() {
        holderFocusInAdd = false;
        invalidate();
    }

    public void setSelectedNumToLast() {
        selectedNum = selections.size() - 1;
        invalidate();
    }
    public void setSelectedNum(int selectedNum){
        // Stores only; unlike setSelectedNumToLast it does not redraw.
        this.selectedNum = selectedNum;
    }
    float downX;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // scrollBy goes through the overridden scrollTo, so drags stop at 0 and at
        // getTotalWidth().
        scrollBy((int) distanceX, 0);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int num = getPressItemNum(e);
        // Only indexes 2 and up, the caller's calendars, can enter the edit state.
        if (num != -1 && num != 0 && num != 1) {
            activedIndex = num;
            selectedNum = num;
            if (mCalendarSelectorLisener != null) {
                mCalendarSelectorLisener.changeCalendarName(activedIndex - baseSelections.size());
            }
            invalidate();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before the gesture detector, even while disabled. A drag right of more than a sixth
        // of the width snaps to the current page start (width 1080, scrollX 880: scroll by -880 to
        // 0). A drag left of more than a sixth snaps forward (scrollX 300: scroll by 780 to 1080).
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float move = (event.getX() - downX);
            if ((int) move > getWidth() / 6) {
                mScroller.startScroll(getScrollX(), 0, -(getScrollX()) % getWidth(), 0, 300);
            } else if ((int) move < -getWidth() / 6) {
                mScroller.startScroll(getScrollX(), 0, getWidth() - (getScrollX()) % getWidth(), 0, 300);

            } else {
                // onScroll moved scrollX by about -move during the drag, so scrolling by +move
                // returns it to where it was at ACTION_DOWN, unless that lies past either end.
                // The gesture detector still sees this ACTION_UP, so a tap that drifted counts.
                if (getScrollX() - (int) move >= 0 && getScrollX() - (int) move <= getTotalWidth()) {
                    mScroller.startScroll(getScrollX(), 0, (int) move, 0, 300);
                }
            }
            invalidate();
        }



        boolean handled = false;
        // While disabled the detector is skipped and false is returned, so taps, long presses and
        // drags are ignored.
        if (isEnable) {
            handled = mGestureDetector.onTouchEvent(event);
        }
        return handled;
    }


    /**
     * 添加项目
     */
    public void addSelection(CalendarFactory.CalendarInfo info) {
        // The new item takes the slot before the add entry, which moves one slot on.
        selections.add(info);
        invalidate();
    }

    /**
     * 批量添加项目
     */
    public void addSelections(ArrayList<CalendarFactory.CalendarInfo> infos) {
        selections.addAll(infos);
        invalidate();
    }

    /**
     * 增加从数据库中查出的日程表
     *
     * @param calendars
     */
    public void setCalendars(RealmResults<CalendarEntry> calendars) {
        this.calendars = calendars;
    }

    public void resetSelections() {
        // Leaves selectedNum and activedIndex unchanged.
        selections.clear();
        addSelections(baseSelections);
        invalidate();
    }

    /**
     * 获取点击事件所在的item
     */
    private int getPressItemNum(MotionEvent motionEvent) {
        // Content x minus the left gap, then slot = page * 8 + column + 4 * row. Example with
        // width 1080, tiles 207, gaps 50, padding 67: a tap at (400, 400) on page 0 gives column
        // 350 / 257 = 1 and row 333 / 257 = 1, so slot 5.
        int xPress = (int) Math.max(motionEvent.getX() + getScrollX() - gapWidth, 0);
        int yPress = (int) Math.max(motionEvent.getY() + getScrollY(), 0);

        int pressItemNum = (xPress / getWidth()) * (8)
                + (xPress % getWidth()) / (drawableBound + gapWidth)
                + calendar_column * ((yPress - paddingSize) / (drawableBound + gapHeight));

        // Inverse of onDraw: slot size - 1 is the add entry, slots beyond it or negative are
        // empty, and slot k is item k + 1.
        if (pressItemNum == selections.size() - 1) {
            return 0;
        } else if (pressItemNum > selections.size() - 2 || pressItemNum < 0) {
            return -1;
        } else {
            return pressItemNum + 1;//0为新建按钮
        }
    }


    /**
     * 处理激活状态下的动作，若处理则返回true
     */
    private boolean doActiveAction(MotionEvent event) {
        if (activedIndex == -1) {
            return false;
        }
        int cancelButtonY;//取消按钮Y值
        int cancelButtonX;//取消按钮X值

        // Top-right corner of the active tile in content coordinates. With the sizes above,
        // activedIndex 3 is slot 2, row 0, column 2, so x = 514 + 50 + 207 = 771 and y = 67.
        cancelButtonY = ((activedIndex - 1) % 8) / calendar_column * (drawableBound + gapHeight) + paddingSize;//框框top
        cancelButtonX = ((activedIndex - 1) / 8) * getWidth()//框框left
                + ((activedIndex - 1) % 8) % calendar_column * (drawableBound + gapWidth) + gapWidth + drawableBound;
        float touchX = event.getX() + getScrollX();//点击位置
        float touchY = event.getY();

        // The hit square is 4 * cancelCircle wide, twice the drawn icon.
        if (Math.abs(touchX - cancelButtonX) < cancelCircle * 2 && Math.abs(touchY - cancelButtonY) < cancelCircle * 2) {
            if (mCalendarSelectorLisener != null) {
                mCalendarSelectorLisener.deleteCalendar(activedIndex - baseSelections.size());
                // Moves back one index, and only when a listener got the delete.
                selectedNum -= 1;
            }
            activedIndex = -1;

            invalidate();
        } else if (getPressItemNum(event) != activedIndex) {
            activedIndex = -1;
            invalidate();

        }
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {

        // Clamps every scroll, including drags and Scroller steps, to the range 0 to
        // getTotalWidth().
        int totalWidth = getTotalWidth();
        if (x > totalWidth) {
            super.scrollTo(totalWidth, y);
        } else if (x < 0) {
            super.scrollTo(0, y);
        } else {
            super.scrollTo(x, y);
        }
    }

    private int getTotalWidth() {
        int totalWidth;
        // One width per page after the first: 8 entries give 0, 9 to 16 give one width, and 17
        // give two.
        if (selections.size() % (2 * calendar_column) == 0) {
            totalWidth = (selections.size() / (2 * calendar_column) - 1) * getWidth();
        } else {
            totalWidth = (selections.size() / (2 * calendar_column) * getWidth());
        }
        return totalWidth;
    }

    @Override
    public void computeScroll() {
        // Steps the Scroller started by onTouchEvent or scrollToCurrentItem, redrawing until it
        // ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }

        super.computeScroll();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        isEnable = enabled;
    }

    /**
     * 选择回调
     */
    private CalendarSelectorLisener mCalendarSelectorLisener;

    public void setCalendarSelectorLisener(CalendarSelectorLisener calendarSelectorLisener) {
        this.mCalendarSelectorLisener = calendarSelectorLisener;
    }

    public int getActualSelectedNum() {
        // The main calendar gives -1 and the add entry -2.
        return selectedNum - baseSelections.size();
    }

    /**
     * 回到当前item
     */
    public void scrollToCurrentItem() {
        // Page of the selected item's slot. For example, selectedNum 9 is in slot 8, which is page
        // 1. The add entry (0) sits in the last slot.
        int finalX = (((selectedNum == 0 ? selections.size() : selectedNum) - 1) / (2 * calendar_column)) * getWidth();
        mScroller.startScroll(getScrollX(), 0, finalX - getScrollX(), 0);
        invalidate();
    }

    /**
     * 日历选择调
     */
    public interface CalendarSelectorLisener {
        /**
         * 序号变化时调用
         *
         * @param index
         */
        void onSelectionChanged(int index);

        /**
         * 增加日程
         */
        void createCalendar();

        /**
         * 更改日程
         */
        void changeCalendarName(int calendarIndex);

        /**
         * 删除日程
         */
        void deleteCalendar(int calendarIndex);
    }

}
