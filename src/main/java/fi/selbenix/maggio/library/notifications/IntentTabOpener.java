/*
 * Reads a tab id from an intent's extras and passes it to the callback supplied by the caller.
 */
package fi.selbenix.maggio.library.notifications;

import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

final class IntentTabOpener {

    private final Function1 callback;

    public IntentTabOpener(Function1 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
    }

    public final boolean checkTabIdFromIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        // Presence only: a non-string value under "tab-id" passes this check, but
        // openTabFromIntent then skips it.
        return extras != null && extras.containsKey("tab-id");
    }

    public final void openTabFromIntent(Intent intent) {
        String tabId;
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras != null && (tabId = extras.getString("tab-id")) != null) {
            this.callback.invoke(tabId);
        }
    }
}
