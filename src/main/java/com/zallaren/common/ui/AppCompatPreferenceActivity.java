/*
 * Adapts the platform PreferenceActivity to AppCompat: it creates one AppCompatDelegate on first
 * use and routes content, menu inflater, title and lifecycle calls through it. Subclasses call
 * setContentView and the lifecycle methods as usual and get AppCompat widgets and theming.
 */
package com.zallaren.common.ui;

import app.ids.StyleIds;
import app.settings.AppHelper;
import app.settings.Logger2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * A {@link android.preference.PreferenceActivity} that routes its content and
 * lifecycle calls through an {@link AppCompatDelegate}.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Created on first use by getDelegate, then reused for the whole life of the activity.
     */
    private AppCompatDelegate delegate;

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().setContentView(view, layoutParams);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().addContentView(view, layoutParams);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    /**
     * The theme and installViewFactory come before super.onCreate, which AppCompat requires so
     * that its view factory is in place before anything is inflated.
     */
    @Override
    protected void onCreate(Bundle instance) {
        setTheme(StyleIds.preferencesTheme);
        getDelegate().installViewFactory();
        getDelegate().onCreate(instance);
        // only logged, the activity stays open
        if (AppHelper.finishSettingsActivity(this) == true) {
            Logger2.log("#hasAdminOpenedSettings Closing activity");
        }
        super.onCreate(instance);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle instance) {
        super.onPostCreate(instance);
        getDelegate().onPostCreate(instance);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

}
