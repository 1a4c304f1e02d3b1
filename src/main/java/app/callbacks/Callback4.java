package app.callbacks;

import functions.BaseCallback;

/**
 * Untyped four-argument callback, so callers cast the arguments and the result.
 */
public interface Callback4 extends BaseCallback {
    Object invoke(Object arg, Object arg1, Object arg2, Object arg3);
}
