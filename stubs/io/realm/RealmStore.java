// Stand-in for Realm's native core (librealm-jni, which cannot load on the JVM): an in-memory store
// of model objects, one per configuration, shared by every Realm of the process. Objects are
// persisted through their fields (found by reflection, @Ignore, static and transient ones left
// out), keyed by the @PrimaryKey field where the class has one. Stored ("managed") objects are
// the ones that queries return, so edits made to them in a transaction are kept. A commit bumps
// the version (results re-read on their next use) and then calls the listeners of the objects
// and results it changed. A cancelled transaction keeps what it wrote (no rollback).
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    static synchronized RealmStore of(RealmConfiguration configuration) {
        return STORES.computeIfAbsent(configuration.getRealmFileName(), name -> new RealmStore());
    }

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Set<RealmObject> watchedObjects = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<RealmResults<?>> watchedResults = Collections.newSetFromMap(new IdentityHashMap<>());
    private final ThreadLocal<int[]> localInstances = ThreadLocal.withInitial(() -> new int[1]);
    private int transactionDepth;
    long version;

    // ---------------------------------------------------------------- instances, transactions

    int[] localInstances() {
        return localInstances.get();
    }

    /**
     * Nested begins are counted, and only the outermost commit publishes, while Realm Java throws
     * when a transaction is already open.
     */
    synchronized void begin() {
        transactionDepth++;
    }

    void commit() {
        synchronized (this) {
            checkInTransaction();
            if (--transactionDepth > 0) {
                return;
            }
            // Links set on stored objects are stored only here, at the outermost commit, so
            // queries inside the transaction do not see them yet. In Realm Java a managed setter
            // stores the linked object at once.
            storeLinks();
            version++;
        }
        notifyListeners();
    }

    synchronized void cancel() {
        checkInTransaction();
        transactionDepth--;
    }

    /**
     * The depth is shared by all threads, so writes from any thread pass this check while another
     * thread holds a transaction. In Realm Java a transaction belongs to one thread and blocks
     * other writers.
     */
    synchronized void checkInTransaction() {
        if (transactionDepth == 0) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---------------------------------------------------------------- fields

    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' does not exist in class '"
                + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A model class needs a constructor without arguments: " + clazz, e);
        }
    }

    // ---------------------------------------------------------------- reads

    synchronized <E> List<E> all(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        List<E> list = new ArrayList<>();
        if (table != null) {
            for (RealmObject o : table) {
                list.add(clazz.cast(o));
            }
        }
        return list;
    }

    private RealmObject findByPrimaryKey(Class<?> clazz, Field pk, Object key) {
        List<RealmObject> table = tables.get(clazz);
        if (table != null) {
            for (RealmObject o : table) {
                if (Objects.equals(get(pk, o), key)) {
                    return o;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- writes

    synchronized <E extends RealmModel> E copyToRealm(E object, boolean update) {
        checkInTransaction();
        return copyIn(object, update, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <E> E copyIn(E object, boolean update, Map<Object, Object> done) {
        if (!(object instanceof RealmObject)) {
            throw new IllegalArgumentException("Not a Realm model object: " + object);
        }
        RealmObject source = (RealmObject) object;
        if (source.realm$store == this) {
            if (source.realm$deleted) {
                throw new IllegalStateException("The object has been deleted from the Realm.");
            }
            return object;
        }
        if (done.containsKey(object)) {
            return (E) done.get(object);
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field pk = primaryKey(clazz);
        RealmObject target = null;
        if (pk != null) {
            target = findByPrimaryKey(clazz, pk, get(pk, object));
            // Throws IllegalArgumentException here, while Realm Java throws
            // RealmPrimaryKeyConstraintException for a duplicate key.
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + get(pk, object)
                        + " in " + clazz.getSimpleName());
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = (RealmObject) newInstance(clazz);
        }
        done.put(object, target);
        for (Field f : fields(clazz)) {
            Object value = get(f, object);
            if (value instanceof RealmList) {
                Object current = get(f, target);
                RealmList<Object> list = current instanceof RealmList && ((RealmList<?>) current).store == this
                        ? (RealmList<Object>) current : new RealmList<>();
                List<Object> items = new ArrayList<>((RealmList<Object>) value);
                list.store = null;
                list.clear();
                for (Object item : items) {
                    list.add(item instanceof RealmModel ? copyIn(item, update, done) : item);
                }
                list.store = this;
                value = list;
            } else if (value instanceof RealmModel) {
                value = copyIn(value, update, done);
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            set(f, target, value);
        }
        if (isNew) {
            target.realm$store = this;
            tables.computeIfAbsent(clazz, c -> new ArrayList<>()).add(target);
        }
        return (E) target;
    }

    /** Lists and objects set on stored objects in the transaction are stored, as Realm's managed setters do. */
    @SuppressWarnings("unchecked")
    private void storeLinks() {
        Map<Object, Object> done = new IdentityHashMap<>();
        for (List<RealmObject> table : new ArrayList<>(tables.values())) {
            for (RealmObject o : new ArrayList<>(table)) {
                for (Field f : o.realm$deleted ? Collections.<Field>emptyList() : fields(o.getClass())) {
                    Object value = get(f, o);
                    if (value instanceof RealmList && ((RealmList<?>) value).store != this) {
                        RealmList<Object> list = (RealmList<Object>) value;
                        List<Object> items = new ArrayList<>(list);
                        list.clear();
                        for (Object item : items) {
                            list.add(item instanceof RealmObject ? copyIn(item, true, done) : item);
                        }
                        list.store = this;
                    } else if (value instanceof RealmObject && ((RealmObject) value).realm$store != this) {
                        set(f, o, copyIn(value, true, done));
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E copyOut(E object, Map<Object, Object> done) {
        if (done.containsKey(object)) {
            return (E) done.get(object);
        }
        Class<E> clazz = (Class<E>) object.getClass();
        E copy = newInstance(clazz);
        done.put(object, copy);
        for (Field f : fields(clazz)) {
            Object value = get(f, object);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<Object>) value) {
                    list.add(item instanceof RealmModel ? copyOut(item, done) : item);
                }
                value = list;
            } else if (value instanceof RealmModel) {
                value = copyOut(value, done);
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            set(f, copy, value);
        }
        return copy;
    }

    synchronized void delete(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject o : objects) {
            if (o.realm$store == this && !o.realm$deleted) {
                List<RealmObject> table = tables.get(o.getClass());
                table.removeIf(stored -> stored == o);
                o.realm$deleted = true;
                gone.add(o);
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        // Links to a deleted object become null and lists drop it, as in Realm.
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject o : table) {
                for (Field f : fields(o.getClass())) {
                    Object value = get(f, o);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(gone::contains);
                    } else if (value != null && gone.contains(value)) {
                        set(f, o, null);
                    }
                }
            }
        }
    }

    synchronized void deleteClass(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        delete(table == null ? Collections.emptyList() : new ArrayList<>(table));
    }

    synchronized void deleteAll() {
        checkInTransaction();
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject o : table) {
                o.realm$deleted = true;
            }
        }
        tables.clear();
    }

    // ---------------------------------------------------------------- listeners

    static Handler handlerOfThisThread() {
        Looper looper = Looper.myLooper();
        return looper == null ? null : new Handler(looper);
    }

    static void deliver(Handler handler, Runnable call) {
        if (handler == null || handler.getLooper() == Looper.myLooper()) {
            call.run();
        } else {
            handler.post(call);
        }
    }

    synchronized void watch(RealmObject object, boolean on) {
        if (on) {
            object.realm$snapshot = snapshot(object);
            watchedObjects.add(object);
        } else {
            watchedObjects.remove(object);
        }
    }

    synchronized void watch(RealmResults<?> results, boolean on) {
        if (on) {
            results.snapshot = snapshot(results);
            watchedResults.add(results);
        } else {
            watchedResults.remove(results);
        }
    }

    private void notifyListeners() {
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            // Objects are still notified after their Realm was closed, unlike results below, while
            // Realm Java stops the listeners of a closed instance.
            for (RealmObject o : new ArrayList<>(watchedObjects)) {
                if (o.realm$deleted) {
                    watchedObjects.remove(o);
                    calls.add(o::realm$notify);
                    continue;
                }
                Object[] now = snapshot(o);
                if (!Arrays.equals(now, o.realm$snapshot)) {
                    o.realm$snapshot = now;
                    calls.add(o::realm$notify);
                }
            }
            for (RealmResults<?> r : new ArrayList<>(watchedResults)) {
                if (!r.isValid()) {  // its Realm was closed, which ends its listeners
                    watchedResults.remove(r);
                    continue;
                }
                List<Object> now = snapshot(r);
                if (!now.equals(r.snapshot)) {
                    r.snapshot = now;
                    calls.add(r::notifyListeners);
                }
            }
        }
        for (Runnable call : calls) {
            call.run();
        }
    }

    /** Field values of an object, with linked objects and list items compared by identity. */
    private static Object[] snapshot(RealmObject object) {
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            Object value = get(fields.get(i), object);
            if (value instanceof RealmList) {
                List<Object> items = new ArrayList<>();
                for (Object item : (RealmList<?>) value) {
                    items.add(item instanceof RealmModel ? new Identity(item) : item);
                }
                value = items;
            } else if (value instanceof RealmModel) {
                value = new Identity(value);
            }
            values[i] = value;
        }
        return values;
    }

    private static List<Object> snapshot(RealmResults<?> results) {
        List<Object> items = new ArrayList<>();
        for (Object item : results) {
            items.add(new Identity(item));
            items.add(Arrays.asList(snapshot((RealmObject) item)));
        }
        return items;
    }

    private static final class Identity {
        private final Object object;

        Identity(Object object) {
            this.object = object;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Identity && ((Identity) other).object == object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }
}
