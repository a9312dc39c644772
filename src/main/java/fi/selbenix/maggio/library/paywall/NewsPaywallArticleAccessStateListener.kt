package fi.selbenix.maggio.library.paywall

import java.util.UUID

/** Told when the access state of the article with this uuid may have changed. */
interface NewsPaywallArticleAccessStateListener {
    fun newsPaywallDidChangeAccessState(newsPaywall: NewsPaywall, article: UUID)
}
