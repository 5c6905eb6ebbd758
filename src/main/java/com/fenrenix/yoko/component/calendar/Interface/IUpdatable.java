/*
 * Callbacks for reloading all events, or for applying a single added, changed or deleted Event.
 */
package com.fenrenix.yoko.component.calendar.Interface;

import com.fenrenix.yoko.database.module.Event;

public interface IUpdatable {
	public void refreshEvent();

	public void updateEvent(Event event);

	public void addEvent(Event event);

	public void deleteEvent(Event event);
}
