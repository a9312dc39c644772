/*
 * Hands out the entitlements JWT as a token and, when none is available, turns a token request
 * into a sign-in or paywall prompt. configure has to run first: it stores the scope and launches
 * collectors that pass login and purchase requests to the navigation coordinator. token then does
 * one of three things, depending on the request reason: it answers at once, it refreshes
 * entitlements, or it wraps the edition in a RequestCompletable and emits it to the matching flow.
 * The caller's completion then receives the current jwt whenever that completable's completedFlow
 * emits.
 */
package fi.selbenix.maggio.library.editions

import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.editions.EditionProvider
import fi.selbenix.editions.editionAsync
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class EditionsTokenProvider(
    private val entitlementsProvider: EntitlementsProvider,
) : TokenProvider {

    /** Assign your own edition provider so the edition can be fetched when needed */
    var editionProvider: EditionProvider? = null

    private val mutableErrorFlow = MutableSharedFlow<String>()
    private val errorFlow: SharedFlow<String> = mutableErrorFlow.asSharedFlow()
    /**
     * These shared flows have no replay or buffer, so a request emitted while no collector is
     * active is dropped and no prompt appears.
     */
    private val mutableLoginRequestFlow = MutableSharedFlow<RequestCompletable>()
    private val loginRequestFlow: SharedFlow<RequestCompletable> = mutableLoginRequestFlow.asSharedFlow()
    private val mutablePurchaseRequestFlow = MutableSharedFlow<RequestCompletable>()
    private val purchaseRequestFlow: SharedFlow<RequestCompletable> = mutablePurchaseRequestFlow.asSharedFlow()

    /**
     * Stays null until configure runs, and token checks it to decide whether prompting is
     * possible.
     */
    private var scope: CoroutineScope? = null

    /**
     * Only checks that a jwt exists, not whether it is still valid.
     */
    override val hasToken get() = entitlementsProvider.jwt != null

    fun configure(scope: CoroutineScope, navigationCoordinator: NavigationCoordinator) {
        this.scope = scope

        loginRequestFlow
            .onEach { completable ->
                navigationCoordinator.showModalSignInView(
                    completable.edition,
                    mutableMapOf(),
                    completable
                )
            }
            .launchIn(scope)

        purchaseRequestFlow
            .onEach { completable ->
                navigationCoordinator.showPaywallViewIfNeeded(
                    completable.edition,
                    mutableMapOf(),
                    completable
                )
            }
            .launchIn(scope)

        // Error handler that is created but never attached to the error flow
        @Suppress("UNUSED_VARIABLE")
        val onError: suspend (String) -> Unit = { }
    }

    override fun token(
        reason: TokenProvider.RequestReason,
        trigger: TokenProvider.TokenRequestTrigger,
        completion: (String?) -> Unit
    ) {
        // Before configure there is nothing to prompt with, so the caller gets the current jwt,
        // which may be null.
        val scope = scope ?: run { completion(entitlementsProvider.jwt); return }

        when (reason) {
            is TokenProvider.RequestReason.NoToken -> {
                // A jwt already exists, so no sign-in is shown.
                if (hasToken) {
                    completion(entitlementsProvider.jwt)
                    return
                }
                scope.launch {
                    // The edition is null when the reason has no contentId or no editionProvider
                    // is assigned, and the view is still shown.
                    val edition = reason.contentId?.let { editionProvider?.editionAsync(it) }
                    val completable = RequestCompletable(edition, scope)

                    // completion runs once per completedFlow emission and reads jwt at that
                    // moment, so it can receive null.
                    completable.completedFlow
                        .onEach { completion(entitlementsProvider.jwt) }
                        .launchIn(scope)

                    mutableLoginRequestFlow.emit(completable)
                }
            }

            is TokenProvider.RequestReason.NoAccess -> {
                scope.launch {
                    // Only if the refreshed entitlements still give no jwt does it report the
                    // error and complete with null.
                    entitlementsProvider.forceRefreshEntitlements()
                    entitlementsProvider.jwt?.let {
                        completion(it)
                        return@launch
                    }

                    mutableErrorFlow.emit("No access")
                    completion(null)
                }
            }

            is TokenProvider.RequestReason.NoEntitlements -> {
                scope.launch {
                    val edition = reason.contentId?.let { editionProvider?.editionAsync(it) }
                    val completable = RequestCompletable(edition, scope)

                    completable.completedFlow
                        .onEach { completion(entitlementsProvider.jwt) }
                        .launchIn(scope)

                    // Uses the same completion wiring as NoToken, but asks for the paywall instead
                    // of sign-in.
                    mutablePurchaseRequestFlow.emit(completable)
                }
            }
        }
    }
}
