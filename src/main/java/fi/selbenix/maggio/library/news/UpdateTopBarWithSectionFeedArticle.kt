package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider

internal class UpdateTopBarWithSectionFeedArticle(
    private val article: NewsArticle,
    private val fragment: NewsArticleFragment,
) : Function1<NewsNetworking, Unit> {
    /**
     * Maps the feed article, then resolves URL information for the same article. A failure in the
     * feed request goes to the fragment's error handler.
     */
    override fun invoke(newsNetworking: NewsNetworking) {
        newsNetworking
            .articleFeedArticle(article)
            .map(ArticleFeedArticleMapper)
            .subscribeBy(SuccessHandler(article), ErrorHandler(fragment))
    }

    private class SuccessHandler(private val article: NewsArticle) :
        Function1<NewsArticleFeedArticle, Unit> {
        override fun invoke(sectionFeedArticle: NewsArticleFeedArticle) {
            // This request is nested in the first one's success handler, so it starts only once
            // the feed article has arrived.
            Provider.articleURLVault.urlInformation(article).subscribeBy(
                SuccessHandlerUrlInformation(
                    article,
                    sectionFeedArticle,
                ),
                ErrorHandlerUrlInformation(),
            )
        }
    }
}
