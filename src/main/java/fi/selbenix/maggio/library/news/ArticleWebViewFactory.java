/*
 * Builds the view stack used to show an article. It is an MRAID web view wrapper set up for
 * scrolling, DOM storage and optional zoom, placed in a full-size FrameLayout with a centered,
 * hidden loading spinner layered above it. The context, zoom flag and global key-value store are
 * captured once in the constructor and reused for every wrapper. The request queue is fetched from
 * Provider on each call. createWebViewWrapper bundles the web view, frame, wrapper, spinner and
 * publisher id into a WebViewHolder for the caller to attach and drive.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;

import fi.selbenix.ads.MraidWebViewWrapper;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.KeyValueStore;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.googleads.GoogleAdViewProviderKt;
import fi.selbenix.maggio.library.Dependencies;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.reader.Maggio;

import kotlin.jvm.internal.Intrinsics;

public final class ArticleWebViewFactory {
    private final boolean allowWebViewUserZoom;
    private final Context context;
    private final KeyValueStore globalKeyValueStore;

    public ArticleWebViewFactory(Context context, boolean allowWebViewUserZoom) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.allowWebViewUserZoom = allowWebViewUserZoom;
        // Fetched once per factory and shared by every wrapper it creates. The null check makes
        // construction fail immediately if the store is missing.
        KeyValueStore globalKeyValueStore = Maggio.getGlobalKeyValueStore(context);
        Intrinsics.checkNotNullExpressionValue(globalKeyValueStore, "getGlobalKeyValueStore(...)");
        this.globalKeyValueStore = globalKeyValueStore;
    }

    /**
     * Looked up through Provider each time a wrapper is built, rather than held in a field.
     */
    private final IUrlDownloadQueue getNativeRequestQueue() {
        return (IUrlDownloadQueue) Provider.INSTANCE.getNativeRequestQueue().get();
    }

    public final WebViewHolder createWebViewWrapper(String publisherId) {
        Intrinsics.checkNotNullParameter(publisherId, "publisherId");
        MraidWebViewWrapper mraidWebViewWrapper = new MraidWebViewWrapper(this.context, this.globalKeyValueStore, getNativeRequestQueue(), true);
        WebView webView = mraidWebViewWrapper.getWebView();
        Intrinsics.checkNotNullExpressionValue(webView, "getWebView(...)");
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Zoom support and the pinch gesture follow the constructor flag. The on-screen zoom
        // buttons stay hidden in both cases.
        webView.getSettings().setSupportZoom(this.allowWebViewUserZoom);
        webView.getSettings().setBuiltInZoomControls(this.allowWebViewUserZoom);
        webView.getSettings().setDisplayZoomControls(false);
        // The web view fills the frame.
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setTag(1305937590);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The web view is added first, so the spinner added later draws on top of it.
        frameLayout.addView(webView);
        // Centered loading spinner, hidden until needed
        ProgressBar progressBar = new ProgressBar(this.context);
        // The spinner is 40 dp square, converted to pixels for the current screen density. The int
        // cast drops any fractional pixel.
        int convertDpToPixels = (int) Helpers.convertDpToPixels(this.context, 40.0f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(convertDpToPixels, convertDpToPixels);
        layoutParams.gravity = Gravity.CENTER;
        DrawableCompat.setTint(progressBar.getIndeterminateDrawable(), Color.LTGRAY);
        // INVISIBLE keeps the spinner measured in the layout while it is hidden.
        progressBar.setVisibility(View.INVISIBLE);
        frameLayout.addView(progressBar, layoutParams);
        // Registration happens only when Dependencies reports Google ads support.
        if (Dependencies.INSTANCE.getHasGoogleAds()) {
            GoogleAdViewProviderKt.registerWebViewForGoogleAds(webView);
        }
        return new WebViewHolder(webView, frameLayout, mraidWebViewWrapper, progressBar, publisherId);
    }
}
