/*
 * Size units written in JSON as "pt", "px" and "sp" through SerializedName;
 * ParsedPaddingDeserializer reads its "u" field into one of these.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SizeUnit {
    @SerializedName("pt")
    PT,
    @SerializedName("px")
    PX,
    @SerializedName("sp")
    SP;

    private static final EnumEntries $ENTRIES;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    static {
        SizeUnit[] constants = values();
        $ENTRIES = EnumEntriesKt.enumEntries(constants);
    }
}
