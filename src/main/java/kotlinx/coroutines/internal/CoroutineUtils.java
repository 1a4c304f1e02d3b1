/*
 * Runs a suspending callback under a given coroutine context and adapts flow collectors to a
 * context. invokeWithContext installs the context's thread state and calls the callback with a
 * ContinuationWrapper carrying that context. It restores the prior state before returning the
 * callback's result or suspension marker. invokeWithContextDefault fills in one argument first,
 * and intercepted leaves some collector types unwrapped.
 */
package kotlinx.coroutines.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class CoroutineUtils {
    public static final Object invokeWithContext(CoroutineContext coroutineContext, Object obj, Object countOrElement, Function2 callback2, Continuation continuation) {
        Object objUpdateContext = ThreadContextKt.updateThreadContext(coroutineContext, countOrElement);
        Object objInvoke;
        try {
            ContinuationWrapper continuationWrapper = new ContinuationWrapper(continuation, coroutineContext);
            objInvoke = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(callback2, 2)).invoke(obj, continuationWrapper);
        } finally {
            // In finally, so the prior thread state comes back even when the callback throws or
            // returns the suspension marker.
            ThreadContextKt.restoreThreadContext(coroutineContext, objUpdateContext);
        }
        if (objInvoke == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return objInvoke;
    }

    public static Object invokeWithContextDefault(CoroutineContext coroutineContext, Object obj, Object obj2, Function2 callback2, Continuation continuation, int i, Object obj3) {
        // Bit 4 of the mask i picks the default: with i = 4 the thread context elements are read
        // from coroutineContext, with i = 0 obj2 is used as given.
        return invokeWithContext(coroutineContext, obj, (i & 4) != 0 ? ThreadContextKt.threadContextElements(coroutineContext) : obj2, callback2, continuation);
    }

    public static final FlowCollector intercepted(FlowCollector collector, CoroutineContext coroutineContext) {
        return wrapInterceptor(collector, coroutineContext);
    }

    private static final FlowCollector wrapInterceptor(FlowCollector collector, CoroutineContext coroutineContext) {
        // Channel-backed and no-op collectors are returned unchanged; any other collector is
        // wrapped in a ContextCollector with the given context.
        return ((collector instanceof FlowCollectorAdapter) || (collector instanceof NoOpFlowCollector)) ? collector : new ContextCollector(collector, coroutineContext);
    }
}
