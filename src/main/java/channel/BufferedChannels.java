/*
 * Validates buffer settings and wraps a flow in a buffering operator. The defaulting and conflated
 * entry points both route back through ChannelKt.buffer into createBuffered. Capacity -1 becomes
 * capacity 0 with a_2.DROP_OLDEST, so conflation is expressed as a zero-capacity buffer that drops
 * old elements.
 */
package channel;

import b6.a_2;

abstract class BufferedChannels {
    public static final Flow createBuffered(Flow flow, int capacity, a_2 onBufferOverflow) {
        // -2 and -1 are the BUFFERED and CONFLATED capacities
        boolean requireValidCapacity = capacity >= 0 || capacity == -2 || capacity == -1;
        // Any other negative value, such as -3, is rejected here before the overflow policy is
        // looked at.
        if (!requireValidCapacity) {
            throw new IllegalArgumentException(
                    ("Buffer size should be non-negative, BUFFERED, or CONFLATED, but was " + capacity)
                            .toString()
            );
        }

        boolean requireDefaultOverflowForConflated =
                capacity != -1 || onBufferOverflow == a_2.SUSPEND;
        // Capacity -1 with any policy other than a_2.SUSPEND is rejected, because the conflated
        // mapping below replaces the policy with DROP_OLDEST anyway.
        if (!requireDefaultOverflowForConflated) {
            throw new IllegalArgumentException(
                    "CONFLATED capacity cannot be used with non-default onBufferOverflow"
                            .toString()
            );
        }

        a_2 effectiveOverflow = capacity == -1
                ? a_2.DROP_OLDEST
                : onBufferOverflow;
        int effectiveCapacity = capacity == -1
                ? 0
                : capacity;

        Flow buffered;
        // A d6.k_2 flow is handed to d6.k_2.a_2.a with the effective settings; any other flow is
        // wrapped in a new d6.e_2.
        if (flow instanceof d6.k_2) {
            buffered = d6.k_2.a_2.a(
                    (d6.k_2) flow,
                    null,
                    effectiveCapacity,
                    effectiveOverflow,
                    1,
                    null
            );
        } else {
            buffered = new d6.e_2(
                    flow,
                    null,
                    effectiveCapacity,
                    effectiveOverflow,
                    2,
                    null
            );
        }
        return buffered;
    }

    public static Flow createBufferedDefault(
            Flow flow, int capacity, a_2 onBufferOverflow, int flags, Object o
    ) {
        // Bit 1 resets capacity to -2 and bit 2 resets the policy to a_2.SUSPEND; for example,
        // flags 3 discards both passed values.
        if ((flags & 1) != 0) {
            capacity = -2;
        }
        if ((flags & 2) != 0) {
            onBufferOverflow = a_2.SUSPEND;
        }
        return ChannelKt.buffer(flow, capacity, onBufferOverflow);
    }


    public static final Flow createConflated(Flow flow) {
        // Flags 2 swaps the null policy for a_2.SUSPEND, so createBuffered sees -1 with SUSPEND
        // and passes its conflated check.
        return ChannelKt.buffer(flow, -1, null, 2, null);
    }
}
