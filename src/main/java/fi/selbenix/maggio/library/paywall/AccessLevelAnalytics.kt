/*
 * Publishes the current user token and access level as external analytics attributes, once at
 * construction and again on each emission of the entitlements JWT stream. The access level depends
 * only on whether a paywall was supplied.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.news.analytics.NewsEventAccessLevel

// Internal
public class AccessLevelAnalytics internal constructor(
    entitlementsProvider: EntitlementsProvider,
    private val paywall: NewsPaywall?,
) {
    /**
     * Assigned in init, so it must be set before the first update reads it.
     */
    private val entitlementsProvider: EntitlementsProvider

    init {
        // Report the access level now and again whenever the JWT changes
        this.entitlementsProvider = entitlementsProvider
        // This runs after the field assignment above, because the update reads
        // entitlementsProvider.
        updateAccessLevelAnalytics()
        // The disposable is not kept, so nothing in this class ends the subscription.
        entitlementsProvider.jwtObservable.subscribeBy(
            onNext = {
                updateAccessLevelAnalytics()
            },
        ).ignoreDisposable()
    }

    /**
     * Reads the provider's jwt at call time rather than the emitted value, and removes the token
     * attribute when it is null.
     */
    private fun updateAccessLevelAnalytics() {
        // Remove UserToken if it is not known
        entitlementsProvider.jwt?.let { userToken ->
            LibraryAnalytics.addExternalAttributes(mapOf("UserToken" to userToken))
        } ?: LibraryAnalytics.removeExternalAttribute("UserToken")

        // Current access level
        accessLevel().let { currentAppAccessLevel ->
            LibraryAnalytics.addExternalAttributes(
                mapOf("AccessLevel" to currentAppAccessLevel.analyticsValue),
            )
        }
    }

    /**
     * Depends only on the paywall given at construction, so an instance returns the same level
     * every time.
     */
    public fun accessLevel(): NewsEventAccessLevel = if (paywall != null) {
        NewsEventAccessLevel.METERED_ACCESS
    } else {
        NewsEventAccessLevel.NO_ACCESS
    }
}
