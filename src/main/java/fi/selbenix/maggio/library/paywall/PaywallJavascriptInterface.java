/*
 * Bridge that a WebView page calls through postMessage with a JSON string. The message is parsed
 * on the thread WebView uses for the call and then dispatched to the Listener on the main thread.
 * Each of three message names maps to one listener callback. Unknown names are logged as warnings
 * and malformed JSON is logged as an error, so no exception reaches the page.
 */
package fi.selbenix.maggio.library.paywall;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import fi.selbenix.common.Log;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaywallJavascriptInterface {
    private final Handler handler;
    private final Listener listener;

    public interface Listener {
        void onRestorePurchases();

        void onSignIn(String email, String userId, String userToken);

        void onStartPurchase(String productIdentifier);
    }

    public PaywallJavascriptInterface(Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
        // Bound to the main looper, so listener callbacks run on the UI thread whichever thread
        // delivers the JavaScript call.
        this.handler = new Handler(Looper.getMainLooper());
    }

    private static final void postMessage$lambda$0(PaywallJavascriptInterface paywallJavascriptInterface, String email, String userId, String userToken) {
        Intrinsics.checkNotNullParameter(paywallJavascriptInterface, "this$0");
        paywallJavascriptInterface.listener.onSignIn(email, userId, userToken);
    }

    private static final void postMessage$lambda$1(PaywallJavascriptInterface paywallJavascriptInterface, String productIdentifier) {
        Intrinsics.checkNotNullParameter(paywallJavascriptInterface, "this$0");
        paywallJavascriptInterface.listener.onStartPurchase(productIdentifier);
    }

    private static final void postMessage$lambda$2(PaywallJavascriptInterface paywallJavascriptInterface) {
        Intrinsics.checkNotNullParameter(paywallJavascriptInterface, "this$0");
        paywallJavascriptInterface.listener.onRestorePurchases();
    }

    @JavascriptInterface
    public final void postMessage(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        try {
            JSONObject message = new JSONObject(json);
            // A missing "name" key throws JSONException, which is caught below. A non-string value
            // fails every comparison and ends up in the warning branch.
            Object name = message.get("name");
            if (Intrinsics.areEqual(name, "did_sign_in")) {
                // Expected shape:
                // {"name":"did_sign_in","payload":{"email":…,"userID":…,"userToken":…}}. All three
                // fields are read before posting, so a missing one throws and the listener is
                // never called with partial data.
                JSONObject payload = message.getJSONObject("payload");
                final String email = payload.getString("email");
                final String userId = payload.getString("userID");
                final String userToken = payload.getString("userToken");
                this.handler.post(() -> postMessage$lambda$0(this, email, userId, userToken));
            } else if (Intrinsics.areEqual(name, "purchase_iap")) {
                // Here the payload is the product identifier itself, not an object, e.g.
                // {"name":"purchase_iap","payload":"product-id"}.
                final String productIdentifier = message.getString("payload");
                this.handler.post(() -> postMessage$lambda$1(this, productIdentifier));
            } else if (Intrinsics.areEqual(name, "restore_purchases")) {
                this.handler.post(() -> postMessage$lambda$2(this));
            } else {
                Log.warn("Cannot handle JSON: ".concat(json));
            }
        } catch (JSONException e) {
            Log.error(e);
        }
    }
}
