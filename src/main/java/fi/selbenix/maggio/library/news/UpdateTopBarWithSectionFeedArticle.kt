package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.subscribeBy

internal class UpdateTopBarWithSectionFeedArticle(
    private val article: NewsArticle,
    private val fragment: NewsArticleFragment,
) : Function1<NewsNetworking, Unit> {
    /**
     * Fetches the feed article and updates the top bar with it. A failed request is logged and
     * leaves the top bar unchanged.
     */
    override fun invoke(newsNetworking: NewsNetworking) {
        newsNetworking
            .articleFeedArticle(article)
            .map(ArticleFeedArticleMapper)
            .subscribeBy(onError = TopBarFetchErrorLogger(article), onSuccess = TopBarArticleUpdater(fragment))
    }
}
