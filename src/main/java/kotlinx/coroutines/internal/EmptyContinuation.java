/*
 * A shared continuation with the empty coroutine context whose resumeWith discards whatever result
 * it receives, so resuming it has no effect.
 */
package kotlinx.coroutines.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation {
    private static final CoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    @Override
    public CoroutineContext getContext() {
        return emptyContext;
    }

    @Override
    public void resumeWith(Object obj) {
    }

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private EmptyContinuation() {
    }
}
