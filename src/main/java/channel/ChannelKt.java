/*
 * Public static entry point for the flow helpers: each method passes its arguments unchanged to
 * one package-level helper class. Callers use this class, while the validation and wrapping live
 * in the helpers.
 */
package channel;

import b6.a_2;
import b6.s_2;

import kotlin.coroutines.context.e_2;

import app.callbacks.p_2;
import app.callbacks.r_2;

import z5.e0_2;
import z5.k1;

public abstract class ChannelKt {

    public static final Object toList(Flow flow, e_2 continuation) {
        return FlowCollections.toList(flow, continuation);
    }

    /**
     * NoOpFlows.ignore has an empty body, so this call has no effect on the collector.
     */
    public static final void cancelConsumed(Collector collector) {
        NoOpFlows.ignore(collector);
    }

    /**
     * produce goes through ProducerFactory.newProducerBlock; asFlow instead returns a
     * BlockProducerFlow that runs the block directly on each collect.
     */
    public static final Flow produce(p_2 block) {
        return ProducerFactory.newProducerBlock(block);
    }

    public static final Flow asFlow(p_2 block) {
        return ProducerFactory.newProducerFlow(block);
    }

    /**
     * Uses the identity key and Intrinsics.areEqual, so consecutive equal elements collapse.
     * Calling it again on an already distinct flow returns that same flow.
     */
    public static final Flow distinctUntilChanged(Flow flow) {
        return DistinctFlows.distinctUntilChanged(flow);
    }

    public static final Flow buffer(Flow flow, int capacity, a_2 onBufferOverflow) {
        return BufferedChannels.createBuffered(flow, capacity, onBufferOverflow);
    }

    public static final Object emitAll(Collector collector, s_2 channel, e_2 continuation) {
        return ChannelEmitters.emitAll(collector, channel, continuation);
    }

    public static final Object receiveOrNull(Flow flow, e_2 continuation) {
        return ChannelOperators.receiveOrNull(flow, continuation);
    }

    public static final k1 launchIn(Flow flow, e0_2 scope) {
        return ChannelOperators.launchIn(flow, scope);
    }

    public static final Object collect(Flow flow, Collector collector, e_2 continuation) {
        return FlowOperators.collect(flow, collector, continuation);
    }

    public static final Flow onEach(Flow flow, p_2 action) {
        return FlowTransforms.onEach(flow, action);
    }

    public static final Flow onCompletion(Flow flow, r_2 action) {
        return FlowOperators.onCompletion(flow, action);
    }

    /**
     * Same as buffer with capacity -1: a zero-capacity buffer that drops the oldest element.
     */
    public static final Flow conflate(Flow flow) {
        return BufferedChannels.createConflated(flow);
    }

    /**
     * Flag bits restore the default capacity or policy before the same validation runs.
     */
    public static Flow buffer(Flow flow, int capacity, a_2 onBufferOverflow, int flags, Object o) {
        return BufferedChannels.createBufferedDefault(flow, capacity, onBufferOverflow, flags, o);
    }
}
