/*
 * Font style read from JSON as "normal" or "italic" through SerializedName; getEntries returns the
 * list built once from values() in the static block.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FontStyle {
    @SerializedName("normal")
    NORMAL,
    @SerializedName("italic")
    ITALIC;

    private static final EnumEntries $ENTRIES;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    static {
        FontStyle[] constants = values();
        $ENTRIES = EnumEntriesKt.enumEntries(constants);
    }
}
