/*
 * Parses hex color strings written without a leading '#' into Color values whose channels are
 * scaled to 0..1. parseColor picks a parser by length. The 3- and 4-digit forms use one digit per
 * channel and the 6- and 8-digit forms use two; the 4- and 8-digit forms carry alpha last, and the
 * others use alpha 1. Each parser logs a warning and returns null instead of throwing when the
 * length is wrong or Integer.parseInt rejects a digit group.
 */
package fi.selbenix.maggio.library.n3k;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Log;
import fi.selbenix.common.appconfig.n3k.Color;

import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class ColorParseKt {

    @Nullable
    public static Color parse3Color(@NonNull String input) {
        try {
            // Thrown only to reach the catch below, so a direct caller with a wrong length also
            // gets null plus a log entry.
            if (input.length() != 3) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            int red = Integer.parseInt(StringsKt.substring(input, new IntRange(0, 0)), 16);
            int green = Integer.parseInt(StringsKt.substring(input, new IntRange(1, 1)), 16);
            int blue = Integer.parseInt(StringsKt.substring(input, new IntRange(2, 2)), 16);
            // A single digit d expands to d*16+d before dividing by 255, e.g. "f" gives 255 and
            // 1.0, and "8" gives 136, about 0.533.
            return new Color(((double) red * 16 + ((double) red)) / 0xFF, ((double) green * 16 + ((double) green)) / 0xFF, ((double) blue * 16 + ((double) blue)) / 0xFF, 1);
        } catch (Exception e) {
            Log.warn("Failed to parse color input", e);
            return null;
        }
    }

    @Nullable
    public static Color parse4Color(@NonNull String input) {
        try {
            if (input.length() != 4) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            int red = Integer.parseInt(StringsKt.substring(input, new IntRange(0, 0)), 16);
            int green = Integer.parseInt(StringsKt.substring(input, new IntRange(1, 1)), 16);
            int blue = Integer.parseInt(StringsKt.substring(input, new IntRange(2, 2)), 16);
            int alpha = Integer.parseInt(StringsKt.substring(input, new IntRange(3, 3)), 16);
            // Alpha uses the same one-digit expansion, e.g. "f08c" has alpha c, giving 204/255 =
            // 0.8.
            return new Color(((double) red * 16.0f + (double) red) / 0xFF, ((double) green * 16.0f + (double) green) / 0xFF, ((double) blue * 16.0f + (double) blue) / 0xFF, ((double) alpha * 16.0f + (double) alpha) / 0xFF);
        } catch (Exception e) {
            Log.warn("Failed to parse color input", e);
            return null;
        }
    }

    @Nullable
    public static Color parse6Color(@NonNull  String input) {
        try {
            if (input.length() != 6) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // IntRange bounds are inclusive, so (0, 1) takes the first two characters; e.g.
            // "ff8000" gives red 1.0, green 128/255 (about 0.502) and blue 0.
            int red = Integer.parseInt(StringsKt.substring(input, new IntRange(0, 1)), 16);
            int green = Integer.parseInt(StringsKt.substring(input, new IntRange(2, 3)), 16);
            int blue = Integer.parseInt(StringsKt.substring(input, new IntRange(4, 5)), 16);
            return new Color((double) red / 0xFF, (double) green / 0xFF, (double) blue / 0xFF, 1);
        } catch (Exception e) {
            Log.warn("Failed to parse color input", e);
            return null;
        }
    }

    @Nullable
    public static Color parse8Color(@NonNull  String input) {
        try {
            if (input.length() != 8) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            int red = Integer.parseInt(StringsKt.substring(input, new IntRange(0, 1)), 16);
            int green = Integer.parseInt(StringsKt.substring(input, new IntRange(2, 3)), 16);
            int blue = Integer.parseInt(StringsKt.substring(input, new IntRange(4, 5)), 16);
            // The last pair is alpha, e.g. "80" gives 128/255, about 0.502.
            int alpha = Integer.parseInt(StringsKt.substring(input, new IntRange(6, 7)), 16);
            return new Color((double) red / 0xFF, (double) green / 0xFF, (double) blue / 0xFF, (double) alpha / 0xFF);
        } catch (Exception e) {
            Log.warn("Failed to parse color input", e);
            return null;
        }
    }


    /**
     * Parse the hex color without the leading '#'
     */
    @Nullable
    public static Color parseColor(@NonNull String input) {
        // Any other length, including an empty string, returns null without logging.
        int length = input.length();
        if (length == 3) {
            return parse3Color(input);
        } else if (length == 4) {
            return parse4Color(input);
        } else if (length == 6) {
            return parse6Color(input);
        } else if (length == 8) {
            return parse8Color(input);
        } else {
            // invalid length
            return null;
        }
    }
}
