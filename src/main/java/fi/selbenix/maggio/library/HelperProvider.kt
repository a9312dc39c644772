package fi.selbenix.maggio.library

import fi.selbenix.common.promise.ProviderSingleWrapper

/** Holders of app-wide facts that are not parts: whether the main activity has been shown once. */
object HelperProvider {
    val mainActivityShown = ProviderSingleWrapper<Boolean>()
}
