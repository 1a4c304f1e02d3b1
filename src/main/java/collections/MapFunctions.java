/*
 * Static entry points that forward each call unchanged to MapOperations or MapSupport and return
 * their results.
 */
package collections;

import functions.Transform;

import java.util.Map;

/**
 * Callers can use this one class without knowing which helper class provides each map function.
 */
public abstract class MapFunctions extends MapFunctionsBase {
    public static Map emptyMapInstance() {
        return MapOperations.emptyMapInstance();
    }

    public static Map mapValues(Map map, Transform transform) {
        return MapOperations.mapValues(map, transform);
    }

    public static Map toMapFrom(Iterable iterable) {
        return MapOperations.toMapFrom(iterable);
    }

    public static Object getOrDefaultValue(Map map, Object key) {
        return MapOperations.getOrDefaultValue(map, key);
    }

    public static Map toMapCopy(Map map) {
        return MapOperations.toMapCopy(map);
    }

    /**
     * Two empty-map entry points exist: emptyMapInstance goes through MapOperations, while this
     * one goes through MapSupport.
     */
    public static Map emptyMap() {
        return MapSupport.emptyMap();
    }

    public static int mapCapacity(int i) {
        return MapSupport.mapCapacity(i);
    }

    public static Map readOnlyMap(Map map) {
        return MapSupport.readOnlyMap(map);
    }
}
