/*
 * Builds and configures one WebView (a NestedScrollWebView when asked) and forwards its client and
 * chrome callbacks to the wrapper's own WebViewClient interface. The constructor enables
 * JavaScript and file access, turns off zoom, applies dark mode settings and installs a blank
 * WebChromeClient. configureWebViewClients then replaces both clients with forwarding ones, and
 * dispose detaches them again. Double taps reach a DoubleTapListener through a GestureDetector,
 * which each touch feeds only while a listener is set. Scripts go in through either
 * evaluateJavascript overload, and calls come back from the page through the RichieAndroidJSI
 * bridge or any object passed to addJavascriptInterface.
 */
package fi.selbenix.common.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import fi.selbenix.common.ui.DoubleTapListener;
import fi.selbenix.common.utils.DarkModeKt;

/**
 * Owns the WebView for its whole life; getView hands it out for layout and the other methods
 * delegate to it.
 */
public final class WebViewWrapper {
    private final WebView mWebView;
    /**
     * Read on every touch and every double tap, so null turns double-tap handling off without
     * touching the gesture detectors.
     */
    private DoubleTapListener mDoubleTapListener;

    /**
     * Prefix stripped from console source URLs in postConsoleMessage, where split treats it as a
     * regular expression; when it is null, split breaks the URL at every slash instead.
     */
    private final String mBasePath;

    /**
     * Same as the three-argument constructor with nestedScroll false, which gives a plain WebView.
     */
    public WebViewWrapper(Context context, String basePath) {
        this(context, basePath, false);
    }

    /**
     * Runs the script by loading a javascript: URL, so no result comes back; the two-argument
     * overload returns one.
     */
    public void evaluateJavascript(String javaScriptToInject) {
        mWebView.loadUrl("javascript:" + javaScriptToInject);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewWrapper(Context context, String basePath, boolean nestedScroll) {
        mBasePath = basePath;

        // Both branches add the same double-tap hook and differ only in the base class.
        if (nestedScroll) {
            mWebView = new NestedScrollWebView(context) {
                // Each view gets its own detector bound to a new DoubleTapGestureListener, which
                // reads the outer mDoubleTapListener, so a listener set after construction still
                // takes effect.
                private GestureDetector mGestureDetector = new GestureDetector(context, new DoubleTapGestureListener());

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    if (mDoubleTapListener != null) {
                        // The detector's result is ignored and super.onTouchEvent always runs, so
                        // scrolling and taps keep working whether or not a double tap was
                        // recognised.
                        mGestureDetector.onTouchEvent(event);
                    }
                    return super.onTouchEvent(event);
                }
            };
        } else {
            mWebView = new WebView(context) {
                private GestureDetector mGestureDetector = new GestureDetector(context, new DoubleTapGestureListener());

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    if (mDoubleTapListener != null) {
                        mGestureDetector.onTouchEvent(event);
                    }
                    return super.onTouchEvent(event);
                }
            };
        }

