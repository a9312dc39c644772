package fi.selbenix.maggio.library.news

/**
 * Pull-to-refresh with a connection: updates the section's feed.
 */
internal class NewsRefreshAction(private val fragment: News3000Fragment) : () -> Unit {
    override fun invoke() {
        fragment.startFeedUpdate()
    }
}
