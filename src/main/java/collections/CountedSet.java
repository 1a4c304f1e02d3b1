/*
 * Base set whose final size() returns count(), which each subclass must implement.
 */
package collections;

import java.util.AbstractSet;
import java.util.Set;

public abstract class CountedSet extends AbstractSet implements Set {
    @Override
    public final int size() {
        return count();
    }

    protected CountedSet() {
    }

    public abstract int count();
}
