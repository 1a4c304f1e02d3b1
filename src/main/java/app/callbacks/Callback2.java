/*
 * Declares a callback taking two Object arguments and returning Object, typed as a Kotlin
 * Function.
 */
package app.callbacks;

import kotlin.Function;

public interface Callback2 extends Function {
    Object invoke(Object arg, Object arg1);
}
