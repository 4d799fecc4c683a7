// Stand-in for io.realm.RealmResults (Realm Java): the objects a RealmQuery matches. It re-runs
// its query on first use after each commit, and iterates over a copy of what it held then.
package io.realm;

import android.os.Handler;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmQuery<E> query;
    private List<E> items;
    private long version = -1;
    private final List<Object[]> listeners = new ArrayList<>();
    List<Object> snapshot;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        items();
    }

    private List<E> items() {
        RealmStore store = query.realm().store;
        synchronized (store) {
            if (version != store.version) {
                items = query.evaluate();
                version = store.version;
            }
            return items;
        }
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(items()).iterator();
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public boolean isValid() {
        return !query.realm().isClosed();
    }

    @Override
    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(items());
        List<RealmObject> objects = new ArrayList<>();
        for (E o : all) {
            objects.add((RealmObject) o);
        }
        query.realm().store.delete(objects);
        items.clear();
        return !all.isEmpty();
    }

    /**
     * A null listener or a thread without a Looper is accepted, with calls then made on the
     * committing thread, while Realm Java throws for both.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(new Object[] {listener, RealmStore.handlerOfThisThread()});
        query.realm().store.watch(this, true);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        query.realm().store.watch(this, false);
    }

    @SuppressWarnings("unchecked")
    void notifyListeners() {
        for (Object[] entry : new ArrayList<>(listeners)) {
            RealmStore.deliver((Handler) entry[1],
                    () -> ((RealmChangeListener<RealmResults<E>>) entry[0]).onChange(this));
        }
    }
}
