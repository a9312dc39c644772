package fi.selbenix.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import kotlin.ResultKt;

public final class DarkModeKt {
    /**
     * Returns false when resources or configuration is null, and when the night bits hold any
     * value other than 32, such as undefined or off.
     */
    public static final boolean isDarkModeEnabled(Context context) {
        ResultKt.checkNotNullParameter(context, "context");
        Resources resources = context.getResources();
        Configuration configuration;
        // 48 masks the night bits of uiMode; 32 means night mode is on.
        Integer nightMode = (resources == null || (configuration = resources.getConfiguration()) == null) ? null : Integer.valueOf(configuration.uiMode & 48);
        if (nightMode == null || nightMode.intValue() != 32) {
            if (nightMode != null) {
                nightMode.intValue();
            }
            return false;
        }
        return true;
    }
}
