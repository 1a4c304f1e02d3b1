/*
 * Stands in for a continuation while reporting a different coroutine context. getContext returns
 * the context given at construction, and resumeWith forwards results unchanged to the wrapped
 * continuation. As a stack frame it points at the wrapped continuation when that is itself a
 * frame, else null. CoroutineUtils.invokeWithContext builds one so the callback it runs sees the
 * new context.
 */
package kotlinx.coroutines.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

final class ContinuationWrapper implements Continuation, CoroutineStackFrame {
    private final Continuation continuation;
    private final CoroutineContext contextRef;

    public ContinuationWrapper(Continuation continuation, CoroutineContext coroutineContext) {
        this.continuation = continuation;
        this.contextRef = coroutineContext;
    }

    @Override
    public CoroutineContext getContext() {
        return this.contextRef;
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        Continuation continuation = this.continuation;
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public void resumeWith(Object obj) {
        this.continuation.resumeWith(obj);
    }
}
