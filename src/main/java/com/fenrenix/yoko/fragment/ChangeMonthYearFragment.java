/*
 * Hosts a year/month picker under the month calendar and animates the calendar frame to uncover
 * it. openSelector builds an animator that moves the bound frame down by the picker's height. When
 * that animation starts, the picker becomes visible and takes the month the calendar fragment
 * currently shows. A pick stores the choice and calls closeSelector, which slides the frame back
 * to 0. When the close ends, the month fragment displays the chosen year and month and the
 * activity's open mode returns to closed. The shown flag changes as soon as either method builds
 * its animator, not when the animation finishes.
 */
package com.fenrenix.yoko.fragment;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenrenix.yoko.activity.CalendarActivity;
import com.fenrenix.yoko.component.calendar.view.ChangYearMonthView;
import com.fenrenix.yoko.tools.AnimaitonFactory;

/**
 * Slides the month calendar frame down to uncover a year/month picker, and back up again.
 * bindCalendarMonthFragment must run before openSelector or closeSelector, because both read the
 * bound fragment and frame.
 */
public class ChangeMonthYearFragment extends Fragment {
    private static final String DEBUG_TAG = "ChangeMonthYearFragment";
    private ChangYearMonthView changYearMonthView;
    /**
     * bind the calenarMonthFragment To Change *
     */
    private CalendarMonthFragment mCalendarMonthFragment;
    private FrameLayout mCalendarMonthFrameLayout;

    /**
     * state fragment open or not *
     */
    public boolean shown;

    /**
     * Holds the year and month in the picker: seeded from the calendar's current view when opening
     * starts, overwritten by a pick, and applied to the month fragment when closing ends. A close
     * without a pick therefore re-displays the month that was showing when the picker opened.
     */
    public int fragmentYear;
    private int fragmentMonth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        changYearMonthView = new ChangYearMonthView(getActivity());
        // A pick records the choice first, so the close animation's end handler displays the new
        // values.
        changYearMonthView.setChangeYearMonthViewListener(new ChangYearMonthView.ChangeYearMonthViewListener() {
            @Override
            public void onYearMonthChangeListener(int year, int month) {
                fragmentYear = year;
                fragmentMonth = month;
                closeSelector();
            }
        });

        return changYearMonthView;
    }

    /**
     * Returns null when the picker is already open. Unlike closeSelector, this method does not
     * start the animator, so the caller must start it or the picker never appears.
     */
    public Animator openSelector() {
        Animator mAnimator = null;
        if (!isShown()) {
            Log.d(DEBUG_TAG, "mCalendarMonthFrameLayout:" + (mCalendarMonthFrameLayout == null));
            mAnimator = AnimaitonFactory.getEasyMoveYAnimatorMaterial(mCalendarMonthFrameLayout, 100, mCalendarMonthFrameLayout.getTranslationY(), changYearMonthView.getHeight());
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    changYearMonthView.setVisibility(View.VISIBLE);
                    // Read when the animation starts rather than when the animator is built, so
                    // the picker matches the month the calendar shows when the slide actually
                    // begins.
                    fragmentYear = mCalendarMonthFragment.getCurView().getYear();
                    fragmentMonth = mCalendarMonthFragment.getCurView().getMonth();
                    changYearMonthView.setYearMonth(fragmentYear, fragmentMonth);
                    ((CalendarActivity) getActivity()).setCalendarOpenMode(CalendarActivity.OPEN_STATUS.MONTH_SELECTION);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Set before the animation runs, so a second call in the meantime returns null instead
            // of building another animator.
            shown = true;
        }
        return mAnimator;
    }

    public Animator closeSelector() {
        Animator mAnimator = null;
        if (isShown()) {
            // Starts from the frame's current translation rather than a fixed value, so a close
            // during an unfinished open still ends at 0.
            mAnimator = AnimaitonFactory.getEasyMoveYAnimatorMaterial(mCalendarMonthFrameLayout, 100, mCalendarMonthFrameLayout.getTranslationY(), 0);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs only after the slide finishes, so the month fragment redraws with the
                    // frame back in place; the picker is hidden last.
                    mCalendarMonthFragment.displaySelectedTime(fragmentYear, fragmentMonth);
                    ((CalendarActivity) getActivity()).setCalendarOpenMode(CalendarActivity.OPEN_STATUS.STATUS_CLOSED);
                    changYearMonthView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAnimator.start();
            // Cleared right after start, so isShown reports closed while the close animation is
            // still running.
            shown = false;
        }
        return mAnimator;
    }

    public void bindCalendarMonthFragment(CalendarMonthFragment calendarMonthFragment, FrameLayout calendarMonthFrameLayout) {
        this.mCalendarMonthFragment = calendarMonthFragment;
        mCalendarMonthFrameLayout = calendarMonthFrameLayout;
    }

    public boolean isShown() {
        return shown;
    }
}
