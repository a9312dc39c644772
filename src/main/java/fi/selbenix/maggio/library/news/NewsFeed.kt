/*
 * Models a parsed news feed and exposes lazily filtered views of its Gson-mapped items; reading
 * articles or visibleItems stamps the feed url onto each article and its nested children.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.annotations.SerializedName

import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle

data class NewsFeed(
    val url: String? = null,
    val contentHash: String? = null,

    @SerializedName("articles")
    val items: List<NewsItem>? = null,

    @SerializedName("section")
    val section: NewsFeedSection? = null,

    val contentFilePath: String? = null,

    @SerializedName("asset")
    val asset: String? = null
) {

    /**
     * Runs once per instance; a copy with another url restamps the shared article objects on its
     * first read.
     */
    val articles: List<NewsArticle>? by lazy {
        items?.filterIsInstance<NewsArticle>()?.also {
            for (article in it) {
                injectUrlInArticle(article, url)
            }
        }
    }

    val bannerAds: List<NewsBannerAd>? by lazy {
        items?.filterIsInstance<NewsBannerAd>()
    }

    val visibleItems: List<NewsItem>? by lazy {
        // Keeps banner ads and articles whose list layout style is not NONE; any other item type
        // is dropped.
        items?.filter { it is NewsBannerAd || (it is NewsArticle && it.listLayoutStyleType != NewsListCellLayoutStyle.NONE) }
            ?.also {items ->
                for (item in items) {
                    if (item is NewsArticle) {
                        injectUrlInArticle(item, url)
                    }
                }
            }
    }

    /**
     * Recurses through children so nested articles carry the url too; a null feed url clears it.
     */
    private fun injectUrlInArticle(article: NewsArticle, feedUrl: String?) {
        article.sourceFeedUrl = feedUrl
        article.children?.let {
            for (child in it) {
                injectUrlInArticle(child, feedUrl)
            }
        }
    }

}
