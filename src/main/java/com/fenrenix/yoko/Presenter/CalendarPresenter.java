/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.Presenter;
import com.fenrenix.yoko.component.calendar.Interface.IUpdatable;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.database.module.Event;
import io.realm.RealmResults;
import java.util.ArrayList;
import java.util.Date;
public class CalendarPresenter {
    public static CalendarPresenter getInstance() { throw new UnsupportedOperationException("skeleton"); }
    public CalendarEntry getCalendarByLocalId(Long id) { throw new UnsupportedOperationException("skeleton"); }
    public RealmResults<CalendarEntry> getAllCalendar() { throw new UnsupportedOperationException("skeleton"); }
    public ArrayList<Event> getDayEvent(int y, int m, int w, int d, long c) { throw new UnsupportedOperationException("skeleton"); }
    public ArrayList<Event> getDayEvent(long ms, long c) { throw new UnsupportedOperationException("skeleton"); }
    public long getDefaultId() { throw new UnsupportedOperationException("skeleton"); }
    public void addCalendar(CalendarEntry e) { throw new UnsupportedOperationException("skeleton"); }
    public void updateCalendar(CalendarEntry e) { throw new UnsupportedOperationException("skeleton"); }
    public void deleteCalendar(CalendarEntry e) { throw new UnsupportedOperationException("skeleton"); }
    public void addEvent(Event e) { throw new UnsupportedOperationException("skeleton"); }
    public void updateEvent(Event e) { throw new UnsupportedOperationException("skeleton"); }
    public void deleteEvent(Event e) { throw new UnsupportedOperationException("skeleton"); }
    public void initCalendarPresenter(ICalendarPresenterInitListener l) { throw new UnsupportedOperationException("skeleton"); }
    public void moveToTomorrow(Event e) { throw new UnsupportedOperationException("skeleton"); }
    public void quickAdd(Event e, Date d, boolean withHour) { throw new UnsupportedOperationException("skeleton"); }
    public void setGeneralUpdateItem(IUpdatable u) { throw new UnsupportedOperationException("skeleton"); }
}
