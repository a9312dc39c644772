package fi.selbenix.maggio.library.event;

import kotlin.enums.EnumEntriesKt;


import kotlin.enums.EnumEntries;

/**
 * Gesture that opened a section front. The value is the string sent as the "Gesture" event
 * attribute.
 */
public enum Gesture {
    LEFT_SWIPE("leftswipe"),
    RIGHT_SWIPE("rightswipe"),
    TAP("tap"),
    NONE("none");
    
    private static final EnumEntries $ENTRIES;
    private final String value;

    static {
        $ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    private Gesture(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }
}
