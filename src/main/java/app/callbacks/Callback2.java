package app.callbacks;

import functions.BaseCallback;

/**
 * Untyped two-argument callback, so callers cast both arguments and the result.
 */
public interface Callback2 extends BaseCallback {
    Object invoke(Object arg, Object arg1);
}
