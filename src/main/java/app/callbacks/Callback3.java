/*
 * Declares a callback taking three Object arguments and returning Object, typed as a Kotlin
 * Function.
 */
package app.callbacks;

import kotlin.Function;

public interface Callback3 extends Function {
    Object invoke(Object arg, Object arg1, Object arg2);
}
