/*
 * Holds format strings that Gson reads from the JSON keys "other" and "one", and picks one of them
 * by count.
 */
package fi.selbenix.maggio.library.util;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;


public final class PluralFormatString {
    @SerializedName("other")
    private final String otherFormat;
    @SerializedName("one")
    private final String oneFormat;

    public PluralFormatString(String otherFormat, String oneFormat) {
        Intrinsics.checkNotNullParameter(otherFormat, "otherFormat");
        this.otherFormat = otherFormat;
        this.oneFormat = oneFormat;
    }

    public final String formattedForCount(int count) {
        String oneFormat = this.oneFormat;
        // The one format is used only for a count of exactly 1 and only when it is present; count
        // 1 with no one format falls back to other. Locale.ROOT keeps number formatting the same
        // in every locale.
        if (count == 1 && oneFormat != null) {
            return String.format(Locale.ROOT, oneFormat, count);
        }
        return String.format(Locale.ROOT, this.otherFormat, count);
    }
}
