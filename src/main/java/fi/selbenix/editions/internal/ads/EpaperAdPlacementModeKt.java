/*
 * Parses a placement mode string into EpaperAdPlacementMode without regard to case.
 */
package fi.selbenix.editions.internal.ads;

import fi.selbenix.common.Log;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EpaperAdPlacementModeKt {
    @NotNull
    public static final EpaperAdPlacementMode getEpaperAdPlacementMode(@Nullable String placementMode) {
        if (placementMode != null) {
            try {
                // Uppercasing with Locale.ROOT makes "dynamic" match DYNAMIC. An unknown name
                // makes valueOf throw, gets logged and falls through to PREPLACED, as null does.
                return EpaperAdPlacementMode.valueOf(placementMode.toUpperCase(Locale.ROOT));
            } catch (Exception e) {
                Log.info("Unsupported ad placement mode " + placementMode);
            }
        }
        return EpaperAdPlacementMode.PREPLACED;
    }
}
