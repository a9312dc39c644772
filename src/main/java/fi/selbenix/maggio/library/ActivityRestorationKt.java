/*
 * Restarts the launch flow unless the activity is starting fresh, with no saved state, while
 * MaggioStandalone reports OK.
 */
package fi.selbenix.maggio.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fi.selbenix.maggio.library.ui.LaunchActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityRestorationKt {
    public static final void startLaunchActivityIfNeeded(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // A non-null bundle means the activity is being recreated, so it goes back through
        // LaunchActivity even when the state is OK.
        if (bundle == null && MaggioStandalone.INSTANCE.getState() == AppState.OK) {
            return;
        }
        Intent intent = new Intent(activity, LaunchActivity.class);
        // NEW_TASK together with CLEAR_TASK replaces the whole task with LaunchActivity; finish
        // then also closes the calling activity.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
