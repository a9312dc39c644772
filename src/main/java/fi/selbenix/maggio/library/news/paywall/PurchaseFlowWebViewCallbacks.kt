/*
 * Turns a callback URL string from the paywall web content into one of the Callback variants,
 * carrying its query parameters along. onCallback parses the string and returns Unknown when there
 * is no path segment, no parameter map or a different scheme. Otherwise it maps the first path
 * segment to a variant.
 */
package fi.selbenix.maggio.library.news.paywall

import android.net.Uri

/**
 * Handles the `maggio-callback://` callbacks our Paywall HTML can send.
 */
internal object PurchaseFlowWebViewCallbacks {

    /**
     * Each variant carries the parsed query parameters, while Unknown always carries an empty map.
     */
    sealed class Callback(val params: Map<String, String>) {
        class Unknown : Callback(emptyMap())
        class Register(params: Map<String, String>) : Callback(params)
        class Subscribe(params: Map<String, String>) : Callback(params)
        class ResetMeter(params: Map<String, String>) : Callback(params)
        class SignIn(params: Map<String, String>) : Callback(params)
        class CloseView(params: Map<String, String>) : Callback(params)
        class UniversalLink(params: Map<String, String>, val url: String) : Callback(params)
        class ReturnToFrontPage(params: Map<String, String>) : Callback(params)
        class AskPermission(params: Map<String, String>) : Callback(params)
    }

    fun onCallback(callback: String): Callback {
        val url = Uri.parse(callback)
        val scheme = url.scheme
        // A missing first path segment, or a null parameter map on the next line, both end in
        // Unknown before the scheme is even checked.
        val type = url.pathSegments.getOrNull(0) ?: return Callback.Unknown()
        val params = PurchaseFlowWebViewCallbacksKt.getQueryParameters(url) ?: return Callback.Unknown()

        if (scheme != "maggio-callback") return Callback.Unknown()

        // Unrecognised path segments yield Unknown, and only the section type keeps the whole
        // original callback string, as the url of UniversalLink.
        return when (type) {
            "skip-screen" -> Callback.CloseView(params)
            "register" -> Callback.Register(params)
            "iap-subscribe" -> Callback.Subscribe(params)
            "reset-meter" -> Callback.ResetMeter(params)
            "sign-in" -> Callback.SignIn(params)
            "section" -> Callback.UniversalLink(params, callback)
            "return-to-frontpage" -> Callback.ReturnToFrontPage(params)
            "ask-permission" -> Callback.AskPermission(params)
            else -> Callback.Unknown()
        }
    }
}
