package fi.selbenix.maggio.library.notifications;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Runnable holding two arguments and a selector. The constructor takes the first argument, then
 * the selector, then the second.
 */
public final class ProcessMessageRunnable implements Runnable {
    public final int selector;
    public final Object first;
    public final Object second;

    public ProcessMessageRunnable(Object first, int selector, Object second) {
        this.selector = selector;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int selector = this.selector;
        Object second = this.second;
        Object first = this.first;
        // 0 handles a RemoteMessage. Any other value, including 3, handles a Bundle.
        switch (selector) {
            case 0:
                NotificationsManager.processRemoteMessage((RemoteMessage) first, (NotificationsManager) second);
                return;
            default:
                NotificationsManager.processBundle((Bundle) first, (NotificationsManager) second);
                return;
        }
    }
}
