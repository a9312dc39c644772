/*
 * Wraps another TokenProvider so that every token completion runs through UiThreadExecutor, while
 * requests and hasToken pass straight to the wrapped provider.
 */
package fi.selbenix.common

import fi.selbenix.common.shared.TokenProvider

class UiThreadTokenProvider(private val tokenProvider: TokenProvider) : TokenProvider {
    override fun token(reason: TokenProvider.RequestReason, trigger: TokenProvider.TokenRequestTrigger, completion: Function1<String?, Unit>) {
        val callback: (String?) -> Unit = { value -> UiThreadExecutor.execute { completion.invoke(value) } }
        tokenProvider.token(reason, trigger, callback)
    }

    override val hasToken: Boolean
        get() = tokenProvider.hasToken
}
