/*
 * Opens a URL carried in an intent in the external browser. It prefers "external_browser_url" and
 * falls back to "unhandled-universal-link".
 */
package fi.selbenix.maggio.library.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fi.selbenix.common.CommonIntentLauncher;

import kotlin.jvm.internal.Intrinsics;

final class IntentUrlOpener {

    private final Context context;

    public IntentUrlOpener(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final boolean intentContainsExternalUrl(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        // Returns true when either key is present, whatever the type of its value.
        if (extras == null || !extras.containsKey("external_browser_url")) {
            Bundle fallbackExtras = intent.getExtras();
            if (fallbackExtras == null || !fallbackExtras.containsKey("unhandled-universal-link")) {
                return false;
            }
        }
        return true;
    }

    public final void openExternalUrlFromIntent(Intent intent) {
        String universalLink;
        String browserUrl;
        Intrinsics.checkNotNullParameter(intent, "intent");
        String url = null;
        Bundle extras = intent.getExtras();
        // With both extras set, the browser URL wins. With only the universal link set, that one
        // is opened. With neither present as a string, the method returns without opening
        // anything.
        if (extras == null || (browserUrl = extras.getString("external_browser_url")) == null) {
            Bundle fallbackExtras = intent.getExtras();
            if (fallbackExtras == null || (universalLink = fallbackExtras.getString("unhandled-universal-link")) == null) {
                // Here url is still null, so this leaves universalLink null and the check below
                // returns.
                universalLink = url;
            } else {
                url = universalLink;
            }
            if (universalLink == null) {
                return;
            }
        } else {
            url = browserUrl;
        }
        // The stored context is used for the launch, so it must be able to start an activity.
        CommonIntentLauncher.openUrlInExternalBrowser(url, this.context);
    }
}
