/*
 * Mutable holder for a PlayListDetails source, a names array, an enabled flag and a Callback.
 */
package model;

import app.media.PlayListDetails;

import app.license.Callback;

public class SettingsHolder {
    public PlayListDetails source;
    public String[] names;
    public boolean enabled;
    public Callback callback;

    public SettingsHolder(PlayListDetails source, String[] names, boolean enabled, Callback callback) {
        this.source = source;
        // The array reference is stored as passed, so later changes to it show here.
        this.names = names;
        this.enabled = enabled;
        this.callback = callback;
    }
}
