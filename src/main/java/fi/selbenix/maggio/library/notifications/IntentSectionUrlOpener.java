/*
 * Extracts a parsed section front URL from an intent's extras and passes it to the caller's
 * callback. The extraction uses whichever getParcelable form the running Android version offers.
 */
package fi.selbenix.maggio.library.notifications;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;


import fi.selbenix.maggio.library.util.UniversalLinkParserResult;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

final class IntentSectionUrlOpener {

    private final Function1 callback;

    public IntentSectionUrlOpener(Function1 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
    }

    public final boolean checkSectionUrlFromIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        // This is a presence check only. A value of another type still returns true here, but open
        // then ignores it.
        return extras != null && extras.containsKey("section-url-data");
    }

    public final void openSectionUrlFromIntent(Intent intent) {
        UniversalLinkParserResult.SectionFrontUrl sectionFrontUrl;
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Below API 33, only the untyped getParcelable exists, so a wrong type is filtered out
            // with instanceof. From API 33, the typed overload returns null on a type mismatch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Parcelable parcelable = extras.getParcelable("section-url-data");
                if (!(parcelable instanceof UniversalLinkParserResult.SectionFrontUrl)) {
                    parcelable = null;
                }
                sectionFrontUrl = (UniversalLinkParserResult.SectionFrontUrl) parcelable;
            } else {
                sectionFrontUrl = extras.getParcelable("section-url-data", UniversalLinkParserResult.SectionFrontUrl.class);
            }
            // A missing or mistyped value ends silently, without calling the callback.
            if (sectionFrontUrl != null) {
                this.callback.invoke(sectionFrontUrl);
            }
        }
    }
}
