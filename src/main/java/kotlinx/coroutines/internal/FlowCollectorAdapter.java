/*
 * A flow collector that sends each emitted value into a SendChannel, suspending while the channel
 * cannot take it yet. emit passes the suspension marker through and otherwise reports completion
 * as Unit.
 */
package kotlinx.coroutines.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowCollectorAdapter implements FlowCollector {
    private final SendChannel channel;

    public FlowCollectorAdapter(SendChannel channel) {
        this.channel = channel;
    }

    @Override
    public Object emit(Object t, Continuation continuation) {
        Object objSend = this.channel.send(t, continuation);
        return objSend == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objSend : Unit.INSTANCE;
    }
}
