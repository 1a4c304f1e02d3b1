/*
 * Singleton one-argument function that returns its argument, so distinctUntilChanged compares the
 * elements themselves.
 */
package channel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IdentitySelector extends Lambda implements Function1 {
    public static final IdentitySelector INSTANCE = new IdentitySelector();

    IdentitySelector() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        return it;
    }
}
