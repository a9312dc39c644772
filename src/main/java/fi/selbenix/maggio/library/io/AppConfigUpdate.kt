/*
 * Single shared holder that stores a fetched app config JSON and its etag in legacy shared
 * preferences, then notifies registered listeners. configure must run first, because saving needs
 * the preferences editor and the asset pack downloader, and the checks throw without them. Any
 * asset_pack_manifest_url in the config goes to the downloader first. The config is saved only
 * when that download reports success. Listeners are held weakly, so registering does not keep them
 * alive, and each notification pass prunes cleared references.
 */
package fi.selbenix.maggio.library.io

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.assetpacks.AssetPackDownloader
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

enum class AppConfigUpdate {
    INSTANCE;

    /**
     * Guarded by synchronizing on this list in both updateListeners and addUpdateListener.
     */
    private val updateListeners = mutableListOf<WeakReference<Listener>>()
    private var uiThreadExecutor = UiThreadExecutor

    private lateinit var assetPackDownloader: AssetPackDownloader
    private lateinit var context: Context

    private lateinit var editor: SharedPreferences.Editor

    private fun setAppConfigWithoutNotifying(
        appConfig: String?, etag: String?, completion: (Boolean) -> Unit
    ) {
        Assertions.assertMainThread()
        Log.debug("$appConfig")
        check(this::editor.isInitialized) { "This class has not been configured" }
        check(this::assetPackDownloader.isInitialized) { "This class has not been configured" }

        // A null or empty config counts as success even though nothing is stored, so setAppConfig
        // still notifies listeners.
        if (appConfig.isNullOrEmpty()) {
            completion(true)
        } else {
            try {
                // optString returns an empty string for a missing key, so only malformed JSON
                // reaches the JSONException handler.
                val url = JSONObject(appConfig).optString("asset_pack_manifest_url")
                    .ifNotNullOrBlank()
                // Without a context no download can run, so the result is success only when no
                // manifest URL was found.
                if (!this@AppConfigUpdate::context.isInitialized) {
                    completion(url == null)
                    return
                }

                // The config and etag are written only after the download succeeds, so a failed
                // asset pack keeps the previously stored config.
                assetPackDownloader.downloadAssetPack(context, url) { success ->
                    if (success && this::editor.isInitialized) {
                        editor.putString("fi.selbenix.maggio.library.UserProfile.WHO_AM_I", appConfig)
                        editor.putString("fi.selbenix.maggio.library.UserProfile.WHO_AM_I_ETAG", etag)
                        editor.apply()
                    }

                    completion(success)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                completion(false)
            }
        }
    }

    private fun updateListeners(notifier: ListenerRunnable) {
        synchronized(updateListeners) {
            val toBeRemoved = mutableListOf<WeakReference<Listener>>()

            // Iterating a copy lets a listener register another listener during its callback
            // without a ConcurrentModificationException. The lock is reentrant, so that nested
            // call is allowed.
            for (ref in ArrayList(updateListeners)) {
                val listener = ref.get()
                if (listener != null) {
                    notifier.run(listener)
                } else {
                    // The referent has been garbage-collected. The reference is removed after the
                    // loop, not during it.
                    toBeRemoved.add(ref)
                }
            }

            if (toBeRemoved.isNotEmpty()) {
                Log.debug { "Removing ${toBeRemoved.size} weak references" }
                updateListeners.removeAll(toBeRemoved)
            }
        }
    }

    fun addUpdateListener(listener: Listener) {
        synchronized(updateListeners) {
            updateListeners.add(WeakReference(listener))
        }
    }

    /**
     * The editor is kept open here and committed later with apply in setAppConfigWithoutNotifying.
     */
    @SuppressLint("CommitPrefEdits")
    internal fun configure(context: Context, assetPackDownloader: AssetPackDownloader) {
        this.context = context
        editor = AndroidVersionUtils.legacyPreferences(context).edit()
        this.assetPackDownloader = assetPackDownloader
    }

    fun setAppConfig(
        appConfig: String?, etag: String?, completion: (Boolean) -> Unit
    ) {
        Assertions.assertMainThread()
        // Listeners are told only on success. The caller's completion goes through
        // uiThreadExecutor in both cases.
        setAppConfigWithoutNotifying(appConfig, etag) { success ->
            if (success) {
                updateListeners(object : ListenerRunnable {
                    override fun run(listener: Listener) {
                        listener.onAppConfigUpdated()
                    }
                })
            }

            uiThreadExecutor.execute { completion(success) }
        }
    }

    interface ListenerRunnable {
        fun run(listener: Listener)
    }

    interface Listener {
        fun onAppConfigUpdated()
    }
}
