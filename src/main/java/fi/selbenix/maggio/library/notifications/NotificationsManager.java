/*
 * Receives push messages, either as FCM RemoteMessages or as Bundles, and queues their handling on
 * an AppStateExecutor. A message's notification part becomes a long toast on the main thread,
 * shown only when a push configuration exists. Its data part is handed to a data handler from the
 * push config provider, which is looked up on each use. The class also asks once for the
 * notification permission and refreshes push registration through the registerer.
 */
package fi.selbenix.maggio.library.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.firebase.messaging.RemoteMessage;

import fi.selbenix.common.Log;
import fi.selbenix.common.notifications.PushNotificationDataHandler;
import fi.selbenix.common.notifications.PushNotificationsConfiguration;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.maggio.library.AppStateExecutor;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.LaunchActivity;
import fi.selbenix.maggio.library.util.ForegroundToastPoster;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationsManager {

    /**
     * Message processing and registration updates are handed to this executor, so they do not run
     * inside the public calls.
     */
    private final AppStateExecutor appStateExecutor;

    private final Context context;
    /**
     * Kept in memory only, so it allows one request per manager instance. A new instance may ask
     * again.
     */
    private boolean hasAskedForNotificationPermission;

    /**
     * Read only for the stored "push_instance_token".
     */
    private final SharedPreferences preferences;

    private final PushNotificationRegisterer registerer;

    public NotificationsManager(Context context, UserProfile userProfile) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(userProfile, "userProfile");
        this.context = context;
        this.preferences = AndroidVersionUtils.legacyPreferences(context);
        this.registerer = new PushNotificationRegisterer(context, userProfile);
        this.appStateExecutor = new AppStateExecutor();
    }

    /**
     * Fetched afresh on each call and may be null.
     */
    private final IPushNotificationConfigProvider getPushNotificationConfigProvider() {
        return (IPushNotificationConfigProvider) Provider.INSTANCE.getPushNotificationConfigProvider().get();
    }

    /**
     * A new handler is created for each message. If the provider or its handler is null,
     * checkNotNull throws a NullPointerException. The default channel, the download icon,
     * LaunchActivity and no extra flags are passed on.
     */
    private final void handleNotification(Map<String, String> data) {
        PushNotificationDataHandler pushNotificationDataHandler;
        IPushNotificationConfigProvider pushNotificationConfigProvider = getPushNotificationConfigProvider();
        if (pushNotificationConfigProvider != null) {
            pushNotificationDataHandler = pushNotificationConfigProvider.createPushNotificationDataHandler(this.context);
        } else {
            pushNotificationDataHandler = null;
        }
        Intrinsics.checkNotNull(pushNotificationDataHandler);
        pushNotificationDataHandler.handleNotification(data, R.string.default_notification_channel_id, R.drawable.issue_download_notification_small_icon, LaunchActivity.class, 0);
    }

    /**
     * A missing token or task id is only logged. The data is still handled.
     */
    private final void processData(Map<String, String> data) {
        if (data == null) {
            Log.warn("Wrong data in FCM message");
            return;
        }
        String token = this.preferences.getString("push_instance_token", null);
        String taskId = data.get("task_id");
        if (token == null) {
            Log.warn("No token stored available.");
        }
        if (taskId == null) {
            Log.warn("Notification id is missing from  message");
        }
        handleNotification(data);
    }

    /**
     * Only the presence of a configuration is checked, not its contents.
     */
    private final void processNotification(RemoteMessage.Notification notification) {
        PushNotificationsConfiguration pushNotificationsConfiguration;
        IPushNotificationConfigProvider pushNotificationConfigProvider = getPushNotificationConfigProvider();
        if (pushNotificationConfigProvider != null) {
            pushNotificationsConfiguration = pushNotificationConfigProvider.getPushNotificationConfig();
        } else {
            pushNotificationsConfiguration = null;
        }
        if (notification != null && pushNotificationsConfiguration != null) {
            showNotificationToast(notification);
        }
    }

    /**
     * The grant result is ignored, and registration is updated either way.
     */
    private static final void onNotificationPermissionResult(NotificationsManager notificationsManager, Boolean granted) {
        Intrinsics.checkNotNullParameter(notificationsManager, "this$0");
        notificationsManager.updateRegistration();
    }

    private final void showNotificationToast(RemoteMessage.Notification notification) {
        // Posting to the main looper makes the toast show from the main thread, whatever thread
        // the processing runs on.
        new Handler(Looper.getMainLooper()).post(() -> showToastForNotification$lambda$1(notification));
    }

    /**
     * A notification without a body, or no registered toast poster, shows nothing.
     */
    private static final void showToastForNotification$lambda$1(RemoteMessage.Notification notification) {
        Intrinsics.checkNotNullParameter(notification, "$notification");
        String body = notification.getBody();
        if (body != null) {
            ForegroundToastPoster foregroundToastPoster = (ForegroundToastPoster) Provider.INSTANCE.getToastPoster().get();
            if (foregroundToastPoster != null) {
                foregroundToastPoster.post(body, Toast.LENGTH_LONG);
            }
        }
    }

    private static final void updateRegistration$lambda$0(NotificationsManager notificationsManager) {
        Intrinsics.checkNotNullParameter(notificationsManager, "this$0");
        notificationsManager.registerer.updateRegistrationIfNeeded();
    }

    /**
     * True only when the bundle holds "task_id" as a string.
     */
    public final boolean checkNotificationFromBundle(Bundle bundle) {
        String taskId;
        if (bundle == null || (taskId = bundle.getString("task_id")) == null) {
            return false;
        }
        return true;
    }

    /**
     * Acts only on API 33 and up, when notifications are disabled and this instance has not asked
     * yet. AndroidX requires registerForActivityResult to be called before the activity is
     * started, so call this early in the activity's lifecycle.
     */
    public final void requestNotificationPermissionIfNeeded(AppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !AndroidVersionUtils.areNotificationsEnabled(activity) && !this.hasAskedForNotificationPermission) {
            activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    granted -> onNotificationPermissionResult(this, granted)).launch("android.permission.POST_NOTIFICATIONS");
            // Set after the launch, so later calls on this instance do nothing.
            this.hasAskedForNotificationPermission = true;
        }
    }

    /**
     * The registerer's update runs later, on the executor.
     */
    public final void updateRegistration() {
        this.appStateExecutor.execute(() -> updateRegistration$lambda$0(this));
    }

    /**
     * A null bundle is accepted and later ignored by processBundle.
     */
    public final void processMessage(Bundle bundle) {
        this.appStateExecutor.execute(new ProcessMessageRunnable(bundle, 3, this));
    }

    public final void processMessage(RemoteMessage remoteMessage) {
        Intrinsics.checkNotNullParameter(remoteMessage, "message");
        this.appStateExecutor.execute(new ProcessMessageRunnable(remoteMessage, 0, this));
    }

    /**
     * Builds the data map from "task_id" plus each data key from the provider. A key the bundle
     * lacks is stored with a null value. For example, a bundle with only task_id "7" gives task_id
     * mapped to "7" and every provider key mapped to null.
     */
    private static final void processMessage$lambda$2(Bundle bundle, NotificationsManager notificationsManager) {
        Intrinsics.checkNotNullParameter(notificationsManager, "this$0");
        if (bundle != null) {
            Map<String, String> map = new ArrayMap<>();
            map.put("task_id", bundle.getString("task_id"));
            IPushNotificationConfigProvider pushNotificationConfigProvider = notificationsManager.getPushNotificationConfigProvider();
            if (pushNotificationConfigProvider != null) {
                Iterable<String> pushNotificationDataKeys = pushNotificationConfigProvider.getPushNotificationDataKeys();
                if (pushNotificationDataKeys != null) {
                    for (String key : pushNotificationDataKeys) {
                        map.put(key, bundle.getString(key));
                    }
                }
            }
            notificationsManager.processData(map);
        }
    }

    /**
     * The toast for the notification part is posted before the data part is handled.
     */
    private static final void processMessage$lambda$3(RemoteMessage message, NotificationsManager notificationsManager) {
        Intrinsics.checkNotNullParameter(message, "$message");
        Intrinsics.checkNotNullParameter(notificationsManager, "this$0");
        Log.info("Received push notification: " + message);
        notificationsManager.processNotification(message.getNotification());
        notificationsManager.processData(message.getData());
    }

    /**
     * Runs the work directly on the caller's thread, without going through the executor.
     */
    public static void processRemoteMessage(RemoteMessage message, NotificationsManager manager) {
        processMessage$lambda$3(message, manager);
    }

    /**
     * Also runs directly, on the caller's thread. A null bundle does nothing.
     */
    public static void processBundle(Bundle bundle, NotificationsManager manager) {
        processMessage$lambda$2(bundle, manager);
    }
}
