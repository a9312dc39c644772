// Stand-in for the app's Google Ads wrapper (an ad service, not rebuilt here): registering a web
// view for ads does nothing, and the app's Dependencies.hasGoogleAds is false.
@file:JvmName("GoogleAdViewProviderKt")

package fi.selbenix.googleads

import android.webkit.WebView

@Suppress("UNUSED_PARAMETER")
fun registerWebViewForGoogleAds(webView: WebView) {
}
