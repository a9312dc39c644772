/*
 * Single-constant alignment with no SerializedName; GsonSetupKt registers a dedicated
 * FlowAlignmentDeserializer for this type.
 */
package fi.selbenix.common.appconfig.n3k;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FlowAlignment {
    CENTER;

    private static final EnumEntries $ENTRIES;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    static {
        FlowAlignment[] constants = values();
        $ENTRIES = EnumEntriesKt.enumEntries(constants);
    }
}
