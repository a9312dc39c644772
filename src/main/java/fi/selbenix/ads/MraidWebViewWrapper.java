package fi.selbenix.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import fi.selbenix.common.KeyValueStore;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.common.webview.WebViewWrapper;

import java.net.URL;

/**
 * The app's web view wrapper: articles, paywall, privacy and local news load their pages in it.
 * It wraps a WebViewWrapper, hands the web view's events on to its listener, and takes the
 * page's messages through the JavaScript bridge "RichieAndroidJSI"
 * (RichieAndroidJSI.messageReceived(type, modifiers, body)):
 * "close", "open-sign-in", "set-swiping-enabled" (body "true" or "false"), "event" (modifiers:
 * the event name, body: its JSON payload), "set-consent" (body: the consent JSON), "link" (body:
 * the URL), "set-global-param" (modifiers: the key, body: the value, kept in the global
 * key-value store) and "native-request" (body: a URL fetched through the native request queue).
 */
public final class MraidWebViewWrapper implements WebViewWrapper.JavascriptInterface, WebViewWrapper.WebViewClient {
    private final WebViewWrapper mWebViewWrapper;
    private final KeyValueStore mGlobalKeyValueStore;
    private final IUrlDownloadQueue mUrlDownloadQueue;
    // Bridge messages come on the web view's JavaScript thread; the listener hears them here.
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    private boolean mLoadFailed;

    public MraidWebViewWrapper(Context context, KeyValueStore globalKeyValueStore, IUrlDownloadQueue urlDownloadQueue) {
        this(context, globalKeyValueStore, urlDownloadQueue, false);
    }

    public MraidWebViewWrapper(Context context, KeyValueStore globalKeyValueStore, IUrlDownloadQueue urlDownloadQueue,
                               boolean nestedScroll) {
        mGlobalKeyValueStore = globalKeyValueStore;
        mUrlDownloadQueue = urlDownloadQueue;
        mWebViewWrapper = new WebViewWrapper(context, null, nestedScroll);
        // The bridge is added before any page loads, so the first page already sees it.
        mWebViewWrapper.configureJavascriptInterface(this);
        mWebViewWrapper.configureWebViewClients(this);
    }

    public WebView getWebView() {
        return mWebViewWrapper.getView();
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void evaluateJavascript(String javaScript) {
        mWebViewWrapper.evaluateJavascript(javaScript);
    }

    /**
     * The listener hears nothing more, and the web view stops loading.
     */
    public void dispose() {
        mListener = null;
        mWebViewWrapper.dispose();
    }

    @Override
    public void messageReceived(String messageType, String messageTypeModifiers, String messageBody) {
        mMainThreadHandler.post(() -> handleMessage(messageType, messageTypeModifiers, messageBody));
    }

    private void handleMessage(String type, String modifiers, String body) {
        Log.debug("Bridge message: " + type + " " + modifiers);
        if ("set-global-param".equals(type)) {
            mGlobalKeyValueStore.set(modifiers, body);
            return;
        }
        if ("native-request".equals(type)) {
            URL url = URLDownload.getUrlFromString(body);
            if (url != null) {
                mUrlDownloadQueue.queueDownload(mUrlDownloadQueue.getUrlDownloadFactory().downloadToMemory(url));
            }
            return;
        }
        Listener listener = mListener;
        if (listener == null) {
            return;
        }
        switch (type == null ? "" : type) {
            case "close":
                listener.onClose();
                break;
            case "open-sign-in":
                listener.onOpenSignIn();
                break;
            case "set-swiping-enabled":
                listener.onSetSwipingEnabled(Boolean.parseBoolean(body));
                break;
            case "event":
                listener.onEventReceived(modifiers, body);
                break;
            case "set-consent":
                listener.onSetConsent(body);
                break;
            case "link":
                listener.onLinkClicked(body);
                break;
            default:
                Log.warn("Unknown bridge message: " + type);
        }
    }

    /**
     * A URL that the listener does not skip goes to it; the web view loads it only when the
     * listener does not take it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(View webView, String url) {
        Listener listener = mListener;
        if (listener == null || listener.skipOverrideUrlLoading(webView, url)) {
            return false;
        }
        return listener.contentInterceptedByClient(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        Listener listener = mListener;
        return listener == null ? null : listener.shouldInterceptRequest(webView, url);
    }

    @Override
    public void onPageStarted(View webView, String url) {
        mLoadFailed = false;
    }

    @Override
    public void onPageFinished(View webView, String url) {
        if (mListener != null) {
            mListener.onWebViewLoaded(!mLoadFailed);
        }
    }

    @Override
    public void onReceivedError(View webView, int errorCode, String description, String failingUrl) {
        mLoadFailed = true;
        if (mListener != null) {
            mListener.onWebViewLoadFailed(errorCode, description, failingUrl);
        }
    }

    @Override
    public void onPageCommitVisible(WebView webView, String url) {
        if (mListener != null) {
            mListener.onPageCommitVisible(webView, url);
        }
    }

    @Override
    public void onProgressChanged(View webView, int newProgress) {
        if (mListener != null) {
            mListener.onProgressChanged((WebView) webView, newProgress);
        }
    }

    @Override
    public void onConsoleMessage(View webView, String consoleMessage) {
        if (mListener != null) {
            mListener.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public void onShowCustomView(WebView webView, View view, WebChromeClient.CustomViewCallback callback) {
        if (mListener != null) {
            mListener.onShowCustomView(webView, view, callback);
        }
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> uploadFile, WebChromeClient.FileChooserParams fileChooserParams) {
        return mListener != null && mListener.onShowFileChooser(uploadFile, fileChooserParams);
    }

    @Override
    public void onHideCustomView(WebView webView) {
        if (mListener != null) {
            mListener.onHideCustomView(webView);
        }
    }

    /**
     * What the pages in the wrapper do: their loads, their links and their bridge messages.
     */
    public interface Listener {
        boolean contentInterceptedByClient(String url);

        boolean skipOverrideUrlLoading(View webView, String url);

        WebResourceResponse shouldInterceptRequest(WebView view, String url);

        void onWebViewLoaded(boolean success);

        void onWebViewLoadFailed(int errorCode, String description, String failingUrl);

        void onPageCommitVisible(WebView view, String url);

        void onProgressChanged(WebView view, int newProgress);

        void onConsoleMessage(String message);

        void onShowCustomView(WebView webView, View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView(WebView webView);

        boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        void onLinkClicked(String url);

        void onClose();

        void onOpenSignIn();

        void onSetSwipingEnabled(boolean enabled);

        void onEventReceived(String eventName, String payload);

        void onSetConsent(String consentJson);
    }

    /** The page came on screen (the article swiper's current page): its web view resumes. */
    public void didAppear() {
        getWebView().onResume();
    }

    /** The page left the screen: its web view pauses its animations and media. */
    public void didDisappear() {
        getWebView().onPause();
    }
}
