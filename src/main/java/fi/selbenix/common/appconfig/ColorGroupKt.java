/*
 * Normalizes hex color strings written without a leading '#' into the "#RRGGBB" or "#AARRGGBB"
 * forms that Color.parseColor accepts, with opaque black as a fallback.
 */
package fi.selbenix.common.appconfig;

import com.google.gson.JsonObject;

import fi.selbenix.common.Log;

import kotlin.jvm.internal.Intrinsics;

public final class ColorGroupKt {
    public static final String getColorString(String colorString) {
        Intrinsics.checkNotNullParameter(colorString, "colorString");
        int length = colorString.length();
        // Six characters are taken as RRGGBB and only get the '#' prefix.
        if (length == 6) {
            return "#" + colorString;
        } else if (length != 8) {
            Log.warn("color not supported = ".concat(colorString));
            return "#000000";
        } else {
            // Moves the trailing two characters to the front (RRGGBBAA -> AARRGGBB)
            int alphaStart = length - 2;
            // For example, "11223380" becomes "#80112233".
            return "#" + colorString.subSequence(alphaStart, length) + colorString.subSequence(0, alphaStart);
        }
    }

    public static final String getColorString(String key, JsonObject jsonObject) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        // A missing key makes get return null, so this line throws NullPointerException.
        String asString = jsonObject.get(key).getAsString();
        Intrinsics.checkNotNull(asString);
        return getColorString(asString);
    }
}
