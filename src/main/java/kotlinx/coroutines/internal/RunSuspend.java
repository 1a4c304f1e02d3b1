/*
 * Runs a suspending callback in a new ExceptionCatcher scope built from the caller's context and
 * continuation, starting it at once in the current thread. The callback's result, or the
 * suspension marker, is returned as is. A suspension is first reported to the debug probes.
 */
package kotlinx.coroutines.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.intrinsics.UndispatchedKt;

public abstract class RunSuspend {
    public static final Object runSuspend(Function2 callback2, Continuation continuation) {
        ExceptionCatcher exceptionCatcher = new ExceptionCatcher(continuation.getContext(), continuation);
        Object objStartUndispatchedOrReturn = UndispatchedKt.startUndispatchedOrReturn(exceptionCatcher, exceptionCatcher, callback2);
        if (objStartUndispatchedOrReturn == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return objStartUndispatchedOrReturn;
    }
}
