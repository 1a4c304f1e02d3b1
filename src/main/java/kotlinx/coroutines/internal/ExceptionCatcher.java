/*
 * A scope coroutine that treats a child's cancellation as its own: childCancelled passes the
 * child's cause to cancelCoroutine and returns that call's result.
 */
package kotlinx.coroutines.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.ScopeCoroutine;

final class ExceptionCatcher extends ScopeCoroutine {
    public ExceptionCatcher(CoroutineContext coroutineContext, Continuation continuation) {
        super(coroutineContext, continuation);
    }

    @Override
    public boolean childCancelled(Throwable th) {
        return cancelCoroutine(th);
    }
}
