package app.callbacks;

import functions.BaseCallback;

/**
 * Untyped three-argument callback, so callers cast the arguments and the result.
 */
public interface Callback3 extends BaseCallback {
    Object invoke(Object arg, Object arg1, Object arg2);
}
