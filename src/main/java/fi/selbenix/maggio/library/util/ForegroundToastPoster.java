/*
 * Shows a Toast with the given text and duration, but only while the shared ApplicationLifecycle
 * reports that the app is not in the background.
 */
package fi.selbenix.maggio.library.util;

import android.content.Context;
import android.widget.Toast;

import fi.selbenix.common.ApplicationLifecycle;

import kotlin.jvm.internal.Intrinsics;

public final class ForegroundToastPoster {
    private final ApplicationLifecycle applicationLifecycle;
    private final Context context;

    public ForegroundToastPoster(Context context, ApplicationLifecycle applicationLifecycle) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(applicationLifecycle, "applicationLifecycle");
        this.context = context;
        this.applicationLifecycle = applicationLifecycle;
    }

    public final void post(String text, int duration) {
        Intrinsics.checkNotNullParameter(text, "text");
        // While the app is in the background the message is dropped, not queued, so it never
        // appears later.
        if (this.applicationLifecycle.getAppInBackground()) {
            return;
        }
        Toast.makeText(this.context, text, duration).show();
    }
}
