/*
 * Shows one month as a vertical stack of week rows and loads each day's events in the background.
 * newInstance sets the row count, builds one SingleCellRowView per row, then starts the first
 * load. Each load runs on the month fragment's thread pool and builds a rows-by-7 array of
 * time-sorted event lists. It sends that array to mHandler, which stores it in mMonthDate and
 * hands each row its slice. Clicking a row calls OpenMidPager, which slides the rows apart and
 * records the row in openNumber; CloseMidPager slides them back.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.Presenter.LocalCalendarPresenter;
import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.component.calendar.Interface.IUpdatable;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.AnimaitonFactory;
import com.fenrenix.yoko.tools.CalendarTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 会有五到六个周区块存在。每个周区块对应大概一周的内容（大部分情况是7天，但也有不符合的）
 * 负责处理数据导入，并通过 SingleMonthViewListener 通知更新。
 * 一个 SingleMonthView 对应了一个月的信息。其中包括 “周区块” 的信息展示，点击事件的处理。
 */
public class SingleMonthView extends FrameLayout implements IUpdatable {

    /**
     * Implemented by the object that CalendarActivity's getCalendarMonthFragment returns, which
     * initView takes as the listener. This view calls DisablePaging when a row opens or closes,
     * openPage and closePage from the animation callbacks, setCurrentInnerPage when a day gains
     * focus, and notifyUpdate after new data is applied.
     */
    public static interface SingleMonthViewListener {
        public SingleMonthView getnextView();

        public SingleMonthView getPreView();

        public void setCurrentInnerPage(int page, boolean isShowAnim);

        public void DisablePaging(boolean Disable);

        public boolean isWeekMode();

        public void notifyUpdate();

        public void openPage();

        public void closePage();
    }

    public static final String DEBUG_TAG = "SingleMonthView";

    /**
     * 最少显示五竖行
     */
    private static final int MINWEEKROW = 5;

    /**
     *	没有被打开的竖列时 openNumber 的值。
     */
    public static final int MONTHCLOSE = -1;

    /**
     * Duration in milliseconds shared by every row animation in OpenMidPager and CloseMidPager.
     */
    private static final long MID_PAGER_ANIMATOR_DURATION = 300;

    /**
     * newInstance overwrites this before initView runs, so it sets the number of rows built, the
     * first size of the loaded array and how far mHandler loops.
     */
    private int WEEKROWOFVIEW = 6;

    /**
     * Stays null until the first load result reaches mHandler, and OpenMidPager refuses to open
     * while it is null. It is indexed [week row][day of week].
     */
    private ArrayList<Event>[][] mMonthDate;

    private LinearLayout mMonthGrid;

    private int Year;
    private int Month;

    /**
     * Index of the focused item inside the open row, saved on click so that setWeekMode(false) can
     * restore the focus.
     */
    private int FocusDay;


    /**
     * 上一个月 和 下一个月 的接口声明
     */
    private SingleMonthViewListener mSingleMonthViewListener;


    private AnimatorSet mMidPagerAnimator;

    /**
     * keeping a mFuture reference for
     * canceling the previous load task
     */

    private Future mFuture;
    /**
     * Counts the loads asked for; mHandler applies only the result of the latest one.
     */
    private int mLoadNumber = 0;

    /**
     * Child index of the opened row in mMonthGrid, or MONTHCLOSE when no row is open.
     */
    private int openNumber = MONTHCLOSE;
    /**
     * 默认SingleCellRowView的高度,用来决定5豎行时,每个SingleCellRowView的高度
     */
    private int CellRowHeight = 0;


    public int getMonth() {
        return Month;
    }


    public int getYear() {
        return Year;
    }

    /**
     * 可以随时获得被打开的日期类.
     */

    public Date getOpenDay() {
        if (openNumber == MONTHCLOSE) {
            return null;
        }
        // Asks the open row for its focused item, then CalendarTools turns year, month, row and
        // item into a Date.
        SingleCellRowView singleCellRowView = (SingleCellRowView) mMonthGrid.getChildAt(openNumber);
        int day = singleCellRowView.getFocusItem();

        return CalendarTools.getDayOfMonthInDate(Year, Month, getOpenNumber(), day);


    }


    @Override
    public void addEvent(Event event) {
        // All four IUpdatable callbacks ignore the event passed in and rebuild the whole month
        // from presenter queries.
        LoadItemEvent();
    }

    @Override
    public void deleteEvent(Event event) {
        LoadItemEvent();
    }

    @Override
    public void updateEvent(Event event) {
        LoadItemEvent();
    }

    @Override
    public void refreshEvent() {
        LoadItemEvent();
    }



