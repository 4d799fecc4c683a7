// Stand-in for io.realm.RealmQuery (Realm Java): conditions on the fields of one model class,
// evaluated over the in-memory store (RealmStore). Conditions are joined by AND; or() starts a new
// group, and an object matches when every condition of some group holds.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    /**
     * The field is looked up only in the class itself, so a dotted link path such as "owner.name"
     * throws here, while Realm Java follows it. A value whose type differs from the field's just
     * fails to match instead of throwing.
     */
    private RealmQuery<E> condition(String fieldName, Object value, boolean equal) {
        Field field = RealmStore.field(clazz, fieldName);
        groups.get(groups.size() - 1).add(o -> same(RealmStore.get(field, o), value) == equal);
        return this;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        Comparator<Object> order = null;
        for (int i = 0; i < fieldNames.length; i++) {
            Field field = RealmStore.field(clazz, fieldNames[i]);
            Comparator<Object> byField = Comparator.comparing(o -> (Comparable) RealmStore.get(field, o),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            if (sortOrders[i] == Sort.DESCENDING) {
                byField = byField.reversed();
            }
            order = order == null ? byField : order.thenComparing(byField);
        }
        this.order = order;
        return this;
    }

    /**
     * Only an open Realm is checked, not the calling thread, whereas Realm Java throws when a
     * query runs on a thread other than its Realm's.
     */
    List<E> evaluate() {
        realm.checkOpen();
        List<E> matches = new ArrayList<>();
        for (E o : realm.store.all(clazz)) {
            for (List<Predicate<Object>> group : groups) {
                if (group.stream().allMatch(p -> p.test(o))) {
                    matches.add(o);
                    break;
                }
            }
        }
        if (order != null) {
            matches.sort(order);
        }
        return matches;
    }

    Realm realm() {
        return realm;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> matches = evaluate();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public long count() {
        return evaluate().size();
    }
}
