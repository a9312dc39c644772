/*
 * Lists the possible access outcomes for a news article as a sealed hierarchy, so a when over it
 * can be exhaustive. Only HasAccess carries data, namely the access source.
 */
package fi.selbenix.maggio.library.paywall

public sealed class NewsArticleAccessState {
    public object Unknown : NewsArticleAccessState()
    public object NoAccess : NewsArticleAccessState()
    public data class HasAccess(val source: NewsArticleAccessSource) : NewsArticleAccessState()
    public object CanBeAccessedViaMeteredPaywall : NewsArticleAccessState()
    public object MeteredPaywallNeedsEntitlements : NewsArticleAccessState()
    public object MeteredPaywallFull : NewsArticleAccessState()
    public object NeedsPremiumAccess : NewsArticleAccessState()
    public object NeedsPremiumAccessWithPaywallOverlay : NewsArticleAccessState()
}