    /**
     * 需要三个构造函数,保证 任何地方都能使用.
     */
    public SingleMonthView(Context context) {
        this(context, null);
    }

    public SingleMonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SingleMonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public int getWeekRow() {
        return WEEKROWOFVIEW;
    }

    /**
     * 抽象新函数,完成从数据库加载事件
     */
    private void LoadItemEvent() {
        // Cancels the previous load before submitting a new one. A task that still sends or has
        // already posted its message has its result dropped by mHandler.
        final int load = ++mLoadNumber;
        if (mFuture != null) mFuture.cancel(true);
        // The pool belongs to the month fragment and is reached by casting the Context, so this
        // view only works inside a CalendarActivity.
        mFuture = ((CalendarActivity) getContext()).getCalendarMonthFragment().getmThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                EventComparator eventComparator = new EventComparator();
                /**
                 *  people shall view mMonthDate[i][j] like this :
                 *     [j]
                 * [i]  |日|一|二|三|四|五|六|
                 *      |  ..................
                 *      |  ..................
                 *      |  ..................
                 *      |  ..................
                 *      |  ..................
                 */
                ArrayList[][] mMonthDate = new ArrayList[WEEKROWOFVIEW][];
				/**
				 * [i][j]
				 * i represents the week of the month
				 * j represents the (day) of the week
				 */
                // if we get data on Default Calendar, need also get local data
                boolean isDefaultCalendar = (CalendarActivity.getCurrentCalendar() == (CalendarPresenter.getInstance().getDefaultId()));
                // For the default calendar the presenter is queried with id 0 and each day also
                // gets its local events. Any other calendar is queried by its own id only.
                long CalendarId = isDefaultCalendar ? 0 : CalendarActivity.getCurrentCalendar();
                for (int i = 0; i < WEEKROWOFVIEW; i++) {
                    mMonthDate[i] = new ArrayList[7];
                    ArrayList<Event>[] LocalEventDatas = null;
                    // Local events are fetched once per week row as a 7-slot array, and slot j is
                    // then appended to day j's list.
                    if (isDefaultCalendar)
                        LocalEventDatas = LocalCalendarPresenter.getInstance().getLocalWeekEvent(Year, Month, i);
                    for (int j = 0; j < 7; j++) {
                        ArrayList<Event> preSortList = CalendarPresenter.getInstance().
                                getDayEvent(Year, Month, i, j, CalendarId);
                        if (isDefaultCalendar) preSortList.addAll(LocalEventDatas[j]);
                        // Local and presenter events end up in one list ordered by
                        // EventComparator.
                        Collections.sort(preSortList, eventComparator);
                        mMonthDate[i][j] = preSortList;
                    }
                }

                Message message = Message.obtain();
                message.obj = mMonthDate;
                // The load number travels with the result so that mHandler can drop results from
                // superseded loads.
                message.arg1 = load;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 创建 SingleMonthView 的关键方法。
     *
     * @return 返回一个 SingleMonthView 对象
     */
    public static SingleMonthView newInstance(int Year, int Month, ViewGroup container) {
        SingleMonthView singleMonthView = new SingleMonthView(container.getContext());
        // Every month gets at least MINWEEKROW rows. If getWeekOfMonth gives 4, the view still has
        // 5 rows. This must be set before initView, which uses it.
        singleMonthView.WEEKROWOFVIEW = Math.max(CalendarTools.getWeekOfMonth(Year, Month), MINWEEKROW);
        singleMonthView.Year = Year;
        singleMonthView.Month = Month;
        // initView must run before initData because mHandler writes into the rows of mMonthGrid.
        singleMonthView.initView();
        singleMonthView.initData();
        return singleMonthView;
    }

    /**
     * 视图的初始化
     */
    private void initView() {
        this.mSingleMonthViewListener = ((CalendarActivity) getContext()).getCalendarMonthFragment();

        /**
         *  initial the view only when needed
         */
        if (mMonthGrid == null) {
            mMonthGrid = new LinearLayout(getContext());
            mMonthGrid.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mMonthGrid.setLayoutParams(params);

            for (int k = 0; k < WEEKROWOFVIEW; k++) {
                // Each row is given its index k, which it returns through getLine, so a click can
                // tell which row was hit.
                SingleCellRowView singleCellRowView = SingleCellRowView.newInstance(Year, Month, k, getContext(), this);
                singleCellRowView.setOnClickListener(new CellRowClickListener());
                mMonthGrid.addView(singleCellRowView);
            }
            addView(mMonthGrid);
        }

    }

    /**
     * 载入数据
     */
    public void initData() {
        LoadItemEvent();
    }

    /**
     * 关闭动画
     */
    public void CloseMidPager() {

        // Cancels a running open or close animation before this set moves the same rows.
        if (mMidPagerAnimator != null)
            mMidPagerAnimator.cancel();


        mSingleMonthViewListener.DisablePaging(false);

        mMidPagerAnimator = new AnimatorSet();
        // n keeps the open row index, because openNumber is reset to MONTHCLOSE before the
        // animation starts.
        final int n = openNumber;
        List<Animator> list = new ArrayList<Animator>();


        // Both loops animate every row back to translation 0, which returns the grid to its normal
        // layout.
        for (int k = 0; k < n + 1; k++) {
            View v = mMonthGrid.getChildAt(k);
            list.add(AnimaitonFactory.getEasyMoveYAnimatorMaterial(v, MID_PAGER_ANIMATOR_DURATION,
                    v.getTranslationY(), 0));
        }

        for (int k = n + 1; k < mMonthGrid.getChildCount(); k++) {
            View v = mMonthGrid.getChildAt(k);
            list.add(AnimaitonFactory.getEasyMoveYAnimatorMaterial(v, MID_PAGER_ANIMATOR_DURATION,
                    v.getTranslationY(), 0));
        }


        // When no row was open, n is -1, getChildAt returns null and only the translations are
        // reset.
        if ((mMonthGrid.getChildAt(n)) != null) {
            list.add(((SingleCellRowView) mMonthGrid.getChildAt(n)).shortenHeightAnimator(false));
        }

        mMidPagerAnimator.playTogether(list);
        mMidPagerAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // closePage runs only on end and not on cancel. If OpenMidPager interrupts a
                // close, the listener never gets closePage.
                if (mSingleMonthViewListener != null) mSingleMonthViewListener.closePage();
                mMidPagerAnimator = null;

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });


