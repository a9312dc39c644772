/*
 * Builds one local news feed by combining several tab feeds through a merge script from the asset
 * pack, then reports the outcome to registered listeners. update reads the id list, turns the ids
 * into feed providers and resolves the merge script path from the tab group config. It hands all
 * of this to a LocalNewsFeedProvider and forwards that provider's asynchronous result to every
 * listener that is still alive. Listeners are held weakly, and each precondition failure is
 * reported through the same failure callback instead of being thrown.
 */
package fi.selbenix.maggio.library.localnews

import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.error
import fi.selbenix.common.rx.success
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import java.io.File
import java.lang.ref.WeakReference

internal class LocalNewsFeedInteractor(
    private val tabGroupConfig: TabGroupConfig,
) {
    private val localNewsFeedIdListManager: ProviderSingleWrapper<LocalNewsFeedIdListManager> = Provider.localNewsFeedIdListManager
    private val feedProviderFactory = NewsFeedProviderFactoryHolder.factory
    /**
     * Weak references mean registration does not keep a listener alive; entries whose referent is
     * gone are skipped when notifying.
     */
    private val listeners = ArrayList<WeakReference<LocalNewsFeedInteractorListener>>()
    private val assetPack = AssetPackHolder.assetPack

    /**
     * Replaced with a new provider on each update call.
     */
    private var localNewsFeedProvider: LocalNewsFeedProvider? = null

    internal interface LocalNewsFeedInteractorListener {
        fun onUpdateContent(newsFeed: NewsFeed)
        fun onFailUpdatingContent(e: Exception)
    }

    private fun notifyListenersOnFailUpdatingContent(e: Exception) {
        listeners.forEach {
            it.get()?.onFailUpdatingContent(e)
        }
    }

    private fun notifyListenersOnUpdateContent(newsFeed: NewsFeed) {
        listeners.forEach {
            it.get()?.onUpdateContent(newsFeed)
        }
    }

    /**
     * Compares by identity, so adding the same listener twice keeps a single entry.
     */
    fun addListener(listener: LocalNewsFeedInteractorListener) {
        for (l in listeners) {
            if (l.get() === listener) {
                return
            }
        }
        listeners.add(
            WeakReference(listener)
        )
    }

    fun removeListener(listener: LocalNewsFeedInteractorListener) {
        val iterator = listeners.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.get() === listener) {
                listeners.remove(next)
                break
            }
        }
    }

    fun update() {
        val ids = localNewsFeedIdListManager.get()?.getIds()
        if (ids == null) {
            notifyListenersOnFailUpdatingContent(Exception("Unable to get local feeds ids"))
            return
        }

        if (ids.isEmpty()) {
            notifyListenersOnFailUpdatingContent(Exception("Empty ids"))
            return
        }

        // Ids the factory cannot map yield null and are dropped below; for ids a and b where only
        // a is known, one provider remains, and with no factory every entry is null.
        var feedProviders = ids
            .map { feedProviderFactory?.getNewsFeedProviderFromTabId(it) }

        feedProviders = feedProviders.filterNotNull()
        val feedsDataProvider = FeedsDataProvider(feedProviders)

        val mergeFunctionAsset = tabGroupConfig.feedMergeFunctionAsset
        if (mergeFunctionAsset == null) {
            notifyListenersOnFailUpdatingContent(Exception("Merge function is not available"))
            return
        }

        val mergeFunctionPath = assetPack?.getFilePath(mergeFunctionAsset)
        if (mergeFunctionPath == null) {
            notifyListenersOnFailUpdatingContent(Exception("Merge function is not available"))
            return
        }

        // Supplies the JavaScript source of the merge function from the asset pack
        val localNewsFeedsMerger = LocalNewsFeedsMerger {
            // The file is read only when the merger runs on the provider's worker thread; a read
            // failure gives null, which surfaces as the provider's merge error.
            try {
                File(mergeFunctionPath).readText()
            } catch (e: Exception) {
                null
            }
        }
        localNewsFeedProvider = LocalNewsFeedProvider(
            localFeedId = tabGroupConfig.feedMergeFunctionFeedIdentifier,
            feedsDataProvider = feedsDataProvider,
            feedsMerger = localNewsFeedsMerger,
            feedTransformer = feedProviderFactory?.feedTransformer,
        )
        // Provider errors are wrapped in a new Exception, so listeners receive the original error
        // as its cause.
        localNewsFeedProvider!!.update().success {
            notifyListenersOnUpdateContent(it)
        }.error {
            notifyListenersOnFailUpdatingContent(
                Exception(it)
            )
        }
    }
}
