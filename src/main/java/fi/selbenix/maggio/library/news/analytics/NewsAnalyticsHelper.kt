/*
 * Builds analytics events for news articles. articleEventWithName creates an event with gesture,
 * navigation, section and paymeter attributes. libraryEventWithArticleParameters then fetches the
 * article by publisher id and content hash from the first news networking value and adds its raw
 * values under "article". onArticlesViewClosed uses this to send the "Article: closed" event to
 * LibraryAnalytics. The other helpers turn article raw values and tab configuration into maps for
 * the analytics context.
 */
package fi.selbenix.maggio.library.news.analytics

import com.fasterxml.jackson.databind.ObjectMapper
import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.rxjava.Single
import java.util.Locale

/**
 * Only the first news networking value is used. If that stream completes without a value,
 * firstOrError makes the returned Single fail.
 */
fun libraryEventWithArticleParameters(
    sourceEvent: Event,
    publisherId: String,
    contentHash: String?,
): Single<Event> =
    Provider.newsNetworking.observable.firstOrError().flatMap { newsNetworking ->
        newsNetworking
            .articleFeedArticle(publisherId, contentHash)
            .map { it.extractArticle() }
            .flatMap { libraryEventWithArticleParameters(sourceEvent, it) }
    }

fun libraryEventWithArticleParameters(
    sourceEvent: Event,
    article: NewsArticleFeedArticle,
): Single<Event> {
    // Each withAttribute result is assigned back, so the attributes add up whether or not it
    // returns a new event.
    var event = sourceEvent
    analyticsParametersFromArticleFeedArticle(article).forEach {
        event = event.withAttribute(it.key, it.value)
    }
    // The attributes are already added here, so fromCallable only hands the finished event to the
    // Single.
    return Single.fromCallable { event }
}

/**
 * May return null when the article has no raw values, unlike
 * analyticsParametersFromArticleFeedArticle.
 */
fun analyticsDataFromArticle(article: NewsArticleFeedArticle): Map<String, Any?>? = article.rawValues

fun analyticsParametersFromArticleFeedArticle(article: NewsArticleFeedArticle): Map<String, Any?> {
    // A null rawValues becomes an empty map, so the event always gets an "article" attribute.
    val articleValues = article.rawValues ?: mapOf<String, Any?>()
    return mapOf(
        "article" to articleValues
    )
}

/**
 * Parses the tab's analytics data as JSON into a HashMap. A null configuration or any parse error
 * gives null instead of an exception.
 */
fun analyticsSectionDataFromTabConfig(configuration: TabConfiguration?): HashMap<*, *>? {
    configuration ?: return null
    return try {
        ObjectMapper().readValue(configuration.analyticsData, HashMap::class.java)
    } catch (e: Exception) {
        null
    }
}

fun articleEventWithName(
    eventName: String,
    article: NewsArticle,
    navigationSource: NavigationSource,
    gesture: Gesture,
    section: String,
    paymeterRemainingCount: Int,
    paymeterConsumedCount: Int,
    freeArticlesForPeriod: Int,
    paymeterConsumed: Boolean,
): Single<Event> =
    Event.create(eventName)
        .withAttribute("Gesture", gesture.value)
        .withAttribute("NavigationSource", navigationSource.toString().lowercase(Locale.ROOT))
        .withAttribute("Section", section)
        .withAttribute("PaymeterRemainingCount", paymeterRemainingCount)
        .withAttribute("PaymeterConsumedCount", paymeterConsumedCount)
        .withAttribute("FreeArticlesForPeriod", freeArticlesForPeriod)
        .withAttribute("PaymeterConsumed", paymeterConsumed)
        .run {
            libraryEventWithArticleParameters(this, publisherId = article.publisherId, contentHash = article.contentHash)
        }

fun onArticlesViewClosed(
    article: NewsArticle,
    navigationSource: NavigationSource,
    gesture: Gesture,
    section: String,
    paymeterRemainingCount: Int,
    paymeterConsumedCount: Int,
    freeArticlesForPeriod: Int,
    paymeterConsumed: Boolean,
) {
    val event = articleEventWithName(
        eventName = "Article: closed",
        article = article,
        navigationSource = navigationSource,
        gesture = gesture,
        section = section,
        paymeterRemainingCount = paymeterRemainingCount,
        paymeterConsumedCount = paymeterConsumedCount,
        freeArticlesForPeriod = freeArticlesForPeriod,
        paymeterConsumed = paymeterConsumed
    )
    // What is written is the Single from articleEventWithName, so the article lookup is part of
    // it, not done here.
    LibraryAnalytics.write(event)
}
