/*
 * Decides whether a news article may be read by combining the article's own entitlement list, the
 * user's entitlements and a per-period free-article meter. Each access query first fetches the
 * full feed article through fullArticleProvider and then computes the state on the UI scheduler.
 * Listeners are kept as weak references, either per article UUID or for the paywall as a whole.
 * They are notified when the JWT stream emits, when the meter period changes, when a free article
 * is consumed, or after a debug reset. Free articles are consumed only through
 * requestMeteredAccessToArticle, and only when the computed state is
 * CanBeAccessedViaMeteredPaywall.
 */
package fi.selbenix.maggio.library.paywall

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.common.NormalClock
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.Jwt
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.rxjava.Single
import java.lang.ref.WeakReference
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID

class NewsPaywall(
    val meter: NewsPaywallMeter,
    private val fullArticleProvider: (NewsArticle) -> Single<NewsArticleFeedArticle>,
    private val entitlementsProvider: EntitlementsProvider
) {
    /**
     * Insertion-ordered maps and sets keep notification order equal to registration order;
     * references whose listener has been collected are skipped during notification but stay
     * stored.
     */
    private val articleListeners = LinkedHashMap<UUID, MutableSet<WeakReference<NewsPaywallArticleAccessStateListener>>>()
    private val stateListeners = LinkedHashSet<WeakReference<NewsPaywallStateListener>>()

    init {
        // The emitted token itself is ignored; any emission, including an empty Optional, may
        // change entitlement-based states, so both listener kinds are told to re-query.
        entitlementsProvider.jwtObservable
            .subscribeBy { _: Optional<String> ->
                notifyAllListenersOfChangedArticleStates()
                notifyAllStateListenersDidChangeState()
            }
            .ignoreDisposable()

        // A new meter period can restore free articles, so the same two notifications run as for a
        // JWT change.
        meter.periodChangeListener = {
            notifyAllListenersOfChangedArticleStates()
            notifyAllStateListenersDidChangeState()
        }
    }

    fun accessHtmlContextStateForArticle(article: NewsArticle?): Single<String> {
        // A null article resolves to "unknown" without calling fullArticleProvider.
        article ?: return Single.just("unknown")

        return accessStateForArticle(article)
            .map { state -> accessHtmlContextStateWithAccessState(state) }
    }

    fun accessStateForArticle(article: NewsArticle): Single<NewsArticleAccessState> {
        // The map runs after observeOn, so accessState reads the meter and entitlements on the UI
        // scheduler.
        return fullArticleProvider(article)
            .observeOn(UiScheduler.scheduler)
            .map { article -> accessState(article) }
    }

    val numberOfFreeArticlesForPeriod: Int
        get() = meter.freeArticlesPerPeriod

    val numberOfRemainingFreeArticles: Int
        get() = meter.numberOfRemainingFreeArticles()

    val numberOfUsedFreeArticles: Int
        get() = meter.numberOfUsedFreeArticles()

    fun addArticleListener(listener: NewsPaywallArticleAccessStateListener, article: UUID) {
        val articleListeners = this.articleListeners.getOrPut(article) { LinkedHashSet() }
        articleListeners.add(WeakReference(listener))
    }

    fun addStateListener(listener: NewsPaywallStateListener) {
        stateListeners.add(WeakReference(listener))
    }

    val getAccessText: String
        get() = meter.getAccessText

    val remainingFreeArticlesStateText: String
        get() = meter.remainingFreeArticlesStateText

    /**
     * Looks up the meter by publisherId, not by article UUID.
     */
    fun paymeterConsumedByArticle(article: NewsArticle): Boolean {
        return meter.hasAccessTo(article.publisherId)
    }

    fun removeStateListener(listener: NewsPaywallStateListener) {
        // Compares the dereferenced listener with equals; references that are already cleared
        // never match and remain in the set.
        stateListeners.removeAll { weakRef -> weakRef.get() == listener }
    }

    fun requestMeteredAccessToArticle(article: NewsArticle) {
        // The state is computed first so that the meter is consumed only for an article that is
        // actually eligible.
        accessStateForArticle(article).subscribeBy { state ->
            requestMeteredAccessWithState(state, article)
        }
    }

    fun debug_resetMeter() {
        meter.debug_resetMeter()
        notifyAllListenersOfChangedArticleStates()
        notifyAllStateListenersDidChangeState()
    }

    /**
     * Collapses the eight states into four strings; for example, MeteredPaywallFull and
     * MeteredPaywallNeedsEntitlements both become "metered".
     */
    private fun accessHtmlContextStateWithAccessState(state: NewsArticleAccessState): String = when (state) {
        is NewsArticleAccessState.Unknown,
        -> "unknown"
        is NewsArticleAccessState.CanBeAccessedViaMeteredPaywall,
        is NewsArticleAccessState.MeteredPaywallNeedsEntitlements,
        is NewsArticleAccessState.MeteredPaywallFull,
        -> "metered"
        is NewsArticleAccessState.HasAccess,
        -> "access"
        is NewsArticleAccessState.NoAccess,
        is NewsArticleAccessState.NeedsPremiumAccess,
        is NewsArticleAccessState.NeedsPremiumAccessWithPaywallOverlay,
        -> "no_access"
    }

    private fun accessState(article: NewsArticleFeedArticle): NewsArticleAccessState {
        val accessEntitlements = article.accessEntitlements
        return when {
            // A null or empty entitlement list makes the article free, and this is checked before
            // the metered flag is looked at.
            accessEntitlements.isNullOrEmpty() -> NewsArticleAccessState.HasAccess(
                source = NewsArticleAccessSource.Free,
            )
            // Here metered is false or null: matching entitlements grant access, otherwise a
            // premium paywall is shown, as an overlay when the article prefers one.
            article.metered != true -> findAccessState(articleAccessEntitlements = accessEntitlements)
                ?: when {
                    article.prefersOverlayPaywall -> NewsArticleAccessState.NeedsPremiumAccessWithPaywallOverlay
                    else -> NewsArticleAccessState.NeedsPremiumAccess
                }
            else -> {
                val accessStateForArticle = findAccessState(articleAccessEntitlements = accessEntitlements)
                if (accessStateForArticle != null) {
                    accessStateForArticle
                } else {
                    // This check runs only when the meter config lists required entitlements.
                    // Example: required ["basic"] with JWT entitlements ["premium"] gives
                    // NoAccess, and a missing JWT yields an empty list and also gives NoAccess.
                    if (!meter.meterConfig.requiredEntitlements.isNullOrEmpty()) {
                        val jwt = entitlementsProvider.getJwt()
                        val entitlements = (jwt?.let { Jwt(it) }?.entitlements).orEmpty()
                        // The metered paywall requires at least one of the configured entitlements
                        if (meter.meterConfig.requiredEntitlements.none { entitlements.contains(it) }) {
                            return NewsArticleAccessState.NoAccess
                        }
                    }

                    when {
                        // This is checked before areAllFreeArticlesUsed, so an article the meter
                        // reports access for stays HasAccess even after the limit is reached.
                        meter.hasAccessTo(article.publisherId) -> NewsArticleAccessState.HasAccess(NewsArticleAccessSource.Meter)
                        meter.areAllFreeArticlesUsed -> when {
                            // The config chooses between the premium paywall and the metered
                            // "full" state once every free article is used.
                            meter.meterConfig.showFullPaywallWhenAllArticlesUsed -> NewsArticleAccessState.NeedsPremiumAccess
                            else -> NewsArticleAccessState.MeteredPaywallFull
                        }
                        else -> NewsArticleAccessState.CanBeAccessedViaMeteredPaywall
                    }
                }
            }
        }
    }

    private fun findAccessState(articleAccessEntitlements: List<String>): NewsArticleAccessState? {
        // Returns null when the user has no entitlements or none of them match, so the caller can
        // fall back to the meter or the premium paywall.
        val entitlements = entitlementsProvider.getCurrentEntitlements()
        return if (entitlements.isNotEmpty()) {
            when {
                entitlements.any { articleAccessEntitlements.contains(it) } -> {
                    NewsArticleAccessState.HasAccess(NewsArticleAccessSource.Entitlements)
                }
                else -> null
            }
        } else {
            null
        }
    }

    private fun notifyAllListenersOfChangedArticleStates() {
        articleListeners.keys.forEach { notifyDidChangeAccessState(it) }
    }

    private fun notifyAllStateListenersDidChangeState() {
        stateListeners.forEach { it.get()?.newsPaywallDidChangeState(this) }
    }

    private fun notifyDidChangeAccessState(article: UUID) {
        articleListeners[article]?.forEach { listener ->
            listener.get()?.newsPaywallDidChangeAccessState(this, article)
        }
    }

    private fun requestMeteredAccessWithState(state: NewsArticleAccessState, article: NewsArticle) {
        when (state) {
            is NewsArticleAccessState.CanBeAccessedViaMeteredPaywall -> {
                // The meter may have filled between computing the state and reaching this branch,
                // so it is checked again before a free article is used.
                if (meter.areAllFreeArticlesUsed) {
                    Log.debug("Trying to get request access for article when metered paywall is full: $article")
                    return
                }
                meter.useFreeArticle(article.publisherId)

                // If this use filled the meter, every tracked article may now be
                // MeteredPaywallFull, so all article listeners are notified; otherwise only this
                // article changed.
                if (meter.areAllFreeArticlesUsed) {
                    notifyAllListenersOfChangedArticleStates()
                } else {
                    notifyDidChangeAccessState(article.uuid())
                }

                notifyAllStateListenersDidChangeState()
            }
            is NewsArticleAccessState.NeedsPremiumAccess,
            is NewsArticleAccessState.HasAccess,
            is NewsArticleAccessState.NoAccess,
            is NewsArticleAccessState.NeedsPremiumAccessWithPaywallOverlay,
            is NewsArticleAccessState.MeteredPaywallFull,
            is NewsArticleAccessState.MeteredPaywallNeedsEntitlements,
            is NewsArticleAccessState.Unknown,
            -> return
        }
    }

    companion object {
        /**
         * Builds the meter from a SharedPreferences-backed store, a clock and a scheduling
         * callback.
         */
        fun create(
            context: Context,
            newsPaywallMeterConfig: NewsPaywallMeterConfig,
            fullArticleProvider: (NewsArticle) -> Single<NewsArticleFeedArticle>,
            entitlementsProvider: EntitlementsProvider
        ): NewsPaywall = NewsPaywall(
            meter = NewsPaywallMeter(
                newsPaywallMeterConfig,
                SharedPreferencesMeterDataStore(context),
                NormalClock(),
                { fireDate: Date, function: () -> Unit ->
                    val timeIntervalFromNow = fireDate.time - Date().time
                    // The delay is fireDate minus the current time in milliseconds; a fireDate in
                    // the past gives a negative value.
                    HandlerRunner().apply { schedule(timeIntervalFromNow, function) }
                },
            ),
            fullArticleProvider = fullArticleProvider,
            entitlementsProvider = entitlementsProvider,
        )
    }
}
