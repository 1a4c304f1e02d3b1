/*
 * Base collection whose size comes from count(), which subclasses implement; size() is final and
 * returns it.
 */
package collections;

import java.util.AbstractCollection;
import java.util.Collection;

public abstract class CountedCollection extends AbstractCollection implements Collection {
    @Override
    public final int size() {
        return count();
    }

    protected CountedCollection() {
    }

    public abstract int count();
}
