/*
 * Lists the two ad placement modes, and exposes their values through a cached EnumEntries list.
 */
package fi.selbenix.editions.internal.ads;

import kotlin.enums.EnumEntries;

import org.jetbrains.annotations.NotNull;

public enum EpaperAdPlacementMode {
    PREPLACED,

    DYNAMIC;

    @NotNull
    public static EnumEntries<EpaperAdPlacementMode> getEntries() {
        return ENTRIES;
    }

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
