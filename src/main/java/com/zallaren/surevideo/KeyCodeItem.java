package com.zallaren.surevideo;

/**
 * Holds an action label and its key code text for KeyCodeAdapter.
 */
public class KeyCodeItem {
    String action;
    String keyCode;

    public KeyCodeItem(String str, String str2) {
        this.action = str;
        this.keyCode = str2;
    }
}
