package fi.selbenix.maggio.library.paywall

/** Why an article may be read: it is free, the meter lets it through, or an entitlement does. */
sealed class NewsArticleAccessSource {
    object Free : NewsArticleAccessSource()
    object Meter : NewsArticleAccessSource()
    object Entitlements : NewsArticleAccessSource()
    object AccessToEverything : NewsArticleAccessSource()
}
