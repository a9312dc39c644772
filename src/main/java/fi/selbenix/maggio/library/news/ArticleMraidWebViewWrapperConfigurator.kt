/*
 * Wires a WebViewHolder's MRAID wrapper to the pager's WebViewListener and an HTTP event
 * processor, tagging forwarded link clicks, gallery intercepts and events with the article's
 * publisher id and content hash. The holder's progress bar is shown while loading and hidden once
 * the page commits visible, finishes or fails. The holder's initialUrlLoaded flag controls whether
 * the first URL override is skipped for articles opened from a link.
 */
package fi.selbenix.maggio.library.news

import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor

fun configureArticleMraidWebViewWrapper(
    webViewHolder: WebViewHolder,
    publisherId: String,
    contentHash: String?,
    isArticleLoadedFromLink: Boolean,
    webViewListener: NewsPagerAdapter.WebViewListener,
    httpEventProcessor: WebViewHttpEventProcessor,
) {
    webViewHolder.mraidWebViewWrapper.setListener(object : MraidWebViewWrapper.Listener {
        // Per-listener flag; once the page has committed visible, later progress callbacks no
        // longer bring the progress bar back.
        var onPageCommittedVisible = false

        override fun onShowCustomView(webView: WebView, view: View, callback: WebChromeClient.CustomViewCallback) {
            webViewListener.onShowCustomView(webView, view, callback)
        }

        override fun onHideCustomView(webView: WebView) {
            webViewListener.onHideCustomView(webView)
        }

        override fun onOpenSignIn() {
            webViewListener.onOpenSignIn()
        }

        override fun onSetSwipingEnabled(enabled: Boolean) {
            webViewListener.onSetSwipingEnabled(enabled)
        }

        override fun skipOverrideUrlLoading(webView: View, url: String): Boolean {
            // Only for articles opened from a link, the first override before the initial URL has
            // loaded is skipped and marks it loaded, so later overrides go through normally.
            return if (isArticleLoadedFromLink && !webViewHolder.initialUrlLoaded) {
                webViewHolder.initialUrlLoaded = true
                true
            } else {
                false
            }
        }

        override fun contentInterceptedByClient(url: String): Boolean {
            val baseUrl = webViewHolder.baseUrl
            // Strips the holder's base URL prefix, so with base "B" the url "B/g" becomes "/g";
            // other URLs pass through whole.
            val newsletterPath = if (baseUrl != null && url.startsWith(baseUrl)) {
                url.substring(baseUrl.length)
            } else {
                url
            }
            // Falls back to a link click when the listener doesn't take the path as a photo
            // gallery; either way the content counts as intercepted.
            if (!webViewListener.photoGalleryUrlIntercepted(newsletterPath, publisherId, contentHash)) {
                onLinkClicked(url)
            }
            return true
        }

        override fun onLinkClicked(url: String?) {
            if(url != null) {
                webViewListener.onLinkClicked(url, publisherId, contentHash)
            }
        }

        override fun onEventReceived(eventName: String?, eventData: String?) {
            httpEventProcessor.processEvent(eventName, eventData, publisherId, contentHash)
        }

        override fun onSetConsent(consentJson: String) {
            // no-op
        }

        override fun onPageCommitVisible(view: WebView, url: String) {
            webViewHolder.progressBar.visibility = View.INVISIBLE
            onPageCommittedVisible = true
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (!onPageCommittedVisible) {
                webViewHolder.progressBar.visibility = View.VISIBLE
            }
        }

        override fun onWebViewLoaded(success: Boolean) {
            webViewHolder.progressBar.visibility = View.INVISIBLE
            // Marks the initial URL as loaded here too, so a completed load also stops
            // skipOverrideUrlLoading from skipping.
            webViewHolder.initialUrlLoaded = true
        }

        override fun onWebViewLoadFailed(errorCode: Int, description: String?, failingUrl: String?) {
            webViewHolder.progressBar.visibility = View.INVISIBLE
        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            return null
        }

        override fun onShowFileChooser(
            callback: ValueCallback<Array<Uri>>?,
            params: WebChromeClient.FileChooserParams?,
        ): Boolean {
            return false
        }

        override fun onClose() {
            // no-op
        }

        override fun onConsoleMessage(message: String?) {
            // no-op
        }
    })
}
