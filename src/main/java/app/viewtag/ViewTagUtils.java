/*
 * Keeps one ViewTagHolder per view, stored as a view tag under tagIdSecond and created lazily on
 * first access. The two dispose methods walk the views returned by u0_2.a and t0_2.a and call
 * dispose on each view's holder. setFlagTag stores a Boolean under the other tag id.
 */
package app.viewtag;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.t0_2;
import androidx.core.view.u0_2;

import java.util.Iterator;

public abstract class ViewTagUtils {
    private static final int tagKeyRoot = ViewIds.tagIdSecond;
    // Boolean
    private static final int tagKeyFlag = ViewIds.tagIdFirst;

    /**
     * 释放该视图所得序列中每个视图的标签持有者
     */
    public static final void disposeViewTree(View view) {
        for (Iterator iterator = u0_2.a(view).iterator(); iterator.hasNext();) {
            View v = (View) iterator.next();
            ViewTagHolder holder = getTagHolder(v);
            holder.dispose();
        }

    }

    /**
     * 释放该视图组所得序列中每个视图的标签持有者
     */
    public static final void disposeChildren(ViewGroup viewGroup) {
        for (Iterator iterator = t0_2.a(viewGroup).iterator(); iterator.hasNext();) {
            View view = (View) iterator.next();
            ViewTagHolder holder = ViewTagUtils.getTagHolder(view);
            holder.dispose();
        }

    }

    private static final ViewTagHolder getTagHolder(View view) {

        int i = tagKeyRoot;
        // A view without a holder gets a new empty one attached here, so disposing such a view
        // first creates and stores that holder.
        ViewTagHolder holder = (ViewTagHolder) view.getTag(i);
        if (holder == null) {
            holder = new ViewTagHolder();
            view.setTag(i, holder);
        }

        return holder;
    }

    /**
     * 在视图上设置布尔标志标签
     */
    public static final void setFlagTag(View view, boolean flag) {
        view.setTag(tagKeyFlag, Boolean.valueOf(flag));
    }


}
