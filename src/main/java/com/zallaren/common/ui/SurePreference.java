package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.StyleableRes;
import app.ids.ViewIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * SurePreference
 * 
 * Preference element that shows an optional icon
 */
public final class SurePreference extends Preference {
    private Drawable icon;
    
    public SurePreference(Context context, Drawable icon) {
        super(context);
        this.icon = icon;
        setLayoutResource(LayoutIds.sure_preference);
    }
    
    public SurePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(LayoutIds.sure_preference);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.SurePreference, defStyle, 0);
        icon = typedArray.getDrawable(StyleableRes.SurePreference_icon);
        typedArray.recycle();
    }
    
    @Override
    public final Drawable getIcon() {
        return this.icon;
    }
    
    @Override
    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }
    
    @Override
    public final void onBindView(View view) {
        super.onBindView(view);
        
        ImageView imageView = (ImageView) view.findViewById(ViewIds.preference_icon);
        if (imageView != null && icon != null) {
            imageView.setImageDrawable(icon);
        } else if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }
}
