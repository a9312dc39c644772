/*
 * Gradient kind with the single JSON value "linear"; getEntries returns the list built once from
 * values() in the static block.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GradientKind {
    @SerializedName("linear")
    LINEAR;

    private static final EnumEntries $ENTRIES;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    static {
        GradientKind[] constants = values();
        $ENTRIES = EnumEntriesKt.enumEntries(constants);
    }
}
