/*
 * Image crop shapes for news items. Gson maps the JSON value "circle" to CIRCLE.
 */
package fi.selbenix.maggio.library.news;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum NewsImageCrop {
    @SerializedName("circle")
    CIRCLE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
