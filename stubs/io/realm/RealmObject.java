// Stand-in for io.realm.RealmObject (Realm Java): base class of the stored models. An object is
// managed once RealmStore holds it, and stops being valid when it is deleted from the store.
package io.realm;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject implements RealmModel {
    transient RealmStore realm$store;
    transient boolean realm$deleted;
    transient Object[] realm$snapshot;
    private transient List<Object[]> realm$listeners;

    /**
     * Whether the Realm is closed is ignored, while Realm Java gives false for a managed object of
     * a closed Realm.
     */
    public final boolean isValid() {
        return !realm$deleted;
    }

    public final boolean isManaged() {
        return realm$store != null;
    }

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realm$deleted) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm$store.delete(java.util.Collections.singletonList(this));
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        listen(listener);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        listen(listener);
    }

    /**
     * A null listener or a thread without a Looper is accepted here, with calls then made on the
     * committing thread, while Realm Java throws for both.
     */
    private void listen(Object listener) {
        if (realm$store == null) {
            throw new IllegalArgumentException("Only RealmObjects managed by Realm can be observed.");
        }
        if (realm$listeners == null) {
            realm$listeners = new ArrayList<>();
        }
        realm$listeners.add(new Object[] {listener, RealmStore.handlerOfThisThread()});
        realm$store.watch(this, true);
    }

    public final void removeAllChangeListeners() {
        realm$listeners = null;
        if (realm$store != null) {
            realm$store.watch(this, false);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    final void realm$notify() {
        if (realm$listeners == null) {
            return;
        }
        final boolean deleted = realm$deleted;
        final ObjectChangeSet changeSet = () -> deleted;
        for (Object[] entry : new ArrayList<>(realm$listeners)) {
            final Object listener = entry[0];
            RealmStore.deliver((Handler) entry[1], () -> {
                if (listener instanceof RealmObjectChangeListener) {
                    ((RealmObjectChangeListener) listener).onChange(this, changeSet);
                } else if (!deleted) {
                    ((RealmChangeListener) listener).onChange(this);
                }
            });
        }
    }
}
