/*
 * A single shared collector that ignores every value and returns Unit at once, never suspending;
 * CoroutineUtils.intercepted returns it without wrapping.
 */
package kotlinx.coroutines.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class NoOpFlowCollector implements FlowCollector {
    public static final NoOpFlowCollector INSTANCE = new NoOpFlowCollector();

    @Override
    public Object emit(Object obj, Continuation continuation) {
        return Unit.INSTANCE;
    }

    private NoOpFlowCollector() {
    }
}
