/*
 * Builds the JavaScript assignment that sets richie.injectedClientContext for a page. It draws on
 * article analytics data, local news ids and any purchase-flow context registered under a guid.
 * Every overload ends in the map-based one. Without a publisher id, the configured aggregator's
 * general context is used; otherwise the article is first fetched through the first networking
 * instance emitted. InjectionContextProvider keeps the guid-keyed contexts in a ConcurrentHashMap.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.analytics.http.AnalyticsJsonWrapper
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager
import fi.selbenix.maggio.library.news.analytics.NewsArticleAnalyticsDataAggregator
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.rxjava.Single
import java.util.concurrent.ConcurrentHashMap

/** The purchase-flow injection contexts by their uuid, which pages name as injectionContextGuid. */
object InjectionContextProvider {
    val contexts: MutableMap<String, PurchaseFlowViewPresenter.InjectionContext> = ConcurrentHashMap()
}

fun generateMraidInjectionContext(injectionContextGuid: String?): Single<String> =
    Single.just(generateMraidInjectionContext(NewsArticleAnalyticsDataAggregator.configuredInstance?.analyticsContextJson() ?: mapOf(), injectionContextGuid))

fun generateMraidInjectionContext(publisherId: String?, contentHash: String?, injectionContextGuid: String?): Single<String> = when {

    publisherId == null -> {
        generateMraidInjectionContext(injectionContextGuid)
    }

    else -> {
        Provider.newsNetworking
            .observable
            .firstOrError()
            .flatMap { it.articleFeedArticle(publisherId, contentHash) }
            .map { article ->
                val aggregator = NewsArticleAnalyticsDataAggregator.configuredInstance
                // A null configured aggregator gives an empty analytics map rather than an error.
                val analyticsData = aggregator?.analyticsContextJson(article = article.article) ?: mapOf()
                generateMraidInjectionContext(analyticsData, injectionContextGuid)
            }
    }
}

fun generateMraidInjectionContext(article: NewsArticleFeedArticle, injectionContextGuid: String?): String {
    val aggregator = NewsArticleAnalyticsDataAggregator.configuredInstance
    val analyticsData = aggregator?.analyticsContextJson(article = article) ?: mapOf()
    return generateMraidInjectionContext(analyticsData, injectionContextGuid)
}

fun generateMraidInjectionContext(articleAnalyticsMap: Map<String, Any?>, injectionContextGuid: String?): String {
    // Works on a copy so the caller's map stays unchanged.
    val analyticsMap = articleAnalyticsMap.toMutableMap()

    // Add "article" container in the JSON context under which the original values are placed
    analyticsMap["article"] = mutableMapOf(
        "article" to analyticsMap["article"]
    )

    // Add Local News settings into JSON context
    analyticsMap += mapOf(
        "richie_local_news_ids" to (Provider.localNewsFeedIdListManager.get() as LocalNewsFeedIdListManager?)?.ids.orEmpty()
    )

    // A null or unknown guid leaves only the analytics and local news keys.
    if (injectionContextGuid != null) {
        val context = InjectionContextProvider.contexts[injectionContextGuid]?.context
        // These values are put last, so they override same-named keys, including article and
        // richie_local_news_ids.
        context?.let(analyticsMap::putAll)
    }

    return "richie.injectedClientContext = ${AnalyticsJsonWrapper(analyticsMap)}"
}
