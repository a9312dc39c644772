package fi.selbenix.maggio.library.news

/**
 * Pull-to-refresh without a connection: stops the refresh spinner.
 */
internal class NewsRefreshFailureAction(private val fragment: News3000Fragment) : () -> Unit {
    override fun invoke() {
        fragment.newsListController?.cancelRefreshing()
    }
}
