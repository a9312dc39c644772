/*
 * Firebase messaging service that forwards incoming messages to the NotificationsManager. It also
 * records token changes in preferences for PushNotificationRegisterer to act on.
 */
package fi.selbenix.maggio.library.notifications

import android.content.SharedPreferences
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.Provider

class RichiePushFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Looked up on each use; when none is provided, messages and token updates are ignored.
     */
    private val notificationsManager: NotificationsManager?
        get() {
            return Provider.notificationsManager.get() as NotificationsManager?
        }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        notificationsManager?.processMessage(remoteMessage)
    }

    override fun onNewToken(token: String) {
        val preferences: SharedPreferences = AndroidVersionUtils.legacyPreferences(this)

        val oldToken = preferences.getString(TOKEN_KEY, null)

        // The token is saved before the manager is called, so the registration update reads the
        // new one. With no earlier token, oldToken is null, and putting null removes the pending
        // key, so nothing is deregistered.
        preferences.edit().putString(TOKEN_KEY, token).apply()

        // The replaced token is deregistered on the next registration update
        if (oldToken != token) preferences.edit().putString(PENDING_FOR_DEREGISTER_TOKEN_KEY, oldToken).apply()
        notificationsManager?.updateRegistration()
    }

    companion object {
        /**
         * Keys shared with PushNotificationRegisterer, which reads both through the same
         * legacyPreferences call.
         */
        const val TOKEN_KEY = "push_instance_token"
        const val PENDING_FOR_DEREGISTER_TOKEN_KEY = "pending_token"
    }
}
