/*
 * A channel flow operator whose collect step passes every upstream value straight to the
 * downstream collector without transforming it. Buffering and context handling come from the
 * ChannelFlowOperator base. create rebuilds the operator over the same upstream flow with new
 * settings.
 */
package kotlinx.coroutines.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlinx.coroutines.flow.internal.ChannelFlowOperator;

public final class DirectFlowOperator extends ChannelFlowOperator {
    public DirectFlowOperator(Flow flow, CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        super(flow, coroutineContext, i, bufferOverflow);
    }

    @Override
    protected ChannelFlow create(CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        return new DirectFlowOperator(this.flow, coroutineContext, i, bufferOverflow);
    }

    @Override
    protected Object flowCollect(FlowCollector collector, Continuation continuation) {
        Object objCollect = this.flow.collect(collector, continuation);
        // Only the suspension marker passes through; any other completion value is reported as
        // Unit.
        return objCollect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objCollect : Unit.INSTANCE;
    }

    public DirectFlowOperator(Flow flow, CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        // Each mask bit restores one default: 2 sets the context to EmptyCoroutineContext, 4 sets
        // the capacity to -3, 8 sets the overflow to SUSPEND. With i2 = 6, only bufferOverflow is
        // kept as passed.
        this(flow, (i2 & 2) != 0 ? EmptyCoroutineContext.INSTANCE : coroutineContext, (i2 & 4) != 0 ? -3 : i, (i2 & 8) != 0 ? BufferOverflow.SUSPEND : bufferOverflow);
    }
}
