/*
 * Keeps one parsed SDK config in memory and saves its raw JSON in SharedPreferences under
 * "richieappconfig". It also publishes the config to subscribers through a BehaviorSubject. On
 * construction it loads and parses the saved JSON. setAppConfig replaces the config only when the
 * new JSON parses to a non-null value. Parsing uses a Gson instance that has an
 * SdkConfigDeserializer registered for the config class.
 */
package fi.selbenix.common.appconfig

import android.content.SharedPreferences

import fi.selbenix.common.Log
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.subjects.BehaviorSubject

class AppconfigStore<T : SdkConfig>(
    private val configClass: Class<out T>,
    private val preferences: SharedPreferences,
    nestedConfigKey: String? = null
) {
    var appconfigJsonString: String?
        private set
    var appconfig: T?
        private set

    private val gson by lazy {
        GsonProvider.defaultGson.newBuilder()
            .registerTypeAdapter(configClass, SdkConfigDeserializer(configClass, nestedConfigKey))
            .create()
    }

    private val appconfigListenerSubject: BehaviorSubject<T> = BehaviorSubject.create()
    val appconfigListener: CurrentValueObservable<T> = CurrentValueObservable(appconfigListenerSubject)

    init {
        val json = preferences.getString("richieappconfig", null)
        appconfigJsonString = json
        appconfig = parseAppconfig(json).also {
            updateSubject(it)
        }
    }

    private fun parseAppconfig(raw: String?): T? {
        return try {
            // Gson returns null for null input, so a first run with nothing saved yields a null
            // config. Any parse exception is logged and also gives null.
            gson.fromJson(raw, configClass)
        } catch (e: Exception) {
            Log.error(e)
            null
        }
    }

    /**
     * Null configs are skipped, so subscribers only ever receive non-null values; the subject
     * replays the latest one to new subscribers.
     */
    private fun updateSubject(config: T?) {
        if (config != null) {
            appconfigListenerSubject.onNext(config)
        }
    }

    fun setAppConfig(json: String): Boolean {
        // When parsing fails, nothing is saved or changed and false is returned. On success the
        // JSON is persisted, the fields are updated, and only then are listeners notified.
        parseAppconfig(json)?.also {
            preferences.editAndApply { putString("richieappconfig", json) }
            appconfigJsonString = json
            appconfig = it
            updateSubject(it)
            return true
        }
        return false
    }

}
