/*
 * Named analytics events, each paired with a fixed text label that getId returns, such as "Opened
 * issue" for EVENT_DID_BEGIN_READING.
 */
package fi.selbenix.editions;

import kotlin.enums.EnumEntries;

public enum AnalyticsEventId {
    EVENT_DID_BEGIN_READING("Opened issue"),
    EVENT_DID_NAVIGATE_TO_PAGE("Did navigate to page"),
    EVENT_DID_NAVIGATE_TO_PAGE_GRID_VIEW("Did navigate to page grid view"),
    EVENT_DID_ROTATE_TO_ORIENTATION("Did rotate to orientation"),
    EVENT_DID_OPEN_TOC_LIST("Did open TOC list"),
    EVENT_DID_CLOSE_TOC_LIST("Did close TOC list"),
    EVENT_DID_OPEN_LINK("Page did open link"),
    EVENT_DID_DESTROY_READING_ACTIVITY("Did destroy reading activity"),
    EVENT_DID_START_FILLING_CROSSWORD("Did start filling crossword");

    /**
     * Built once from values(), so getEntries returns the same Kotlin EnumEntries list, in
     * declaration order, on every call.
     */
    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    private final String id;

    AnalyticsEventId(String id) {
        this.id = id;
    }

    public static EnumEntries<AnalyticsEventId> getEntries() {
        return ENTRIES;
    }

    public final String getId() {
        return this.id;
    }
}
