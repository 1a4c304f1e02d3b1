package channel;

import kotlin.coroutines.context.e_2;

/**
 * Receives values one at a time; BlockProducerFlow passes one to its block.
 */
public interface Collector {
    Object emit(Object value, e_2 continuation);
}
