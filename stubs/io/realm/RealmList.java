// Stand-in for io.realm.RealmList (Realm Java): a list field of a model. Once its owner is stored,
// the list is managed: objects added to it are stored too (RealmStore).
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Remove and clear on a managed list need no write transaction here, while Realm Java throws
 * outside one.
 */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
    transient RealmStore store;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    @SuppressWarnings("unchecked")
    private E managed(E object) {
        return store != null && object instanceof RealmModel
                ? (E) store.copyToRealm((RealmModel) object, true) : object;
    }

    private List<E> managed(Collection<? extends E> objects) {
        List<E> list = new ArrayList<>();
        for (E o : objects) {
            list.add(managed(o));
        }
        return list;
    }

    /** The first element, or [defaultValue] when the list is empty. */
    public E first(E defaultValue) {
        return isEmpty() ? defaultValue : get(0);
    }

    @Override
    public boolean add(E object) {
        return super.add(managed(object));
    }

    @Override
    public void add(int index, E object) {
        super.add(index, managed(object));
    }

    @Override
    public E set(int index, E object) {
        return super.set(index, managed(object));
    }

    @Override
    public boolean addAll(Collection<? extends E> objects) {
        return super.addAll(managed(objects));
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> objects) {
        return super.addAll(index, managed(objects));
    }

    @Override
    public boolean isManaged() {
        return store != null;
    }

    /**
     * Always true, even for a managed list of a closed Realm, where Realm Java gives false.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean deleteAllFromRealm() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        List<RealmObject> objects = new ArrayList<>();
        for (E o : this) {
            objects.add((RealmObject) o);
        }
        store.delete(objects);
        super.clear();
        return !objects.isEmpty();
    }
}
