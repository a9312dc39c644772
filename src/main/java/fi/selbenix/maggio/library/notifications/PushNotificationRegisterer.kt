/*
 * Keeps the backend's record of this device's push token, enabled topics and external user id in
 * step with local state. State is seeded from preferences and config on construction.
 * updateRegistrationIfNeeded compares that state against the token saved by the messaging service,
 * the topics derived from config and user settings, and version values stored in preferences. When
 * something differs it builds a JSON body, sends it through NotificationRequestHandler and records
 * the new values. A token queued for removal is sent as a deregistration. Each external user id
 * emission runs this check.
 */
package fi.selbenix.maggio.library.notifications

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import fi.selbenix.common.Log
import fi.selbenix.common.UserAgent
import fi.selbenix.common.analytics.AppInstallIdentifier
import fi.selbenix.common.notifications.PushNotificationsConfiguration
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.Librarian
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.analytics.sendNotificationsSubscriptionStatus
import fi.selbenix.maggio.library.notifications.settingsui.PushNotificationSettings
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.rxjava.disposables.CompositeDisposable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * @exclude

 * Keeps the push notification token and active topics registered with the notification backend.
 */
class PushNotificationRegisterer(private val context: Context, private val userProfile: UserProfile) {
    /**
     * Limits the analytics subscription status to at most once per instance; it is set even when
     * no token exists.
     */
    private var initialStatusSentToAnalytics = false
    private val disposeBag = CompositeDisposable()
    /**
     * Token last reported; compared in updateRegistrationIfNeeded to detect a new token.
     */
    private var currentToken: String?
    private val preferences: SharedPreferences
    private var currentActiveTopics: List<String>
    /**
     * Starts null, so the first check with a non-null external user id counts as a change and
     * forces registration.
     */
    private var currentExternalUserId: String? = null

    init {
        preferences = AndroidVersionUtils.legacyPreferences(context)
        // Seeded from the saved token, so the first check treats a token as new only if the
        // messaging service replaced it after construction.
        currentToken = preferences.getString(RichiePushFirebaseMessagingService.TOKEN_KEY, null)
        currentActiveTopics = emptyList()
        pushNotificationConfigProvider?.pushNotificationConfig?.apply {
            currentActiveTopics = currentActiveTopicsFromConfig(this)
        }

        // Each external user id emission re-runs the registration check; the subscription is held
        // in disposeBag.
        UserProfile.externalUserIdObservable.subscribeBy {
            updateRegistrationIfNeeded()
        }.disposeIn(disposeBag)
    }

    private fun currentActiveTopicsFromConfig(pushNotificationConfig: PushNotificationsConfiguration): List<String> {
        val userProfile = userProfile ?: return emptyList()
        val pushSettings = PushNotificationSettings(userProfile, pushNotificationConfig)
        val userVisibleNotificationsEnabled = pushSettings.areUserVisiblePushNotificationsEnabled

        // Example: topic a named 'News' and topic b with no name are both enabled while
        // user-visible notifications are off; the result is [b]. A topic with a null id is logged
        // and dropped.
        return pushNotificationConfig.topics.mapNotNull { topic ->
            val topicId = topic.id ?: run { Log.warn("null topic or null id found"); null }
            val finalId = topicId?.takeIf { id ->
                val topicIsEnabled = pushSettings.isTopicEnabled(id)
                val userFacingIsAllowed = topic.name == null || userVisibleNotificationsEnabled
                topicIsEnabled && userFacingIsAllowed
            }
            finalId
        }
    }

    private fun deregisterToken(
        token: String,
        appIdentifier: String,
        userAgent: String?,
        buildVersion: String,
        requestHandler: NotificationRequestHandler,
        userUniqueIdentifier: String?,
        areNotificationsEnabled: Boolean
    ) {
        // Deregistration sends an empty topics list and, unlike registration, no sender id.
        val topicsArray = JSONArray()

        val body = JSONObject()

        try {
            body.put("app_id", appIdentifier)
            // app_install_id is included only when a provider exists and returns an id.
            val appInstallIdentifier = AppInstallIdentifier.provider
            if (null != appInstallIdentifier) {
                val appInstallIdentifierId = appInstallIdentifier.getId()
                if (null != appInstallIdentifierId) {
                    body.put("app_install_id", appInstallIdentifierId)
                }
            }
            body.put("firebase_registration_id", token)
            userAgent?.let { body.put("user_agent", it) }
            body.put("topics", topicsArray)
            body.put("version", buildVersion)
            userUniqueIdentifier?.let { body.put("external_user_id", it) }
            body.put("notifications_enabled", areNotificationsEnabled)
        } catch (e: JSONException) {
            Log.error(e)
            return
        }

        Log.info("Deregistering push notification topics for token '$token'")
        requestHandler.deregisterToken(body)
    }

    private val pushNotificationConfigProvider: IPushNotificationConfigProvider?
        get() = Provider.pushNotificationConfigProvider.get() as IPushNotificationConfigProvider?

