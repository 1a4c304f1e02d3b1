/*
 * Receives Android Message objects from whoever holds the handler.
 */
package app.settings;

import android.os.Message;

public interface MessageHandler {
    void handleMessage(Message m);
}
