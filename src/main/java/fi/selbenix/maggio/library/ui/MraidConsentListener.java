/*
 * Receives callbacks from an MRAID web view wrapper and acts on only two of them. A consent
 * message is parsed from JSON and stored in the privacy policy consent model, and a close request
 * runs the callback given at construction. Every other callback does nothing beyond null checks;
 * the hooks that return a value return false or null.
 */
package fi.selbenix.maggio.library.ui;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import fi.selbenix.ads.MraidWebViewWrapper;
import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MraidConsentListener implements MraidWebViewWrapper.Listener {
    /**
     * May be null; consent messages are then still parsed but nothing is stored.
     */
    private final PrivacyPolicyConsent privacyPolicyConsent;
    private final Function0<Unit> onCloseCallback;

    public MraidConsentListener(final PrivacyPolicyConsent privacyPolicyConsent, final Function0<Unit> onCloseCallback) {
        Intrinsics.checkNotNullParameter(onCloseCallback, "onCloseCallback");

        this.privacyPolicyConsent = privacyPolicyConsent;
        this.onCloseCallback = onCloseCallback;
    }

    public boolean contentInterceptedByClient(String url) {
        Intrinsics.checkNotNullParameter(url, "url");

        return false;
    }

    public void onClose() {
        // Runs the callback on every close, however many times close is reported.
        this.onCloseCallback.invoke();
    }

    public void onConsoleMessage(String message) {
    }

    public void onEventReceived(String event, String payload) {
    }

    public void onHideCustomView(WebView webView) {
        Intrinsics.checkNotNullParameter(webView, "webView");
    }

    public void onLinkClicked(String url) {
    }

    public void onOpenSignIn() {
    }

    public void onPageCommitVisible(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Intrinsics.checkNotNullParameter(view, "view");
    }

    /**
     * Expects an object such as {"consent":{"iabTcString":...,"iabUsString":...,"keys":[...]}};
     * without a "consent" member nothing happens. Missing strings default to empty and missing
     * keys to an empty list, so the model always receives three values. Parse errors, such as
     * malformed JSON or a "consent" that is not an object, are logged rather than thrown, and
     * setConsentData is then not called.
     */
    public void onSetConsent(String consentJson) {
        var iabTCString = "";
        var iabUSString = "";

        Intrinsics.checkNotNullParameter(consentJson, "consentJson");

        try {
            final var json = new JSONObject(consentJson);
            if (json.has("consent")) {
                final var consent = json.getJSONObject("consent");
                iabTCString = consent.optString("iabTcString", "");
                iabUSString = consent.optString("iabUsString", "");
                // optJSONArray gives null both when "keys" is absent and when it is not an array;
                // both cases become an empty list.
                var keys = consent.optJSONArray("keys");
                if (keys == null) {
                    keys = new JSONArray();
                }

                // Keeps the order of the JSON array, so ["a","b"] becomes a two-element list with
                // "a" first.
                String[] keysArray = new String[keys.length()];
                for (int i=0; i < keys.length(); i++) {
                    keysArray[i] = keys.getString(i);
                }

                List<String> arrayKeys = ArraysKt.toList(keysArray);

                if(privacyPolicyConsent != null) {
                    privacyPolicyConsent.setConsentData(iabTCString, iabUSString, arrayKeys);
                }
            }
        } catch (Exception e) {
            Log.error(e.toString());
        }
    }

    public void onSetSwipingEnabled(boolean enabled) {
    }

    public void onShowCustomView(WebView webView, View view, WebChromeClient.CustomViewCallback callback) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(callback, "callback");
    }

    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    public void onWebViewLoadFailed(int errorCode, String description, String failingUrl) {
    }

    public void onWebViewLoaded(boolean loaded) {
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");

        return null;
    }

    public boolean skipOverrideUrlLoading(View webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        Intrinsics.checkNotNullParameter(url, "url");

        return false;
    }
}
