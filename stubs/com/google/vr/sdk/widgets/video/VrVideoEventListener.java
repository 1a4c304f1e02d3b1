// Stand-in for the Google VR SDK's com.google.vr.sdk.widgets.video.VrVideoEventListener (video widget), which is
// not served by any registry here. Same name and callbacks as the real listener, each empty until overridden.
package com.google.vr.sdk.widgets.video;

public class VrVideoEventListener {
    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }

    public void onClick() {
    }

    public void onNewFrame() {
    }

    public void onCompletion() {
    }
}
