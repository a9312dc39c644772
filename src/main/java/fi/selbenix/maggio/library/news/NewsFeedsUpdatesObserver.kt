/*
 * Keeps feed providers for the user's filtered tabs plus the locally chosen news feeds, listens to
 * each one, and republishes the set of loaded feeds whenever one of them updates. The provider
 * list is built at construction and rebuilt each time the stored local feed ids change.
 * feedsObservable is a PublishSubject, so subscribers only see updates emitted after they
 * subscribe.
 */
package fi.selbenix.maggio.library.news

import android.content.SharedPreferences
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.PublishSubject

class NewsFeedsUpdatesObserver(
    private val userProfile: UserProfile,
    private val sharedPreferences: SharedPreferences
) {
    private val newsFeedProviders = mutableListOf<NewsFeedProviderImpl>()
    private val feedsPublisher = PublishSubject.create<List<NewsFeed>>()
    private val localNewsFeedIdListManager = LocalNewsFeedIdListManager(sharedPreferences)
    /**
     * Null feed updates are ignored; a non-null one triggers a snapshot of every provider's
     * current feed, not just the updated one.
     */
    private val newsProviderListener = object : NewsFeedProviderImpl.NewsFeedUpdateListener {
        override fun onNewsFeedUpdated(url: String, feed: NewsFeed?) {
            feed?.let { onFeedsUpdated() }
        }
    }
    private val disposeBag = CompositeDisposable()

    init {
        localNewsFeedIdListManager.updatedIdsObservable
            .subscribeBy {
                updateFeedsListener()
            }
            .disposeIn(disposeBag)

        // This first build publishes nothing; feeds are only emitted when a provider reports an
        // update.
        updateFeedsListener()
    }

    val feedsObservable: Observable<List<NewsFeed>>
        get() = feedsPublisher

    private fun onFeedsUpdated() {
        // Providers without a loaded feed are dropped, so the list can be shorter than the number
        // of tabs.
        val feeds = newsFeedProviders.mapNotNull { it.feed }
        feedsPublisher.onNext(feeds)
    }

    private fun updateFeedsListener() {
        // Listeners are detached before clearing because the factory keeps the old providers
        // stored, and they would otherwise keep calling this observer.
        newsFeedProviders.forEach { it.removeListener(newsProviderListener) }
        newsFeedProviders.clear()
        val localNewsFeedIds = localNewsFeedIdListManager.ids

        // Ids with no matching tab configuration are skipped.
        val localNewsFeeds = localNewsFeedIds
            .mapNotNull { id -> userProfile.tabConfigurations?.firstOrNull { it.identifier == id } }
        // If the filtered list is null, the result is empty even when local feeds were found.
        val tabs =
            userProfile.getTabConfigurationsFilteredWithTabGroups()?.toMutableList()
                ?.apply { addAll(localNewsFeeds) }.orEmpty()

        // Create providers
        tabs.forEach {
            // Tabs without a news feed config are skipped, and nothing is added while the holder
            // has no factory. Two tabs with the same URL put the same stored provider in the list
            // twice.
            it.newsFeedConfig?.let { tabConfig ->
                NewsFeedProviderFactoryHolder.factory
                    ?.getNewsFeedProvider(tabConfig)
                    ?.let { feedProvider -> newsFeedProviders.add(feedProvider) }
            }
        }
        // Subscribe to providers
        newsFeedProviders.forEach { it.addListener(newsProviderListener) }
    }

    /**
     * The id subscription is disposed and listeners are removed from providers.
     */
    fun stop() {
        // After disposal, id changes no longer rebuild the provider list.
        disposeBag.dispose()
        newsFeedProviders.forEach { it.removeListener(newsProviderListener) }
    }
}
