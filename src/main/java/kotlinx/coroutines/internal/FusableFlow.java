/*
 * A flow that can merge a new context, capacity and overflow policy into itself through fuse.
 * Defaults.fuse$default fills omitted arguments from a bit mask before calling fuse.
 */
package kotlinx.coroutines.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

public interface FusableFlow extends Flow {
    Flow fuse(CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow);

    abstract class Defaults {

        public static Flow fuse$default(FusableFlow fusableFlow, CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow, int i2, Object obj) {
            // A non-null last argument marks a super call, which is refused.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            // Example: i2 = 5 sets bits 1 and 4, so the context becomes empty and the overflow
            // SUSPEND, while the given capacity i is kept.
            if ((i2 & 1) != 0) {
                coroutineContext = EmptyCoroutineContext.INSTANCE;
            }
            if ((i2 & 2) != 0) {
                i = -3;
            }
            if ((i2 & 4) != 0) {
                bufferOverflow = BufferOverflow.SUSPEND;
            }
            return fusableFlow.fuse(coroutineContext, i, bufferOverflow);
        }
    }
}
