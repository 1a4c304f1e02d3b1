/*
 * Attaches a Throwable to a coroutine context. The cause sits in a public field, while get, fold,
 * plus and minusKey all delegate to the wrapped context, so lookups behave as in that context.
 * plus and minusKey return the wrapped context's own results rather than this wrapper, so the
 * cause is not carried into them.
 */
package kotlinx.coroutines.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ExceptionContext implements CoroutineContext {
    public final Throwable cause;
    private final CoroutineContext context;

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return this.context.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        return this.context.plus(coroutineContext);
    }

    public ExceptionContext(Throwable th, CoroutineContext coroutineContext) {
        this.cause = th;
        this.context = coroutineContext;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return this.context.get(key);
    }

    @Override
    public Object fold(Object obj, Function2 callback2) {
        return this.context.fold(obj, callback2);
    }
}
