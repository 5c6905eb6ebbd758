/*
 * Hosts a fixed black title bar and a vertical column of NewEventBaseView items, and handles
 * scrolling and item animation. onMeasure adds up the item heights. onLayout stacks the visible
 * items under the title bar and keeps the bar pinned to the current scroll offset. Drag gestures
 * scroll the column, clamped to its content, while no item is open. openItem scrolls the chosen
 * item to the top with the Scroller and lifts the clamp until closeItem. showItem and hideItem
 * queue short height animations that share proceedingValue and currentItem, so they must run one
 * at a time.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.OtherTools;

import java.util.LinkedList;
import java.util.List;

public class NewEventLinearLayout extends ViewGroup {
    /**
     * Length in milliseconds of each show or hide item animation.
     */
    private static final int DURATION = 50;
    /**
     * Length in milliseconds of the Scroller animation started by openItem.
     */
    private static final int SCROLL_DURATION = 200;
    private static final int OPEN_NULL = -1;
    private static final int CURRENT_NULL = -1;

    private Scroller mScroller;


    private final int mTitleHeight = OtherTools.dip2px(getContext(), 50);
    private final int mTitlePadding = OtherTools.dip2px(getContext(), 10);

    private FrameLayout mTitleLine;
    private TextView mCalendarTitle;
    private ImageView mOkButton;
    private ImageView mCancelButton;

    /**
     * Index of the item opened by openItem, or OPEN_NULL. While it is set, scroll clamping and
     * touch interception are both switched off.
     */
    private int openIndex = OPEN_NULL;
    private String mCalendarName = "新建事件";

    /**
     * Only the head of this queue is running. Each animator removes itself when it ends or is
     * cancelled, then starts the new head.
     */
    private List<Animator> animatorsQueue = new LinkedList<>();   //A Animator list, for protecting that only one animator runs at a time.
    /**
     * Runs from 0 to 100. onLayout uses it to scale the laid-out height of the item whose index
     * equals currentItem.
     */
    private float proceedingValue = 0;  //A number repetedly used by animator to calculate the value.
    private int currentItem = CURRENT_NULL; //Indicating which item is executing animation now.
    /**
     * Sum of the negated vertical finger movement since ACTION_DOWN, truncated to whole pixels.
     */
    private float interceptDownPosTotal = 0; //The number of pixel calculated across intercept actions.
    private float downPos = 0;

    public NewEventLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public NewEventLinearLayout(Context context) {
        this(context, null);
    }

    public NewEventLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Exposed through getFocusHolder().
     */
    private View mFocusHolder;

    private void initView() {
        // Only created and exposed through getFocusHolder; it is not added as a child here.
        mFocusHolder = new View(getContext());
        setBackgroundColor(Color.WHITE);
        mScroller = new Scroller(getContext());


        mTitleLine = new FrameLayout(getContext());
        // The layout params and the later measure call both fix the title bar at the 50dp
        // mTitleHeight.
        mTitleLine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mTitleHeight));
        mOkButton = new ImageView(getContext());
        mOkButton.setAdjustViewBounds(true);
        mOkButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_yoko_new_event_submit));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        mOkButton.setLayoutParams(lp);
        mOkButton.setPadding(mTitlePadding, mTitlePadding, mTitlePadding, mTitlePadding);
        mCancelButton = new ImageView(getContext());
        mCancelButton.setAdjustViewBounds(true);
        mCancelButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_yoko_new_event_back));
        mCancelButton.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mCancelButton.setPadding(mTitlePadding, mTitlePadding, mTitlePadding, mTitlePadding);
        mCalendarTitle = new TextView(getContext());
        mCalendarTitle.setText(mCalendarName);
        mCalendarTitle.setTextColor(Color.WHITE);
        // The size is first converted to pixels, so it is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        mCalendarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtherTools.sp2px(getContext(), 7));
        FrameLayout.LayoutParams tvlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvlp.gravity = Gravity.CENTER;
        mCalendarTitle.setLayoutParams(tvlp);
        mTitleLine.addView(mCalendarTitle);
        mTitleLine.addView(mOkButton);
        mTitleLine.addView(mCancelButton);
        mTitleLine.setBackgroundColor(Color.BLACK);
        addView(mTitleLine);
    }

    public void setCalendarName(String mCalendarName) {
        this.mCalendarName = mCalendarName;
        mCalendarTitle.setText(mCalendarName);
    }

    /**
     * openIndex is set before the scroll starts. computeScroll goes through scrollTo, and the
     * target must not be clamped.
     */
    public void openItem(int index) {
        openIndex = index;
        int startHeight = 0;
        // Adds up the current heights of the items before the matching one. Hidden items are laid
        // out at zero height, so they add nothing. If no item matches, all the item heights are
        // added.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NewEventBaseView) {
                if (((NewEventBaseView) child).getIndex() == index) {
                    break;
                }
                startHeight += child.getHeight();
            }
        }
        // The item's top sits at mTitleHeight + startHeight in content coordinates. Scrolling by
        // that amount brings the item's top to the top edge of this view.
        smoothScrollTo(0, mTitleHeight + startHeight);
        requestLayout();
    }

    private void smoothScrollTo(int x, int y) {
        mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), SCROLL_DURATION);
        invalidate();
    }

    public void closeItem() {
        // openIndex is reset first so the next scrollTo is clamped. For example, -mTitleHeight is
        // below 0, so the scroll ends at 0.
        openIndex = OPEN_NULL;
        scrollTo(0, -mTitleHeight);
        requestLayout();
    }

    public void showItem(final NewEventBaseView item) {
        final ValueAnimator showItemAnimator = ValueAnimator.ofFloat(0, 100);
        showItemAnimator.setDuration(DURATION);
        showItemAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                proceedingValue = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        showItemAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The item is made visible at the start, so the first layout pass gives it a
                // height near zero that then grows.
                currentItem = item.getIndex();
                item.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatorsQueue.remove(showItemAnimator);
                if (!animatorsQueue.isEmpty()) {
                    animatorsQueue.get(0).start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animatorsQueue.remove(showItemAnimator);
                if (!animatorsQueue.isEmpty()) {
                    animatorsQueue.get(0).start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }


        });
        // When another animation is queued, this one only waits at the tail. It is started from
        // the end or cancel callback of the animator ahead of it.
        if (!animatorsQueue.isEmpty()) {
            animatorsQueue.add(showItemAnimator);
        } else {
            animatorsQueue.add(showItemAnimator);
            showItemAnimator.start();
        }
    }

    public void hideItem(final NewEventBaseView item) {
        final ValueAnimator hideItemAnimator = ValueAnimator.ofFloat(100, 0);
        hideItemAnimator.setDuration(DURATION);
        hideItemAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                proceedingValue = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        hideItemAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                currentItem = item.getIndex();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The item is hidden only once it has shrunk. Until then, onLayout keeps shrinking
                // it through proceedingValue.
                item.setVisibility(View.GONE);
                animatorsQueue.remove(hideItemAnimator);
                if (!animatorsQueue.isEmpty()) {
                    animatorsQueue.get(0).start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                item.setVisibility(View.GONE);
                animatorsQueue.remove(hideItemAnimator);
                if (!animatorsQueue.isEmpty()) {
                    animatorsQueue.get(0).start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });

        if (!animatorsQueue.isEmpty()) {
            animatorsQueue.add(hideItemAnimator);
        } else {
            animatorsQueue.add(hideItemAnimator);
            hideItemAnimator.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewHeight = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every NewEventBaseView child is measured and counted, whatever its visibility. The
            // title bar height is not in this sum; the fixed 100 pixels are added on top.
            if (child instanceof NewEventBaseView) {
                child.measure(widthSpec, heightSpec);
                viewHeight += child.getMeasuredHeight();
            }
        }
        mTitleLine.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mTitleHeight, MeasureSpec.EXACTLY));
        // This measured height is the content height. scrollBy and scrollTo compare it with
        // getHeight to find how far the column can scroll.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), viewHeight + 100);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Items start just under the title bar.
        int startHeight = mTitleLine.getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NewEventBaseView && child.getVisibility() == VISIBLE) {
                if (((NewEventBaseView) child).getIndex() == currentItem) {
                    // Example: an item measured at 200 px with proceedingValue at 25 gets a 50 px
                    // tall layout.
                    child.layout(0, startHeight, getMeasuredWidth(), (int) (startHeight + child.getMeasuredHeight() * (proceedingValue / 100)));
                } else {
                    child.layout(0, startHeight, getMeasuredWidth(), startHeight + child.getMeasuredHeight());
                }
                // getHeight is the height just laid out, not the measured one, so the items below
                // follow the animating item as it grows or shrinks.
                startHeight += child.getHeight();
            } else {
                // This branch also catches mTitleLine. The loop collapses it, which is why it is
                // laid out again after the loop.
                child.layout(0, 0, 0, 0);
            }
        }
        // The bar is placed at the scroll offset, so it stays at the top of the visible area while
        // the content scrolls under it.
        mTitleLine.layout(0, getScrollY(), mTitleLine.getMeasuredWidth(), getScrollY() + mTitleLine.getMeasuredHeight());
    }

    private static final float MAX_SCROLL_NUM = 50;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (openIndex == OPEN_NULL) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downPos = ev.getY();
                    interceptDownPosTotal = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    interceptDownPosTotal = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The check comes before the new delta is added, so interception starts on the
                    // move after the total passes 50. Example: two moves of 30 px reach 60, and
                    // the third move is intercepted. Until then, children receive taps and small
                    // drags.
                    if (Math.abs(interceptDownPosTotal) > MAX_SCROLL_NUM) {
                        intercept = true;
                        break;
                    }
                    float dy = ev.getY() - downPos;
                    interceptDownPosTotal -= (int) dy;
                    downPos = ev.getY();
                    break;
            }
        }
        return intercept;
    }

    public View getFocusHolder() {
        return mFocusHolder;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPos = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The content moves with the finger: dragging down by 20 px scrolls by -20.
                // requestLayout follows because onLayout pins the title bar to the new scroll
                // offset.
                scrollBy(0, -(int) (event.getY() - downPos));
                downPos = event.getY();
                requestLayout();
                break;
        }
        // It returns true, so the whole gesture stream keeps arriving here after ACTION_DOWN.
        return true;
    }

    @Override
    public void scrollBy(int x, int y) {
        if (openIndex == OPEN_NULL) {
            // The clamp range is 0 to measuredHeight - height. For example, with a measured height
            // of 1500 and a height of 1000, the scroll stays between 0 and 500. Math.max keeps the
            // upper bound at 0 when the content is shorter than the view.
            if (getScrollY() + y < 0) {
                super.scrollTo(getScrollX(), 0);
            } else if (getScrollY() + y > getMeasuredHeight() - getHeight()) {
                super.scrollTo(getScrollX(), Math.max(getMeasuredHeight() - getHeight(), 0));
            } else {
                super.scrollBy(x, y);
            }
        } else {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (openIndex == OPEN_NULL) {
            if (y < 0) {
                super.scrollTo(getScrollX(), 0);
            } else if (y > getMeasuredHeight() - getHeight()) {
                super.scrollTo(getScrollX(), Math.max(getMeasuredHeight() - getHeight(), 0));
            } else {
                super.scrollTo(x, y);
            }
        } else {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame, this moves to the Scroller's current position through the overridden
        // scrollTo. requestLayout re-pins the title bar.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            requestLayout();
        }
        super.computeScroll();
    }

    /**
     * The bar is exposed so callers can reach it; NewEventBaseView.setTitleLine accepts a view it
     * shifts upward as its tool opens.
     */
    public FrameLayout getTitleLine() {
        return mTitleLine;
    }

    /**
     * The listener is attached to the left-hand back image in the title bar.
     */
    public void setBackEvent(OnClickListener onClickListener) {
        mCancelButton.setOnClickListener(onClickListener);
    }

    /**
     * The listener is attached to the right-aligned submit image in the title bar.
     */
    public void setOKEvent(OnClickListener onClickListener) {
        mOkButton.setOnClickListener(onClickListener);
    }


}
