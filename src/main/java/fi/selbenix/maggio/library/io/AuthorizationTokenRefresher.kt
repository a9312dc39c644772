package fi.selbenix.maggio.library.io

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider

/**
 * Has the user's authorization checked again after a server refused it (403): the entitlements
 * are refreshed with the token, which signs the user out when the server no longer takes it
 * (401 with richie-logout). The completion, on the UI thread, tells whether an authorization
 * remains to retry with.
 */
class AuthorizationTokenRefresher(
    private val entitlementsProvider: EntitlementsProvider,
    private val userProfile: UserProfile,
) {
    fun refresh(completion: (Boolean) -> Unit) {
        entitlementsProvider.refreshEntitlementsIgnoringExpiryWithCallback()
            .subscribe(
                { ExecutorPool.uiExecutor.execute { completion(userProfile.authorization != null) } },
                { ExecutorPool.uiExecutor.execute { completion(false) } },
            ).ignoreDisposable()
    }
}
