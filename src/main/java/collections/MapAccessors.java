/*
 * Looks up a key in a map and throws when the key is absent.
 */
package collections;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.NoSuchElementException;

abstract class MapAccessors {
    public static final Object getOrThrow(Map map, Object key) {
        // A null map fails here, before any lookup.
        Intrinsics.checkNotNullParameter(map, "<this>");
        Object obj = map.get(key);
        // containsKey runs only after a null result, so a key mapped to null returns null.
        if (obj != null || map.containsKey(key)) {
            return obj;
        }
        throw new NoSuchElementException("Key " + key + " is missing in the map.");
    }
}
