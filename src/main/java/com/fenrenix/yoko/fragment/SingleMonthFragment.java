/*
 * Shows one calendar month in a SingleMonthView, chosen by an index that CalendarTools converts to
 * a year and month. newInstance stores the index in the arguments, and onCreate rebuilds year and
 * month from it. onCreateView builds the view, and onDestroy releases it through destroyView.
 */
package com.fenrenix.yoko.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrenix.yoko.component.calendar.view.SingleMonthView;
import com.fenrenix.yoko.tools.CalendarTools;

public class SingleMonthFragment extends Fragment{
    private int Position;
    private int Year;
    private int Month;

    private SingleMonthView mSingleMonthView;

    public static Fragment newInstance(int Position) {
        SingleMonthFragment singleMonthFragment = new SingleMonthFragment();
        singleMonthFragment.Position = Position;
        singleMonthFragment.Year = CalendarTools.getYearFromIndex(Position);
        singleMonthFragment.Month = CalendarTools.getMonthFromIndex(Position);
        // Kept in the arguments, which a fragment recreated after rotation or a restore gets back.
        Bundle arguments = new Bundle();
        arguments.putInt("Position", Position);
        singleMonthFragment.setArguments(arguments);
        return singleMonthFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the fields newInstance set directly, which a recreated instance would not
        // have, so both paths resolve the same month.
        Position = getArguments().getInt("Position");
        Year = CalendarTools.getYearFromIndex(Position);
        Month = CalendarTools.getMonthFromIndex(Position);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSingleMonthView = SingleMonthView.newInstance(Year, Month, container);
        // Tags the view with its index so code holding only the view can tell which month it
        // shows.
        mSingleMonthView.setTag(Position);
        return mSingleMonthView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSingleMonthView.destroyView();
    }


}
