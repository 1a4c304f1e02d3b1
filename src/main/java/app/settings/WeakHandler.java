package app.settings;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    /**
     * Held weakly so queued messages do not keep the listener alive. Messages arriving before a
     * listener is set, or after it is collected, are dropped.
     */
    private WeakReference listenerRef;

    public void setListener(MessageHandler mhandler) {
        this.listenerRef = new WeakReference(mhandler);
    }

    public void handleMessage(Message msg) {
        MessageHandler mhandler;
        if (this.listenerRef != null && (mhandler = (MessageHandler) this.listenerRef.get()) != null) {
            mhandler.handleMessage(msg);
        }
    }
}
