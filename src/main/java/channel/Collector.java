/*
 * Receives each value a flow emits, together with the continuation for the emitting call.
 */
package channel;

import kotlin.coroutines.Continuation;

public interface Collector {
    Object emit(Object value, Continuation continuation);
}
