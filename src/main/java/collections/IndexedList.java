/*
 * Base list that routes the final size() to count() and the final remove(int) to removeAt(int),
 * which subclasses implement.
 */
package collections;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedList extends AbstractList implements List {
    @Override
    public final Object remove(int i) {
        return removeAt(i);
    }

    @Override
    public final int size() {
        return count();
    }

    protected IndexedList() {
    }

    public abstract int count();

    public abstract Object removeAt(int i);
}