        if (mMonthGrid.getChildAt(openNumber) != null)
            ((SingleCellRowView) mMonthGrid.getChildAt(openNumber)).updateFocusOn(false);
        // Reset before start, so a click during the animation already sees the month as closed.
        openNumber = MONTHCLOSE;
        mMidPagerAnimator.start();

        if (mSingleMonthViewListener.isWeekMode()) {
            //如果在周模式下,需要上移

        }

    }

    /**
     * 打开动画
     *
     * @param number 打开的周数
     * @return 是否打开成功
     */
    public boolean OpenMidPager(int number) {

        // Returns false before the first load has finished, and the click handler then skips
        // setting the focus.
        if (mMonthDate == null) {
            return false;
        }
        if (mMidPagerAnimator != null)
            mMidPagerAnimator.cancel();

        // Paging stays disabled while a row is open, and CloseMidPager enables it again.
        mSingleMonthViewListener.DisablePaging(true);

        this.openNumber = number;
        mMidPagerAnimator = new AnimatorSet();
        List<Animator> list = new ArrayList<Animator>();


        // Rows up to the opened one slide up so it reaches the top. With number 2 and CellRowHeight
        // 100, rows 0..2 end at -200.
        for (int k = 0; k < number + 1; k++) {
            View v = mMonthGrid.getChildAt(k);
            list.add(AnimaitonFactory.getEasyMoveYAnimatorMaterial(v, MID_PAGER_ANIMATOR_DURATION,
                    v.getTranslationY(), -number * CellRowHeight));
        }

        // Rows below are pushed down by the remaining rows. With 6 rows and number 2 they end at
        // +400.
        for (int k = number + 1; k < mMonthGrid.getChildCount(); k++) {
            View v = mMonthGrid.getChildAt(k);
            list.add(AnimaitonFactory.getEasyMoveYAnimatorMaterial(v, MID_PAGER_ANIMATOR_DURATION,
                    v.getTranslationY(), (WEEKROWOFVIEW - number) * CellRowHeight));
        }

        // number must be a valid row index; otherwise getChildAt gives null and this call throws.
        list.add(((SingleCellRowView) mMonthGrid.getChildAt(number)).shortenHeightAnimator(true));

        mMidPagerAnimator.playTogether(list);
        mMidPagerAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Opening tells the listener when the animation starts, whereas closing tells it
                // when the animation ends.
                if (mSingleMonthViewListener != null) mSingleMonthViewListener.openPage();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMidPagerAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        mMidPagerAnimator.start();


        return true;

    }

    public int getOpenNumber() {
        return openNumber;
    }

    private class EventComparator implements Comparator<Event> {
        @Override
        public int compare(Event lhs, Event rhs) {
            // The earlier begin time comes first, and the end time only breaks ties. A 9:00–10:00
            // event sorts before a 9:00–11:00 one, and both sort before a 9:30 one.
            if (lhs.getTimeBegin().getTime() < rhs.getTimeBegin().getTime())
                return -1;
            else if (lhs.getTimeBegin().getTime() > rhs.getTimeBegin().getTime())
                return 1;
            else if (lhs.getTimeEnd().getTime() < rhs.getTimeEnd().getTime())
                return -1;
            else if (lhs.getTimeEnd().getTime() > rhs.getTimeEnd().getTime())
                return 1;
            else return 0;
        }
    }


    /**
     * 主要是启动周模式　或　结束周模式用的
     */
    public void setWeekMode(boolean isWeekMode) {
        // Entering week mode removes the open row's focus highlight, and leaving it puts the focus
        // back on the saved FocusDay.
        if (isWeekMode) {
            if (openNumber != MONTHCLOSE)
                this.getWeekRowItem(openNumber).updateFocusOn(false);
        } else if (openNumber != MONTHCLOSE) {
            this.getWeekRowItem(openNumber).setFocusOn(FocusDay);
        }
    }

    public ArrayList<Event>[][] getMonthDate() {
        return mMonthDate;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed && mMonthGrid != null) {
            // Splits the grid height evenly and adds 1. A 600-pixel grid with 6 rows gives 101 per
            // row, and OpenMidPager uses this value for its offsets. It is only recomputed when
            // the layout has changed.
            CellRowHeight = mMonthGrid.getHeight() / mMonthGrid.getChildCount() + 1;
            for (int k = 0; k < mMonthGrid.getChildCount(); k++) {
                // Each row gets a fixed height in place of its earlier layout params.
                mMonthGrid.getChildAt(k).setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, CellRowHeight));
            }

        }
    }


    public SingleCellRowView getWeekRowItem(int position) {
        // Returns null for an index outside 0 to WEEKROWOFVIEW-1 rather than asking the grid.
        if (position < WEEKROWOFVIEW && position >= 0)
            return (SingleCellRowView) mMonthGrid.getChildAt(position);
        else return null;
    }

    /**
     * 向 SingleCellRowView 添加一个点击事件。点击效果为打开
     */
    class CellRowClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v instanceof SingleCellRowView) {

                SingleCellRowView singleCellRowView = (SingleCellRowView) v;
                int indexofcellrow = singleCellRowView.getLine();
                // When nothing is open, the click opens the row. The focus is set and the inner
                // page is chosen only when not in week mode.
                if (openNumber == MONTHCLOSE) {
                    if (OpenMidPager(indexofcellrow)) {
                        if (mSingleMonthViewListener != null && !mSingleMonthViewListener.isWeekMode()) {
                            singleCellRowView.updateFocusOn(true);
                            FocusDay = singleCellRowView.getFocusItem();
                            if (mSingleMonthViewListener != null)
                                mSingleMonthViewListener.setCurrentInnerPage(singleCellRowView.getFocusItem(), false);
                        }
                    }
                } else if (openNumber == (singleCellRowView.getLine()) && !singleCellRowView.isFocusPressed() &&
                        mSingleMonthViewListener != null && !mSingleMonthViewListener.isWeekMode()) {
                    singleCellRowView.updateFocusOn(true);
                    FocusDay = singleCellRowView.getFocusItem();
                    if (mSingleMonthViewListener != null)
                        mSingleMonthViewListener.setCurrentInnerPage(singleCellRowView.getFocusItem(), false);
                } else {
                    // Any other click, including one on a different row, closes the open row.
                    CloseMidPager();
                }
            }
        }
    }

    /**
     * 在页面结束时，需要摧毁其容器。
     */
    public void destroyView () {
        // shutdownNow interrupts running tasks of mThreadPool and discards queued ones.
        mThreadPool.shutdownNow();
        // The loads run on the month fragment's pool: the pending one is cancelled, and a result
        // it still sends is dropped.
        if (mFuture != null) mFuture.cancel(true);
        mLoadNumber++;
    }

    /**
     * 线程池 {@link ExecutorService}
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(5);

    /**
     * 用来更新月视图事件数据的 Handler。
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Drops any result whose load number is no longer the latest, including every result
            // after destroyView bumps the counter.
            if (msg.arg1 != mLoadNumber) return;
            mMonthDate = (ArrayList<Event>[][]) msg.obj;
            /* 当mMonthDate　更新之后，所有的SingleCellRowView　都应该更新。 */

            for (int i = 0; i < WEEKROWOFVIEW; i++) {
                ((SingleCellRowView) (mMonthGrid.getChildAt(i))).setWeekEventData(mMonthDate[i]);
            }

            // The listener is told after every row has its new data.
            if (mSingleMonthViewListener != null) mSingleMonthViewListener.notifyUpdate();
            super.handleMessage(msg);
        }
    };
}
