/*
 * Stand-in for the phone's calendar provider (CalendarContract), a host program Robolectric lacks.
 * Runs and tests register it: Robolectric.setupContentProvider(CalendarProviderStandIn.class,
 * CalendarContract.AUTHORITY). Written from LocalCalendarPresenter's use: Events rows kept in
 * memory, inserted, updated and deleted by id (every write notifies the row's URI), and Instances
 * queried as Instances.CONTENT_URI/<begin>/<end>: one row per event overlapping the window (no
 * recurrence expansion), with the Instances columns the presenter reads.
 */
package calendarprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CalendarProviderStandIn extends ContentProvider {
    private static final String[] INSTANCE_COLUMNS = {Instances._ID, Instances.EVENT_ID, Instances.BEGIN,
            Instances.END, Instances.TITLE, Instances.EVENT_LOCATION, Instances.ALL_DAY, Instances.EVENT_TIMEZONE};

    private final Map<Long, ContentValues> events = new TreeMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Android's calendar provider also accepts other tables and rejects an event that lacks
        // required columns such as its calendar id; this stub accepts only Events and stores any
        // values unchecked.
        if (!Events.CONTENT_URI.equals(uri)) throw new IllegalArgumentException("insert not supported: " + uri);
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(Events._ID, id);
        events.put(id, row);
        return changed(id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = events.get(eventId(uri));
        if (row == null) return 0;
        row.putAll(values);
        changed(eventId(uri));
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if (events.remove(eventId(uri)) == null) return 0;
        changed(eventId(uri));
        return 1;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 4 || !path.subList(0, 2).equals(Instances.CONTENT_URI.getPathSegments())) {
            throw new IllegalArgumentException("query not supported: " + uri);
        }
        long windowBegin = Long.parseLong(path.get(2));
        long windowEnd = Long.parseLong(path.get(3));
        String[] columns = projection != null ? projection : INSTANCE_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues e : events.values()) {
            Long begin = e.getAsLong(Events.DTSTART);
            Long end = e.getAsLong(Events.DTEND);
            if (begin == null || end == null || begin >= windowEnd || end <= windowBegin) continue;
            ContentValues instance = new ContentValues();
            instance.put(Instances._ID, e.getAsLong(Events._ID));
            instance.put(Instances.EVENT_ID, e.getAsLong(Events._ID));
            instance.put(Instances.BEGIN, begin);
            instance.put(Instances.END, end);
            instance.put(Instances.TITLE, e.getAsString(Events.TITLE));
            instance.put(Instances.EVENT_LOCATION, e.getAsString(Events.EVENT_LOCATION));
            instance.put(Instances.ALL_DAY, e.getAsInteger(Events.ALL_DAY));
            instance.put(Instances.EVENT_TIMEZONE, e.getAsString(Events.EVENT_TIMEZONE));
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = instance.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The id of an Events/<id> URI. */
    private static long eventId(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 2 || !path.get(0).equals(Events.CONTENT_URI.getLastPathSegment())) {
            throw new IllegalArgumentException("only Events/<id> is supported: " + uri);
        }
        return ContentUris.parseId(uri);
    }

    private Uri changed(long id) {
        Uri row = ContentUris.withAppendedId(Events.CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }
}
