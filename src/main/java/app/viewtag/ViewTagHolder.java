/*
 * A per-view holder with a list of entries; dispose hands the last entry, when there is one, to
 * n_2.a.
 */
package app.viewtag;

import androidx.appcompat.app.n_2;

import collections.ListIndices;

import java.util.ArrayList;

final class ViewTagHolder {

    private final ArrayList listeners = new ArrayList();

    public ViewTagHolder() {}

    /**
     * 列表非空时处理其最后一个元素
     */
    public final void dispose() {
        int i = ListIndices.lastIndex(listeners);
        if (i > -1) {
            n_2.a(listeners.get(i));
            throw null;
        }
    }

}
