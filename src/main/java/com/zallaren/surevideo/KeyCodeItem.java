/*
 * Pairs a key code label with its action text; KeyCodeAdapter reads both fields directly.
 */
package com.zallaren.surevideo;

public class KeyCodeItem {
    String keyCode;
    String action;

    public KeyCodeItem(String keyCode, String action) {
        this.keyCode = keyCode;
        this.action = action;
    }
}
