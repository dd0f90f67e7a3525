// Stand-in for Realm's RealmResults: a live list. It keeps the query that made it and runs it
// again on each access, so it always shows the store as it is now.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    /** A new query over the objects these results hold when it runs. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(query.getModelClass(), this);
    }

    @Override
    public E get(int index) {
        return snapshot().get(index);
    }

    @Override
    public int size() {
        return snapshot().size();
    }

    /** Iterates over the results as they are when the iteration starts. */
    @Override
    public Iterator<E> iterator() {
        return snapshot().iterator();
    }

    List<E> snapshot() {
        return Collections.unmodifiableList(query.evaluate());
    }
}
