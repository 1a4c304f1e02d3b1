// Stand-in for CircularReveal's io.codetail.widget.RevealFrameLayout, which is not served by any registry here.
// A FrameLayout that implements the app's own app.compat.reveal.RevealHost, so that
// app.compat.reveal.RevealAnimations.createReveal accepts a child of it; it records the reveal state of
// the child being revealed, and the framework's circular reveal does the clipping.
package io.codetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.compat.reveal.RevealHost;

public class RevealFrameLayout extends FrameLayout implements RevealHost {
    private RevealState revealState;

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addRevealState(RevealState revealState) {
        this.revealState = revealState;
    }
}
