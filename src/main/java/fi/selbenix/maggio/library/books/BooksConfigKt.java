/*
 * Maps a tab identifier to a library tab: only "front_page" is recognised, giving FEATURED, and
 * anything else gives null.
 */
package fi.selbenix.maggio.library.books;

import fi.selbenix.booklibraryui.Tab;

import kotlin.jvm.internal.Intrinsics;

public final class BooksConfigKt {
    public static final Tab tabFromIdentifier(String tabIdentifier) {
        Intrinsics.checkNotNullParameter(tabIdentifier, "tabIdentifier");
        return Intrinsics.areEqual(tabIdentifier, "front_page") ? Tab.FEATURED : null;
    }
}
