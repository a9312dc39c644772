/*
 * Tracks the current token and tells registered listeners when the user logs in, logs out or the
 * token's entitlements change. The constructor records the present token, then subscribes to the
 * JWT stream of the entitlements provider and compares each emitted value with the last one seen.
 * Listeners are kept in insertion order and called synchronously on the thread that delivers the
 * emission.
 */
package fi.selbenix.maggio.library.login

import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.entitlements.Jwt
import fi.selbenix.maggio.library.entitlements.TokenGateway

class LoginStateProvider {
    private val loginStateListeners = LinkedHashSet<Listener>()
    /**
     * Last token seen; null means logged out, so it decides which transition a new value
     * represents.
     */
    private var previousToken: String? = null

    val currentToken: String?
        get() = tokenGateway?.token

    private val tokenGateway: TokenGateway?
        get() = Provider.tokenGateway.get()

    constructor() {
        // Seeding with the current token means a first emission of that same token reaches the
        // entitlements comparison instead of firing LOGGED_IN.
        previousToken = tokenGateway?.token

        Provider.entitlementsProvider.single.toObservable()
            .flatMap { it.jwtObservable }
            .subscribeBy { checkUpdatedToken(it.value) }
            .ignoreDisposable()
    }

    /**
     * A null to value change gives LOGGED_IN, value to null gives LOGGED_OUT, value to value
     * checks entitlements, and null to null does nothing.
     */
    private fun checkUpdatedToken(updatedToken: String?) {
        val token = previousToken
        if (updatedToken == null && token != null) {
            previousToken = null
            notifyListeners(LoginState.LOGGED_OUT)
        } else if (updatedToken != null && token == null) {
            previousToken = updatedToken
            notifyListeners(LoginState.LOGGED_IN)
        } else if (updatedToken != null && token != null) {
            val jwt1 = Jwt(updatedToken)
            val jwt2 = Jwt(token)
            // A refreshed token with equal entitlements is stored without notifying anyone.
            if (jwt1.entitlements != jwt2.entitlements) {
                notifyListeners(LoginState.ENTITLEMENTS_CHANGED)
            }
            previousToken = updatedToken
        }
    }

    private fun notifyListeners(state: LoginState) {
        for (listener in loginStateListeners) {
            listener.onUserLoggedInStatusChanged(state)
        }
    }

    fun addLoginStateListener(listener: Listener) {
        loginStateListeners.add(listener)
    }

    fun removeLoginStateListener(listener: Listener) {
        loginStateListeners.remove(listener)
    }

    enum class LoginState {
        LOGGED_IN, LOGGED_OUT, ENTITLEMENTS_CHANGED
    }

    interface Listener {
        fun onUserLoggedInStatusChanged(state: LoginState)
    }
}
