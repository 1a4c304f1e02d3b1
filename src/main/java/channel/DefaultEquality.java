/*
 * Singleton two-argument function, the default equivalence for distinctUntilChanged;
 * Intrinsics.areEqual treats two nulls as equal and otherwise uses equals.
 */
package channel;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DefaultEquality extends Lambda implements Function2 {
    public static final DefaultEquality INSTANCE = new DefaultEquality();

    DefaultEquality() {
        super(2);
    }

    @Override
    public final Boolean invoke(Object previous, Object current) {
        return Intrinsics.areEqual(previous, current);
    }
}
