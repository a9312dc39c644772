package fi.selbenix.maggio.library.news

/**
 * Updates the top bar with the fetched feed article of the page the reader navigated to.
 */
internal class ArticleFeedSuccessHandler(
    private val fragment: NewsArticleFragment,
) : (NewsArticleFeedArticle) -> Unit {
    override fun invoke(article: NewsArticleFeedArticle) {
        fragment.updateTopBarWithArticle(article)
    }
}
