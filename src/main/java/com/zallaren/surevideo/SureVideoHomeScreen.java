/*
 * Bodiless MainActivity subclass, a separate component SureVideoScreen toggles as kiosk home.
 */
package com.zallaren.surevideo;

import com.zallaren.surevideo.fragmentview.MainActivity;

public class SureVideoHomeScreen extends MainActivity {
}
