/*
 * A ViewPager that adds nothing beyond the two-argument constructor used when inflating from XML.
 */
package com.zallaren.surevideo.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerCustom extends ViewPager {

    public ViewPagerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
