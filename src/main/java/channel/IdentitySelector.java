package channel;

import app.callbacks.l_2;

import s5.m_2;

/**
 * Returns each value unchanged, so values are compared directly rather than by a derived key.
 */
final class IdentitySelector extends m_2 implements l_2 {
    public static final IdentitySelector INSTANCE = new IdentitySelector();

    IdentitySelector() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        return it;
    }
}
