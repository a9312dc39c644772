/*
 * Pulls a section asset name out of an intent's extras and hands it to the callback supplied by
 * the caller.
 */
package fi.selbenix.maggio.library.notifications;

import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

final class IntentSectionAssetOpener {

    private final Function1 callback;

    public IntentSectionAssetOpener(Function1 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
    }

    public final boolean intentContainsSectionAsset(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        // Only the key's presence is checked. A value stored under this key that is not a string
        // makes this return true, yet openSectionAsset then does nothing.
        return extras != null && extras.containsKey("section-asset-name");
    }

    public final void openSectionAsset(Intent intent) {
        String assetName;
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras != null && (assetName = extras.getString("section-asset-name")) != null) {
            // The callback receives the asset name as a String.
            this.callback.invoke(assetName);
        }
    }
}