    private fun registerToken(
        token: String,
        senderId: String,
        appIdentifier: String,
        userAgent: String?,
        topics: List<String>,
        buildVersion: String,
        requestHandler: NotificationRequestHandler,
        userUniqueIdentifier: String?,
        areNotificationsEnabled: Boolean
    ) {
        val topicsArray = JSONArray(topics)

        val body = JSONObject()

        try {
            body.put("app_id", appIdentifier)
            val appInstallIdentifier = AppInstallIdentifier.provider
            if (null != appInstallIdentifier) {
                val appInstallIdentifierId = appInstallIdentifier.getId()
                if (null != appInstallIdentifierId) {
                    body.put("app_install_id", appInstallIdentifierId)
                }
            }
            body.put("firebase_registration_id", token)
            body.put("firebase_sender_id", senderId)
            userAgent?.let { body.put("user_agent", it) }
            body.put("topics", topicsArray)
            body.put("version", buildVersion)
            userUniqueIdentifier?.let { body.put("external_user_id", it) }
            body.put("notifications_enabled", areNotificationsEnabled)
        } catch (e: JSONException) {
            Log.error(e)
            return
        }

        Log.info("Registering push notification topics '$topics' for token '$token'")
        requestHandler.registerToken(body)
    }

    private fun sendInitialStatusIfNotSent() {
        if (!initialStatusSentToAnalytics) {
            // Copied to a local so the null check holds for the call below.
            val currentToken = currentToken
            if (null != currentToken) {
                try {
                    sendNotificationsSubscriptionStatus(currentToken, currentActiveTopics.toTypedArray())
                } catch (e: Exception) {
                    Log.error("Error sending notification subscription status: ${e.message}")
                }
            }
            initialStatusSentToAnalytics = true
        }
    }

    /**
     * Without a push config this does nothing beyond the one-time analytics status.
     */
    fun updateRegistrationIfNeeded() {
        sendInitialStatusIfNotSent()

        var requireUpdate = false
        val selectedToken = preferences.getString(RichiePushFirebaseMessagingService.TOKEN_KEY, null)
        val pendingRemovalToken = preferences.getString(RichiePushFirebaseMessagingService.PENDING_FOR_DEREGISTER_TOKEN_KEY, null)
        pushNotificationConfigProvider?.pushNotificationConfig?.apply {
            // The requests deferred while there was no push config go now.
            NotificationRequestHandler.sendDeferredRequests()
            val appIdentifier = appId
            val userAgent = UserAgent.getUserAgent(context.applicationContext as Application)
            val buildVersion = Librarian.getBuildVersion(context)
            val requestHandler = NotificationRequestHandler

            val notificationSenderId = context.getString(R.string.gcm_defaultSenderId)

            val newActiveTopics = currentActiveTopicsFromConfig(this)
            // A changed token or topic set marks an update. Tracked state and analytics move
            // forward only when a token exists, so with no token the same change is seen again on
            // the next call.
            if (currentToken != selectedToken || currentActiveTopics != newActiveTopics) {
                requireUpdate = true
                if (selectedToken != null) {
                    sendNotificationsSubscriptionStatus(selectedToken, newActiveTopics.toTypedArray())
                    currentToken = selectedToken
                    currentActiveTopics = newActiveTopics
                }
            }

            val osVersion = preferences.getInt("os_version", 0)
            val applicationVersion = preferences.getString("app_version", null)
            val senderId = preferences.getString("firebase_sender_id", null)

            val currentApplicationVersion = AndroidVersionUtils.packageInfo(context).versionName
            val currentOSVersion = Build.VERSION.SDK_INT

            // Registers only when a token exists and something changed: token or topics, the OS
            // SDK level or app version since the last stored registration, a missing stored sender
            // id (as on first run), or a new external user id. Example: after an app update from
            // 1.0 to 1.1 the stored app_version differs, so the same token is registered again.
            requireUpdate = selectedToken != null && (requireUpdate || currentOSVersion != osVersion || currentApplicationVersion != applicationVersion || senderId == null || currentExternalUserId != userProfile.externalUserId)

            currentExternalUserId = userProfile.externalUserId
            if (requireUpdate) {
                registerToken(selectedToken!!, notificationSenderId, appIdentifier, userAgent, newActiveTopics, buildVersion!!, requestHandler, userProfile.externalUserId, AndroidVersionUtils.areNotificationsEnabled(context))
                // Saved right after the request is handed over, so later checks compare against
                // these values.
                preferences.edit()
                        .putInt("os_version", currentOSVersion)
                        .putString("app_version", currentApplicationVersion)
                        .putString("firebase_sender_id", notificationSenderId)
                        .apply()
            }

            // The old token saved by onNewToken is deregistered once and its key removed, so it is
            // not sent again.
            if (null != pendingRemovalToken) {
                deregisterToken(pendingRemovalToken, appIdentifier, userAgent, buildVersion!!, requestHandler, userProfile.externalUserId, AndroidVersionUtils.areNotificationsEnabled(context))
                preferences.edit().remove(RichiePushFirebaseMessagingService.PENDING_FOR_DEREGISTER_TOKEN_KEY).apply()
            }
        }
    }
}
