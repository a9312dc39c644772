/*
 * Two float sides, written in JSON as "l" and "r" through SerializedName; getEntries returns the
 * list built once from values() in the static block.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FloatSide {
    @SerializedName("l")
    LEFT,
    @SerializedName("r")
    RIGHT;

    private static final EnumEntries $ENTRIES;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    static {
        FloatSide[] constants = values();
        $ENTRIES = EnumEntriesKt.enumEntries(constants);
    }
}
