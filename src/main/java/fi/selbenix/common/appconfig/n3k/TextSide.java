/*
 * Three horizontal sides with no SerializedName; TextAlignment.getSide produces them, mapping both
 * centered and justified text to CENTER.
 */
package fi.selbenix.common.appconfig.n3k;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TextSide {
    LEFT,
    RIGHT,
    CENTER;

    private static final EnumEntries $ENTRIES;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    static {
        TextSide[] constants = values();
        $ENTRIES = EnumEntriesKt.enumEntries(constants);
    }
}
