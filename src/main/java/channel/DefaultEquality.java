package channel;

import app.callbacks.p_2;

import s5.l_2;
import s5.m_2;

/**
 * Shared instance; DistinctFlows matches it by reference, so do not create others.
 */
final class DefaultEquality extends m_2 implements p_2 {
    public static final DefaultEquality INSTANCE = new DefaultEquality();

    DefaultEquality() {
        super(2);
    }

    @Override
    public final Boolean k(Object previous, Object current) {
        return l_2.a(previous, current);
    }
}
