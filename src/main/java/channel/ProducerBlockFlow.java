/*
 * Base for b_2 subclasses built from a p_2 block: the overridden e runs the block against the
 * given q_2 scope, and toString puts the block in front of the parent's text.
 */
package channel;

import b6.a_2;
import b6.q_2;

import kotlinx.coroutines.internal.b_2;

import f5.r_2;

import kotlin.coroutines.context.e_2;
import kotlin.coroutines.context.i_2;

import app.callbacks.p_2;

abstract class ProducerBlockFlow extends b_2 {
    private final p_2 block;

    public ProducerBlockFlow(p_2 block, i_2 context, int capacity, a_2 onBufferOverflow) {
        super(context, capacity, onBufferOverflow);
        this.block = block;
    }

    @Override
    protected Object e(q_2 scope, e_2 continuation) {
        Object result = block.k(scope, continuation);
        // The j5.b_2.c() object is returned as it is; any other block result becomes r_2.a.
        if (result == j5.b_2.c()) return result;
        else return r_2.a;
    }

    @Override
    public String toString() {
        return "block[" + block + "] -> " + super.toString();
    }
}
