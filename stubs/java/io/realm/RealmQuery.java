// Stand-in for Realm's RealmQuery: conditions on the Java fields of stored objects, read by
// reflection, over all objects of a class or over an earlier RealmResults. Each condition method
// adds to this query and returns it; not() negates the condition that follows it.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Class<E> clazz;
    private final RealmResults<E> source;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private boolean negateNext;

    RealmQuery(Class<E> clazz, RealmResults<E> source) {
        this.clazz = clazz;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> value == null ? v == null : v instanceof Number && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return add(fieldName, v -> value == null ? v == null
                : casing == Case.INSENSITIVE ? value.equalsIgnoreCase((String) v) : value.equals(v));
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() > value);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() < value);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() <= value);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, v -> v != null && ((String) v).contains(value));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return add(fieldName, v -> v != null && ((String) v).startsWith(value));
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return add(fieldName, v -> v instanceof Number && Arrays.asList(values).contains(((Number) v).intValue()));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return add(fieldName, v -> Arrays.asList(values).contains(v));
    }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    /** Conditions are joined by "and" already; kept for callers that write it out. */
    public RealmQuery<E> and() {
        return this;
    }

    public long count() {
        return evaluate().size();
    }

    /** Live results: they keep this query's conditions as they are now and re-run them on access. */
    public RealmResults<E> findAll() {
        RealmQuery<E> copy = new RealmQuery<>(clazz, source);
        copy.conditions.addAll(conditions);
        return new RealmResults<>(copy);
    }

    public E findFirst() {
        List<E> matches = evaluate();
        return matches.isEmpty() ? null : matches.get(0);
    }

    Class<E> getModelClass() {
        return clazz;
    }

    List<E> evaluate() {
        List<E> matches = new ArrayList<>();
        for (E object : source == null ? Realm.snapshot(clazz) : source.snapshot()) {
            boolean match = true;
            for (Predicate<Object> condition : conditions) {
                match = match && condition.test(object);
            }
            if (match) {
                matches.add(object);
            }
        }
        return matches;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Predicate<Object> condition = object -> test.test(Realm.fieldValue(object, fieldName));
        conditions.add(negateNext ? condition.negate() : condition);
        negateNext = false;
        return this;
    }
}