        // Both evaluateJavascript overloads and the JavaScript bridges rely on this.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The blank chrome client installed next stays only until configureWebViewClients replaces
        // it.
        configureDarkModeSupport(context);
        configureWebChromeClient();
    }

    /**
     * WebView.evaluateJavascript hands the script's result to resultsCallback as a JSON-encoded
     * string.
     */
    public void evaluateJavascript(String javaScriptToInject, ValueCallback<String> resultsCallback) {
        mWebView.evaluateJavascript(javaScriptToInject, resultsCallback);
    }

    private void configureDarkModeSupport(Context context) {
        // Settings change only when DarkModeKt reports dark mode; otherwise the WebView keeps its
        // defaults.
        if (!DarkModeKt.isDarkModeEnabled(context)) {
            return;
        }

        WebSettings settings = mWebView.getSettings();
        // Each feature is checked first because WebSettingsCompat throws on WebView builds that
        // lack it; FORCE_DARK_ON together with the web-theme-only strategy darkens a page through
        // its own dark theme rather than by inverting colours.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON);
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
            WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
        }
        // webkit 1.4 has no ALGORITHMIC_DARKENING; the framework has it from API 33.
        if (Build.VERSION.SDK_INT >= 33) {
            settings.setAlgorithmicDarkeningAllowed(true);
        }
    }

    private void configureWebChromeClient() {
        // Default behaviour only, so the view has a chrome client before configureWebViewClients
        // installs the forwarding one.
        mWebView.setWebChromeClient(new WebChromeClient() {});
    }

    private void postConsoleMessage(View webView, String consoleMessage, int lineNumber, String source, WebViewClient webViewClient) {
        String sourceFile = "UNKNOWN";
        if (!TextUtils.isEmpty(source)) {
            // Any exception here leaves sourceFile as UNKNOWN. One cause is a basePath that is not
            // a valid regular expression. Another is a source such as "/", which splits into an
            // empty array and makes the index -1.
            try {
                String[] splitUrlSource = mBasePath != null ? source.split(mBasePath + "/") : source.split("/");
                sourceFile = splitUrlSource[splitUrlSource.length - 1];
            } catch (Exception e) {
                // ignored
            }
        }
        webViewClient.onConsoleMessage(webView, "[" + sourceFile + ":" + lineNumber + "] " + consoleMessage);
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    public void addJavascriptInterface(Object javascriptBridge, String javascriptBridgeName) {
        mWebView.addJavascriptInterface(javascriptBridge, javascriptBridgeName);
    }

    @SuppressLint("AddJavascriptInterface")
    public void configureJavascriptInterface(final JavascriptInterface javascriptInterface) {
        // The anonymous adapter carries the annotation the bridge needs and forwards each call to
        // javascriptInterface, which receives it on a WebView background thread rather than the
        // main thread. The annotation is fully qualified because the nested JavascriptInterface
        // interface shadows it.
        mWebView.addJavascriptInterface(new WebViewJavascriptInterface() {
            @Override
            @android.webkit.JavascriptInterface
            public void messageReceived(String messageType, String messageTypeModifiers, String messageBody) {
                javascriptInterface.messageReceived(messageType, messageTypeModifiers, messageBody);
            }
        }, "RichieAndroidJSI");
    }

    /**
     * Installs a WebViewClient and a WebChromeClient that both forward to webViewClient, replacing
     * any earlier ones, so a second call sends every callback to the new target.
     */
    public void configureWebViewClients(final WebViewClient webViewClient) {
        // Fully qualified because the nested WebViewClient interface shadows Android's class.
        mWebView.setWebViewClient(new android.webkit.WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading url itself.
                return webViewClient.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webViewClient.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webViewClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                webViewClient.onPageCommitVisible(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A null url returns null, which lets the WebView fetch the resource itself, so
                // webViewClient never sees a null url; this runs off the main thread.
                return url == null ? null : webViewClient.shouldInterceptRequest(view, url);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webViewClient.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks the message as handled by the client.
                postConsoleMessage(mWebView, consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId(), webViewClient);
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Passes mWebView rather than anything from the callback, along with the
                // full-screen view and the callback that ends it.
                webViewClient.onShowCustomView(mWebView, view, callback);
            }

            @Override
            public void onHideCustomView() {
                webViewClient.onHideCustomView(mWebView);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Per WebChromeClient, returning true obliges the receiver to call
                // filePathCallback later, with null to cancel.
                return webViewClient.onShowFileChooser(filePathCallback, fileChooserParams);
            }
        });
    }

    /**
     * After this no further callbacks reach the WebViewClient and touches no longer feed the
     * gesture detector; the WebView is not destroyed and getView still returns it.
     */
    public void dispose() {
        mDoubleTapListener = null;
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.stopLoading();
    }

    public WebView getView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void refresh() {
        mWebView.reload();
    }

    /**
     * Takes effect on the next touch; null disables double-tap handling.
     */
    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
        mDoubleTapListener = doubleTapListener;
    }

    /**
     * Returns true only when a listener is set and has been given the event.
     */
    public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
@Override
    public boolean onDoubleTap(MotionEvent event) {
            if (mDoubleTapListener != null) {
                mDoubleTapListener.onDoubleTap(event);
                return true;
            }
            return false;
        }
    }

    /**
     * Receives the three strings page JavaScript passes to RichieAndroidJSI.messageReceived.
     */
    public interface JavascriptInterface {
        void messageReceived(String messageType, String messageTypeModifiers, String messageBody);
    }

    /**
     * configureWebViewClients maps Android's client and chrome callbacks onto these methods and
     * drops parameters such as the favicon and the chooser's WebView.
     */
    public interface WebViewClient {
        boolean shouldOverrideUrlLoading(View webView, String url);
        WebResourceResponse shouldInterceptRequest(WebView webView, String url);
        void onPageStarted(View webView, String url);
        void onPageFinished(View webView, String url);
        void onReceivedError(View webView, int errorCode, String description, String failingUrl);
        void onPageCommitVisible(WebView webView, String url);
        void onProgressChanged(View webView, int newProgress);
        void onConsoleMessage(View webView, String consoleMessage);
        void onShowCustomView(WebView webView, View view, WebChromeClient.CustomViewCallback callback);
        boolean onShowFileChooser(ValueCallback<Uri[]> uploadFile, WebChromeClient.FileChooserParams fileChooserParams);
        void onHideCustomView(WebView webView);
    }
}
