/*
 * Refreshes the news feeds of chosen tabs whenever the saved-article set emits. The init block
 * subscribes to the given observable with a 500 ms debounce. After each quiet period it calls
 * updateFeeds, which keeps only the user's tab configurations whose identifier is in tabIds (by
 * default "saved"). It then asks the shared provider factory to update each of those tabs' feeds.
 */
package fi.selbenix.maggio.library.news.savedarticles

import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

/**
 * Updates feeds that this service is subscribed to, whenever the status of saved article changes.
 *
 * If no ids are given, it will update the default tabs
 */
class SavedArticlesRelatedFeedsUpdater(
    private val userProfile: UserProfile,
    private val tabIds: List<String> = listOf("saved"),
    savedArticlesObserver: Observable<Set<String>>
) {
    private val disposeBag = CompositeDisposable()

    private fun updateFeeds() {
        val tabConfigurations = userProfile
            .tabConfigurationsFilteredWithTabGroups
            ?.filter { tabIds.contains(it.identifier) }
            .orEmpty()

        for (tabConfiguration in tabConfigurations) {
            // A tab with no feed config, or a missing factory or provider, is skipped without
            // error.
            tabConfiguration.newsFeedConfig?.also { newsFeedConfig ->
                NewsFeedProviderFactoryHolder.factory?.also { factory ->
                    factory.getNewsFeedProvider(newsFeedConfig)?.update()
                }
            }
        }
    }

    init {
        savedArticlesObserver
            .debounce(500L, TimeUnit.MILLISECONDS)
            .subscribeBy(onNext = { updateFeeds() })
            .disposeIn(disposeBag)
    }
}
