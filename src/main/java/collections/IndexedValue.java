/*
 * Immutable pair of an int index and any value, with value-based equality, hashing and a readable
 * string form.
 */
package collections;

import kotlin.jvm.internal.Intrinsics;

public final class IndexedValue {
    private final int index;
    private final Object value;

    public IndexedValue(int index, Object value) {
        this.index = index;
        this.value = value;
    }

    public final int getIndex() {
        return this.index;
    }

    public final Object getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof IndexedValue)) return false;
        IndexedValue other = (IndexedValue) obj;
        if (this.index != other.index) return false;
        // Values are compared with null allowed on both sides, so two instances with the same
        // index and null values are equal.
        return Intrinsics.areEqual(this.value, other.value);
    }

    @Override
    public int hashCode() {
        // For example, index 2 with a value hashing to 5 gives 2 * 31 + 5 = 67; a null value adds
        // 0.
        int result = this.index * 31;
        Object obj = this.value;
        return result + (obj == null ? 0 : obj.hashCode());
    }

    @Override
    public String toString() {
        return "IndexedValue(index=" + this.index + ", value=" + this.value + ")";
    }
}
