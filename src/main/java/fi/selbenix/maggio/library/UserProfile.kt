package fi.selbenix.maggio.library

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParseException
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.notifications.PushNotificationsConfiguration
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.maggio.library.io.AppConfigParser
import fi.selbenix.maggio.library.io.AppConfigUpdate
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.BehaviorSubject
import java.lang.ref.WeakReference

/**
 * The user's stored state, kept in the app's legacy preferences: the app config that
 * AppConfigUpdate stores there (parsed again when it changes), the sign-in state, and the user's
 * settings. One instance a process.
 */
class UserProfile private constructor(context: Context) : AppConfigUpdate.Listener {
    private val prefs: SharedPreferences = AndroidVersionUtils.legacyPreferences(context)
    private val appContext: Context = context.applicationContext
    private val appConfigListeners = mutableListOf<WeakReference<AppConfigListener>>()
    private var parsedConfigJson: String? = null
    private var parsedConfig: AppConfig? = null

    fun interface AppConfigListener {
        fun onAppConfigUpdated()
    }

    init {
        AppConfigUpdate.INSTANCE.addUpdateListener(this)
    }

    /** The stored app config, parsed once for each stored JSON; null until the first sync. */
    @get:JvmName("appConfigValue")
    val appConfig: AppConfig?
        @Synchronized get() {
            val json = prefs.getString(WHO_AM_I, null)
            if (json != parsedConfigJson) {
                parsedConfigJson = json
                parsedConfig = json?.let {
                    try {
                        // Gson reads the plain fields, the parser builds the rest (colours, tabs, bars).
                        AppConfig.fromJson(it).also { config -> AppConfigParser(appContext).parse(it, config) }
                    } catch (e: JsonParseException) {
                        Log.warn(e)
                        null
                    }
                }
            }
            return parsedConfig
        }

    /** The app config's tabs (special tabs left out: the parser moves them to specialTabsConfiguration). */
    val tabConfigurations: Array<TabConfiguration>?
        get() = appConfig?.tabConfigurations

    /** The tabs that some tab group of the config names; all tabs when the config has no groups. */
    fun getTabConfigurationsFilteredWithTabGroups(): Array<TabConfiguration>? {
        val config = appConfig ?: return null
        val groups = config.tabGroups ?: return config.tabConfigurations
        val ids = groups.flatMap { it.tabs.orEmpty() }.toSet()
        return config.tabConfigurations?.filter { it.identifier in ids }?.toTypedArray()
    }

    @get:JvmName("tabConfigurationsFilteredWithTabGroupsValue")
    val tabConfigurationsFilteredWithTabGroups: Array<TabConfiguration>?
        get() = getTabConfigurationsFilteredWithTabGroups()

    /** The function form of [appConfig], as Java and some Kotlin callers name it. */
    fun getAppConfig(): AppConfig? = appConfig

    val appConfigETag: String?
        get() = prefs.getString(WHO_AM_I_ETAG, null)

    fun clearETags() = prefs.editAndApply { remove(WHO_AM_I_ETAG) }

    /** Listeners are held weakly, as AppConfigUpdate holds its own. */
    fun addAppConfigListener(listener: AppConfigListener) {
        synchronized(appConfigListeners) { appConfigListeners.add(WeakReference(listener)) }
    }

    override fun onAppConfigUpdated() {
        val listeners = synchronized(appConfigListeners) {
            appConfigListeners.removeAll { it.get() == null }
            appConfigListeners.mapNotNull { it.get() }
        }
        val notify = Runnable { listeners.forEach { it.onAppConfigUpdated() } }
        // Listeners update the UI: an update that ends on a background thread (the asset pack's
        // callback queue) reaches them on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run() else UiThreadExecutor.execute(notify)
    }

    var storageLocation: StorageOption
        get() = prefs.getString(STORAGE_LOCATION, null)?.let { name -> StorageOption.values().firstOrNull { it.name == name } }
            ?: StorageOption.INTERNAL
        set(value) = prefs.editAndApply { putString(STORAGE_LOCATION, value.name) }

    val userName: String?
        get() = prefs.getString(USERNAME, null)

    fun setUserName(userName: String?) = prefs.editAndApply { putString(USERNAME, userName) }

    val externalUserId: String?
        get() = prefs.getString(EXTERNAL_USER_ID, null)

    fun setExternalUserId(externalUserId: String?) {
        prefs.editAndApply { putString(EXTERNAL_USER_ID, externalUserId) }
        externalUserIdSubject.onNext(fi.selbenix.common.Optional(externalUserId))
    }

    /** The token that a sign-in page or an external login handed over. */
    val authorization: String?
        get() = prefs.getString(AUTHORIZATION, null)

    fun setTokenAuthorization(token: String?) = prefs.editAndApply { putString(AUTHORIZATION, token) }

