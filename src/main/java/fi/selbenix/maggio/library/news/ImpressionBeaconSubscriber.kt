package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log
import fi.selbenix.common.networking.ImpressionBeaconPoster
import java.net.URL

/**
 * Posts the impression beacons of the articles that became visible: the URLs in each article's
 * "impression_beacons" feed value.
 */
internal class ImpressionBeaconSubscriber(
    private val poster: ImpressionBeaconPoster,
) : (Collection<NewsArticle>) -> Unit {
    override fun invoke(articles: Collection<NewsArticle>) {
        val urls = articles.flatMap { article ->
            (article.rawValues?.get("impression_beacons") as? List<*>).orEmpty().mapNotNull { value ->
                runCatching { URL(value.toString()) }.onFailure { Log.warn("Bad beacon URL $value") }.getOrNull()
            }
        }
        poster.postToBeacons(urls)
    }
}
