/*
 * Creates the two producer flows behind ChannelKt.produce and ChannelKt.asFlow from one p_2 block.
 */
package channel;

import app.callbacks.p_2;

abstract class ProducerFactory {
    public static final Flow newProducerBlock(p_2 block) {
        return new ProducerBlockChannelFlow(block, null, 0, null, 14, null);
    }

    public static final Flow newProducerFlow(p_2 block) {
        return new BlockProducerFlow(block);
    }
}
