/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.component.newEvent.view;
import android.content.Context;
import android.view.View;
public class YokoDatePicker extends View {
    public enum PressMode { BEGIN_TIME, END_TIME }
    public interface YokoDatePickerListener {
        void onDateClick(PressMode m); void onBeginDateChange(long t); void onEndDateChange(long t);
        void onRepeatBeginDateChange(long t); void onRepeatEndDateChange(long t); void avokeEndSelection();
    }
    public YokoDatePicker(Context c) { super(c); }
    public void setYokoDatePickerListener(YokoDatePickerListener l) { }
    public void setCurrentMonthYear(int y, int m) { }
    public void setBeginDate(long t) { }
    public void setEndDate(long t) { }
    public void setIsEndEnable(boolean b) { }
    public void setNextPress(PressMode m) { }
    public void resetToCurrent() { }
}
