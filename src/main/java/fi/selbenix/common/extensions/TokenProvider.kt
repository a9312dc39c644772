/*
 * Wraps TokenProvider's callback-based token request in a Single, wrapping the result in Optional
 * so that a null token still arrives as a success value.
 */
package fi.selbenix.common.extensions

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Optional
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers

fun TokenProvider.token(
    reason: TokenProvider.RequestReason,
    trigger: TokenProvider.TokenRequestTrigger
): Single<Optional<String?>> {
    // subscribeOn runs the callback request on the UI executor.
    return Single.create<Optional<String?>> { emitter ->
        token(reason, trigger) { value ->
            emitter.onSuccess(Optional(value))
        }
    }.subscribeOn(Schedulers.from(ExecutorPool.uiExecutor))
}
