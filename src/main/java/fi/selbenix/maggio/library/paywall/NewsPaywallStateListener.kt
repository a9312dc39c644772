package fi.selbenix.maggio.library.paywall

/** Told when the paywall's meter or entitlements change. */
interface NewsPaywallStateListener {
    fun newsPaywallDidChangeState(newsPaywall: NewsPaywall)
}
