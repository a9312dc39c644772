package fi.selbenix.maggio.library.notifications;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Runnable holding two arguments and a selector. The constructor takes the first argument, then
 * the selector, then the second.
 */
public final /* synthetic */ class NotificationsManager$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;

    public /* synthetic */ NotificationsManager$$ExternalSyntheticLambda0(Object first, int classId, Object second) {
        this.$r8$classId = classId;
        this.f$0 = first;
        this.f$1 = second;
    }

    @Override
    public final void run() {
        int classId = this.$r8$classId;
        Object second = this.f$1;
        Object first = this.f$0;
        // 0 handles a RemoteMessage. Any other value, including 3, handles a Bundle.
        switch (classId) {
            case 0:
                NotificationsManager.$r8$lambda$OxsBxQ0WdjsFP5P2Iaf9eeSVnA8((RemoteMessage) first, (NotificationsManager) second);
                return;
            default:
                NotificationsManager.$r8$lambda$dIzcDHt6upZucQsd0TJQb10H0JI((Bundle) first, (NotificationsManager) second);
                return;
        }
    }
}
