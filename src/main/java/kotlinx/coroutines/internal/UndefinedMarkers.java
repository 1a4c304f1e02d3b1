/*
 * Three Symbol sentinels for null, done and uninitialized states, each a separate object that code
 * can tell apart from real values by reference.
 */
package kotlinx.coroutines.internal;

import kotlinx.coroutines.internal.Symbol;

public abstract class UndefinedMarkers {
    public static final Symbol nullMarker = new Symbol("NULL");
    public static final Symbol doneMarker = new Symbol("DONE");
    public static final Symbol uninitializedMarker = new Symbol("UNINITIALIZED");
}
