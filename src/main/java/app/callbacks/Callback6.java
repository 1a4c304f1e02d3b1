/*
 * Declares a callback taking six Object arguments and returning Object, typed as a Kotlin
 * Function.
 */
package app.callbacks;

import kotlin.Function;

public interface Callback6 extends Function {
    Object invoke(Object arg, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);
}
