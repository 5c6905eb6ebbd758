package com.fenrenix.yoko.database.module;

import java.io.Serializable;
import java.util.List;

/**
 * An activity read from a QR code: its name and its events, carried in the "ScannerData" extra to
 * ScannerQRResultActivity.
 */
public class YOKOActivity implements Serializable {

    private final String name;
    private final List<Event> events;

    public YOKOActivity(String name, List<Event> events) {
        this.name = name;
        this.events = events;
    }

    public String getName() {
        return name;
    }

    public List<Event> getEvents() {
        return events;
    }
}
