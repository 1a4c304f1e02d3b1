/*
 * Wraps a p_2 block as a ProducerFlow whose collect hands the collector and continuation straight
 * to block.k.
 */
package channel;

import f5.r_2;

import kotlin.coroutines.context.e_2;

import app.callbacks.p_2;

final class BlockProducerFlow extends ProducerFlow {
    private final p_2 block;

    public BlockProducerFlow(p_2 block) {
        this.block = block;
    }

    @Override
    public Object collect(Collector collector, e_2 continuation) {
        Object result = block.k(collector, continuation);
        // Only the j5.b_2.c() object passes through unchanged; every other block result is
        // replaced by r_2.a.
        if (result == j5.b_2.c()) return result;
        else return r_2.a;
    }
}
