/*
 * Builds a Notification.Builder bound to a context and a notification channel id, through one
 * static call.
 */
package app.compat.notification;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {

    public static Notification.Builder createBuilder(Context mContext, String mChannelId) {
        return new Notification.Builder(mContext, mChannelId);
    }
}
