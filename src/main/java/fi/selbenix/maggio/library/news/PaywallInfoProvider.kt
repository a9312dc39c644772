package fi.selbenix.maggio.library.news

/** Asks for metered access to an article when the paymeter overlay is accepted. */
interface PaywallInfoProvider {
    fun requestMeteredAccessToArticle(article: NewsArticle)
}
