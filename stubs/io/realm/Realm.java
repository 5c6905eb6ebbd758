/* Stand-in for the io.realm library, which can't run on the JVM: one in-memory store per
 * configuration file, shared by every Realm opened on it and saved to that file at each commit. */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static final Map<File, Store> STORES = new HashMap<>();

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /** A Realm over the store of this configuration's file, loaded from it on first open. */
    public static Realm getInstance(RealmConfiguration config) {
        synchronized (STORES) {
            Store store = STORES.get(config.file);
            if (store == null) {
                store = new Store(config);
                STORES.put(config.file, store);
            }
            store.refs++;
            return new Realm(store);
        }
    }

    /** The store is dropped from memory when its last Realm closes; its file keeps the rows. */
    public void close() {
        synchronized (STORES) {
            if (!closed && --store.refs == 0) {
                STORES.remove(store.file);
            }
            closed = true;
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> c) {
        return new RealmQuery<>(store, c, null);
    }

    /** Waits while another thread writes; a second transaction on the same thread is refused. */
    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    /** Puts every row back as it was at beginTransaction. */
    public void cancelTransaction() {
        store.rollback();
    }

    public void clear(Class<? extends RealmObject> c) {
        store.clear(c);
    }

    /** Stores the object itself (later setters inside a transaction change the stored row). */
    public <E extends RealmObject> E copyToRealm(E o) {
        store.add(o);
        return o;
    }

    public void executeTransaction(Transaction t) {
        beginTransaction();
        try {
            t.execute(this);
        } catch (RuntimeException | Error e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public void executeTransactionAsync(Transaction t) {
        executeTransactionAsync(t, null, null);
    }

    /**
     * Runs the transaction at once on the calling thread; the callbacks are posted to its Looper
     * (the main one for a thread without a Looper), after the commit or the rollback.
     */
    public void executeTransactionAsync(Transaction t, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        // Realm runs an async transaction on a background thread and returns before it commits.
        // Here the call returns only after the commit or rollback, so a long transaction blocks
        // the caller. Errors that are not a RuntimeException reach the caller instead of onError.
        Handler handler = handler();
        try {
            executeTransaction(t);
        } catch (final RuntimeException e) {
            if (onError != null) {
                handler.post(() -> onError.onError(e));
            } else {
                e.printStackTrace();
            }
            return;
        }
        if (onSuccess != null) {
            handler.post(onSuccess::onSuccess);
        }
    }

    static Handler handler() {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * The rows of one configuration. Each row is kept as the object that was stored; its stored
     * fields (not static, transient or @Ignore) are read by reflection to save, compare and roll
     * back. Reads lock the store's monitor; writes also hold the write lock from begin to commit.
     */
    static final class Store {

        private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

        final File file;
        private final long schemaVersion;
        private final Set<Class<?>> classes;
        int refs;
        /** Bumped by each commit and rollback: results re-run their query when it has moved. */
        long stamp;

        private final ReentrantLock writeLock = new ReentrantLock();
        private final Map<Class<?>, List<RealmObject>> rows = new LinkedHashMap<>();
        /** The rows and their field values as of the last commit. */
        private Map<Class<?>, List<RealmObject>> savedRows;
        private Map<Class<?>, List<Map<String, Object>>> saved;
        private final List<Object[]> listeners = new ArrayList<>();

        @SuppressWarnings("unchecked")
        Store(RealmConfiguration config) {
            file = config.file;
            schemaVersion = config.schemaVersion;
            classes = config.classes;
            long oldVersion = schemaVersion;
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    oldVersion = in.readLong();
                    Map<String, List<Map<String, Object>>> tables =
                            (Map<String, List<Map<String, Object>>>) in.readObject();
                    for (Map.Entry<String, List<Map<String, Object>>> table : tables.entrySet()) {
                        Constructor<?> constructor = Class.forName(table.getKey()).getDeclaredConstructor();
                        constructor.setAccessible(true);
                        List<RealmObject> list = new ArrayList<>();
                        for (Map<String, Object> values : table.getValue()) {
                            RealmObject o = (RealmObject) constructor.newInstance();
                            write(o, values);
                            o.store = this;
                            list.add(o);
                        }
                        rows.put(constructor.getDeclaringClass(), list);
                    }
                } catch (IOException | ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot read " + file, e);
                }
            }
            saved = snapshot();
            savedRows = copyRows();
            // Realm refuses a configuration whose schema version is lower than the stored one.
            // Here that case is accepted, and the next persist writes the lower version. A higher
            // version with no migration is also accepted and is written only at the next commit
            // that changes a row.
            if (oldVersion < schemaVersion && config.migration != null) {
                config.migration.migrate(new DynamicRealm(), oldVersion, schemaVersion);
                persist();
            }
        }

        void begin() {
            writeLock.lock();
            if (writeLock.getHoldCount() > 1) {
                writeLock.unlock();
                throw new IllegalStateException("this thread is already in a write transaction");
            }
        }

        synchronized void commit() {
            checkWrite();
            Map<Class<?>, List<Map<String, Object>>> now = snapshot();
            Set<Class<?>> touched = new HashSet<>(now.keySet());
            touched.addAll(saved.keySet());
            touched.removeIf(c -> Objects.equals(now.get(c), saved.get(c)));
            try {
                for (Class<?> c : touched) {
                    check(c);
                }
            } catch (RuntimeException e) {
                rollback();
                throw e;
            }
            saved = now;
            savedRows = copyRows();
            stamp++;
            if (!touched.isEmpty()) {
                persist();
                for (Object[] listener : listeners) {
                    if (touched.contains(listener[0])) {
                        ((Handler) listener[2]).post(((RealmChangeListener) listener[1])::onChange);
                    }
                }
            }
            writeLock.unlock();
        }

        synchronized void rollback() {
            checkWrite();
            rows.clear();
            for (Map.Entry<Class<?>, List<RealmObject>> table : savedRows.entrySet()) {
                List<Map<String, Object>> values = saved.get(table.getKey());
                for (int i = 0; i < values.size(); i++) {
                    write(table.getValue().get(i), values.get(i));
                }
                rows.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
            stamp++;
            writeLock.unlock();
        }

        synchronized void add(RealmObject o) {
            checkWrite();
            Class<?> c = o.getClass();
            if (!classes.isEmpty() && !classes.contains(c)) {
                throw new IllegalArgumentException(c + " is not part of this Realm's module");
            }
            List<RealmObject> table = rows.computeIfAbsent(c, k -> new ArrayList<>());
            table.add(o);
            try {
                check(c);
            } catch (RuntimeException e) {
                table.remove(table.size() - 1);
                throw e;
            }
            o.store = this;
        }

        synchronized void remove(RealmObject o) {
            checkWrite();
            List<RealmObject> table = rows.get(o.getClass());
            if (table != null) {
                table.removeIf(row -> row == o);
            }
        }

        synchronized void clear(Class<?> c) {
            checkWrite();
            rows.remove(c);
        }

        @SuppressWarnings("unchecked")
        synchronized <E> List<E> all(Class<E> c) {
            List<RealmObject> table = rows.get(c);
            return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
        }

        synchronized void listen(Class<?> c, RealmChangeListener listener) {
            listeners.add(new Object[] {c, listener, handler()});
        }

        private void checkWrite() {
            if (!writeLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("not in a write transaction");
            }
        }

        /** Rejects a null @Required field and a @PrimaryKey value found twice in the class. */
        private void check(Class<?> c) {
            List<RealmObject> table = rows.get(c);
            if (table == null) {
                return;
            }
            for (Field f : fields(c)) {
                Set<Object> keys = new HashSet<>();
                for (RealmObject o : table) {
                    Object value = get(f, o);
                    if (value == null && f.isAnnotationPresent(Required.class)) {
                        throw new IllegalArgumentException(c.getSimpleName() + "." + f.getName() + " is required");
                    }
                    if (f.isAnnotationPresent(PrimaryKey.class) && !keys.add(value)) {
                        throw new IllegalArgumentException("primary key " + c.getSimpleName() + "." + f.getName()
                                + " already exists: " + value);
                    }
                }
            }
        }

        private Map<Class<?>, List<Map<String, Object>>> snapshot() {
            Map<Class<?>, List<Map<String, Object>>> state = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : rows.entrySet()) {
                ArrayList<Map<String, Object>> values = new ArrayList<>();
                for (RealmObject o : table.getValue()) {
                    LinkedHashMap<String, Object> row = new LinkedHashMap<>();
                    for (Field f : fields(table.getKey())) {
                        row.put(f.getName(), copy(get(f, o)));
                    }
                    values.add(row);
                }
                state.put(table.getKey(), values);
            }
            return state;
        }

        private Map<Class<?>, List<RealmObject>> copyRows() {
            Map<Class<?>, List<RealmObject>> copy = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : rows.entrySet()) {
                copy.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
            return copy;
        }

        private void persist() {
            LinkedHashMap<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<Map<String, Object>>> table : saved.entrySet()) {
                tables.put(table.getKey().getName(), table.getValue());
            }
            File tmp = new File(file.getPath() + ".tmp");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                out.writeLong(schemaVersion);
                out.writeObject(tables);
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + file, e);
            }
            if (!tmp.renameTo(file)) {
                throw new IllegalStateException("cannot write " + file);
            }
        }

        private static void write(RealmObject o, Map<String, Object> values) {
            for (Field f : fields(o.getClass())) {
                if (values.containsKey(f.getName())) {
                    try {
                        f.set(o, copy(values.get(f.getName())));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }

        private static Object copy(Object value) {
            return value instanceof Date ? new Date(((Date) value).getTime()) : value;
        }

        static Object get(Field f, Object o) {
            try {
                return f.get(o);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static Field field(Class<?> c, String name) {
            for (Field f : fields(c)) {
                if (f.getName().equals(name)) {
                    return f;
                }
            }
            throw new IllegalArgumentException(c.getSimpleName() + " has no stored field " + name);
        }

        private static List<Field> fields(Class<?> c) {
            return FIELDS.computeIfAbsent(c, k -> {
                List<Field> fields = new ArrayList<>();
                for (Class<?> t = k; t != null && t != RealmObject.class; t = t.getSuperclass()) {
                    for (Field f : t.getDeclaredFields()) {
                        int m = f.getModifiers();
                        if (!Modifier.isStatic(m) && !Modifier.isTransient(m)
                                && !f.isAnnotationPresent(Ignore.class)) {
                            f.setAccessible(true);
                            fields.add(f);
                        }
                    }
                }
                return fields;
            });
        }
    }
}
