/*
 * Reports which capability and transport ids a NetworkRequest carries, as int arrays. From S on,
 * the request supplies the ids itself. Below S, each id of a fixed list is asked of the request
 * and only the ones it reports are kept, in list order rather than numeric order. getIds hands
 * back a separate fixed array of ids.
 */
package app.network;

import android.net.NetworkRequest;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;

/**
 * On S and above the ids come from the request itself; below S, each id of a fixed list is
 * probed on the request.
 */
public abstract class NetworkRequestUtils {

    /**
     * getIds returns this array by reference, so a caller that writes into the result changes it
     * for every later caller.
     */
    private static final int[] transportIds = new int[]{13, 15, 14};

    public static final int[] getIds() {
        return NetworkRequestUtils.transportIds;
    }

    public static final int[] getCapabilities(NetworkRequest request) {
        int[] array;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            array = request.getCapabilities();
        } else {
            int[] array2 = new int[]{17, 5, 2, 10, 29, 19, 3, 32, 7, 4, 12, 36, 23, 0, 33, 20, 11, 13, 18, 21, 15, 35, 34, 8, 1, 25, 14, 16, 6, 9};
            Collection<Integer> collection = new ArrayList();
            // The bound 30 equals the length of array2, so the list and the bound must change
            // together or ids go unprobed.
            for (int i = 0; i < 30; ++i) {
                int id = array2[i];
                if (request.hasCapability(id)) {
                    collection.add(id);
                }
            }
            // The result keeps insertion order and is empty when the request reports none of the
            // listed ids.
            array = CollectionsKt.toIntArray(collection);
        }
        return array;
    }

    public static final int[] getTransports(NetworkRequest request) {
        int[] array;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            array = request.getTransportTypes();
        } else {
            int[] array2 = new int[]{2, 0, 3, 6, 10, 9, 8, 4, 1, 5};
            Collection<Integer> collection = new ArrayList();
            // The bound 10 equals the length of array2 just above.
            for (int i = 0; i < 10; ++i) {
                int id = array2[i];
                if (request.hasTransport(id)) {
                    collection.add(id);
                }
            }
            array = CollectionsKt.toIntArray(collection);
        }
        return array;
    }
}
