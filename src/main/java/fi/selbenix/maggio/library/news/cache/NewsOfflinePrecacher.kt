/*
 * Turns the Rx feeds observable into a shared flow of (feed URL, article identifications) pairs,
 * replaying the latest list to new collectors. The Rx subscription starts as soon as the function
 * is called, not when the flow is collected. Lists are sorted by URL, identical consecutive lists
 * are skipped, and bursts are debounced for five seconds before each one is emitted on the main
 * scope.
 */
package fi.selbenix.maggio.library.news.cache

import fi.selbenix.common.Scopes
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsFeedsUpdatesObserver
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Returns a flow that emits and updates whenever the articles in the given feeds updates.
 */
@Suppress("unused")
fun articleIdsFlow(newsFeedsUpdatesObserver: NewsFeedsUpdatesObserver, offlinesOnly: Boolean): Flow<List<Pair<URL, List<NewsArticleIdentification>>>> =
    MutableSharedFlow<List<Pair<URL, List<NewsArticleIdentification>>>>(replay = 1).let { flow ->
        newsFeedsUpdatesObserver.feedsObservable
            .map { feeds -> feeds.sortedBy { it.url } }
            .map { feeds ->
                feeds.mapNotNull { feed ->
                    val url = feed.url?.let(::URL) ?: return@mapNotNull null
                    // A feed without a URL or without articles is left out of the list, rather
                    // than kept with an empty list.
                    val articles = feed.articles ?: return@mapNotNull null

                    // The filter and let chain binds tighter than infix to, so the pair holds the
                    // already filtered identifications.
                    url to articles
                        // Non-native content is not precached
                        .filter { (it.externalBrowserUrl == null) }
                        .let { articles ->
                            if (offlinesOnly) {
                                // Only native articles marked offline-enabled are kept.
                                articles.filter(NewsArticle::offlineEnabled)
                                    .map { NewsArticleIdentification(it.publisherId, it.contentHash) }
                            } else {
                                // If every article opens externally, the feed is still emitted,
                                // with an empty list.
                                articles.map { NewsArticleIdentification(it.publisherId, it.contentHash) }
                            }
                        }
                }
            }
            .distinctUntilChanged()
            .debounce(5, TimeUnit.SECONDS)
            // Emit the items into the shared flow on the main scope
            .subscribeBy(
                onNext = { items ->
                    Scopes.main.launch { flow.emit(items) }
                },
            )
            .let { disposable ->
                flow.asSharedFlow().onCompletion { disposable.dispose() }
            }
    }
