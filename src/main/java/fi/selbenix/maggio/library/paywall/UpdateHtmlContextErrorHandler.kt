/*
 * Logs a warning when building the web view's injected context fails.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.Log

val UpdateHtmlContextErrorHandler: (Throwable) -> Unit = { error ->
    Log.warn("Error generating Mraid injection context: $error")
}