    /** The entitlements token (JWT) of the signed-in user. */
    var distfreeToken: String?
        get() = prefs.getString(DISTFREE_TOKEN, null)
        set(value) = prefs.editAndApply { putString(DISTFREE_TOKEN, value) }

    val isAuthenticated: Boolean
        get() = authorization != null || distfreeToken != null

    fun clearAuthorization() {
        prefs.editAndApply {
            remove(AUTHORIZATION)
            remove(DISTFREE_TOKEN)
            remove(USERNAME)
        }
        setExternalUserId(null)
    }

    var inAppPurchaseDescriptions: InAppPurchaseDescriptions?
        get() = prefs.getString(IAP_DESCRIPTIONS, null)?.let { InAppPurchaseDescriptions.fromJson(it) }
        set(value) = prefs.editAndApply { putString(IAP_DESCRIPTIONS, value?.jsonRepresentation()) }

    var lastAlertIdentifier: String?
        get() = prefs.getString(LAST_ALERT_IDENTIFIER, null)
        set(value) = prefs.editAndApply { putString(LAST_ALERT_IDENTIFIER, value) }

    fun removeLastAlertIdentifier() = prefs.editAndApply { remove(LAST_ALERT_IDENTIFIER) }

    fun setZoomFactor(zoomFactor: Float) = prefs.editAndApply { putFloat(ZOOM_FACTOR, zoomFactor) }

    val pushNotificationsConfiguration: PushNotificationsConfiguration?
        get() = appConfig?.pushNotificationsConfiguration

    var areUserVisiblePushNotificationsEnabled: Boolean
        get() = prefs.getBoolean(PUSH_ENABLED, true)
        set(value) = prefs.editAndApply { putBoolean(PUSH_ENABLED, value) }

    /** The user's own on/off choices by push topic id, over the topics' defaults. */
    var pushTopicEnableOverrides: Map<String, Boolean>
        get() = prefs.getString(PUSH_TOPIC_OVERRIDES, null)?.let {
            @Suppress("UNCHECKED_CAST")
            Gson().fromJson(it, Map::class.java) as Map<String, Boolean>
        } ?: emptyMap()
        set(value) = prefs.editAndApply { putString(PUSH_TOPIC_OVERRIDES, Gson().toJson(value)) }

    companion object {
        private const val PREFIX = "fi.selbenix.maggio.library.UserProfile."
        const val WHO_AM_I = PREFIX + "WHO_AM_I"
        const val WHO_AM_I_ETAG = PREFIX + "WHO_AM_I_ETAG"
        const val USERNAME = PREFIX + "USERNAME"
        private const val EXTERNAL_USER_ID = PREFIX + "externalUserId"
        private const val AUTHORIZATION = PREFIX + "AUTHORIZATION"
        private const val DISTFREE_TOKEN = PREFIX + "DISTFREE_TOKEN"
        private const val STORAGE_LOCATION = PREFIX + "STORAGE_LOCATION"
        private const val IAP_DESCRIPTIONS = PREFIX + "IAP_DESCRIPTIONS"
        private const val LAST_ALERT_IDENTIFIER = PREFIX + "LAST_ALERT_IDENTIFIER"
        private const val ZOOM_FACTOR = PREFIX + "ZOOM_FACTOR"
        private const val PUSH_ENABLED = PREFIX + "PUSH_ENABLED"
        private const val PUSH_TOPIC_OVERRIDES = PREFIX + "PUSH_TOPIC_OVERRIDES"

        private var instance: UserProfile? = null
        private val externalUserIdSubject = BehaviorSubject.create<fi.selbenix.common.Optional<String>>()

        /** Emits the external user id (empty when signed out) as it changes. */
        @JvmStatic
        val externalUserIdObservable: Observable<fi.selbenix.common.Optional<String>> = externalUserIdSubject

        @JvmStatic
        @Synchronized
        fun newInstance(context: Context?): UserProfile? =
            instance ?: context?.let { UserProfile(it.applicationContext) }?.also {
                instance = it
                externalUserIdSubject.onNext(fi.selbenix.common.Optional(it.externalUserId))
            }

        @JvmStatic
        fun nonNullInstance(context: Context): UserProfile = newInstance(context)!!
    }

    private val uiContext: Context = context.applicationContext

    /** The library screens' look (colours, tab bar, buttons) from the current app config. */
    val uIConfiguration: fi.selbenix.maggio.library.ui.config.UiConfiguration
        get() = fi.selbenix.maggio.library.ui.config.UiConfiguration(uiContext, appConfig)

    /** The text size factor that settings set (1, 1.5 or 2). */
    val zoomFactor: Float
        get() = prefs.getFloat(ZOOM_FACTOR, 1f)
}
