/*
 * Groups a web view with its container, progress bar and ad wrapper, plus per-page state: the
 * article, base URL, publisher id and whether the first URL has loaded. The holder also listens
 * for login changes and reloads the web view on each one, so the page is fetched again under the
 * new login state. Apart from that reload it only stores values, which callers read and change
 * through its accessors.
 */
package fi.selbenix.maggio.library.news;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import fi.selbenix.ads.MraidWebViewWrapper;
import fi.selbenix.maggio.library.login.LoginStateProvider;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewHolder implements LoginStateProvider.Listener {
    /**
     * Null until a caller sets it, as is baseUrl.
     */
    private NewsArticleFeedArticle article;
    private String baseUrl;
    private final ViewGroup containerView;
    /**
     * Starts false and changes only through setInitialUrlLoaded.
     */
    private boolean initialUrlLoaded;
    private final MraidWebViewWrapper mraidWebViewWrapper;
    private final ProgressBar progressBar;
    /**
     * Unlike article and baseUrl this is never null: the constructor requires it and
     * setPublisherId checks it.
     */
    private String publisherId;
    private final WebView webView;

    /**
     * All five arguments are checked for null up front, so the views, wrapper and publisher id are
     * present from construction.
     */
    public WebViewHolder(WebView webView, ViewGroup containerView, MraidWebViewWrapper mraidWebViewWrapper, ProgressBar progressBar, String publisherId) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        Intrinsics.checkNotNullParameter(containerView, "containerView");
        Intrinsics.checkNotNullParameter(mraidWebViewWrapper, "mraidWebViewWrapper");
        Intrinsics.checkNotNullParameter(progressBar, "progressBar");
        Intrinsics.checkNotNullParameter(publisherId, "publisherId");
        this.webView = webView;
        this.containerView = containerView;
        this.mraidWebViewWrapper = mraidWebViewWrapper;
        this.progressBar = progressBar;
        this.publisherId = publisherId;
    }

    public final NewsArticleFeedArticle getArticle() {
        return this.article;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final ViewGroup getContainerView() {
        return this.containerView;
    }

    public final boolean getInitialUrlLoaded() {
        return this.initialUrlLoaded;
    }

    public final MraidWebViewWrapper getMraidWebViewWrapper() {
        return this.mraidWebViewWrapper;
    }

    public final ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public final String getPublisherId() {
        return this.publisherId;
    }

    public final WebView getWebView() {
        return this.webView;
    }

    @Override // fi.selbenix.maggio.library.login.LoginStateProvider.Listener
    public void onUserLoggedInStatusChanged(LoginStateProvider.LoginState status) {
        Intrinsics.checkNotNullParameter(status, "status");
        // The status itself is not used; a change in either direction triggers the same reload.
        this.webView.reload();
    }

    public final void setArticle(NewsArticleFeedArticle newsArticleFeedArticle) {
        this.article = newsArticleFeedArticle;
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setInitialUrlLoaded(boolean initialUrlLoaded) {
        this.initialUrlLoaded = initialUrlLoaded;
    }

    public final void setPublisherId(String publisherId) {
        Intrinsics.checkNotNullParameter(publisherId, "<set-?>");
        this.publisherId = publisherId;
    }
}
