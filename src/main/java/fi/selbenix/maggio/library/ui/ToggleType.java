/*
 * Kinds of settings toggles, zoom adjustment and storage selection, with getEntries listing both
 * in declaration order.
 */
package fi.selbenix.maggio.library.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ToggleType {
  ZOOM_ADJUST,
  STORAGE_SELECTION;

  private static final EnumEntries $ENTRIES;

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  static {
    $ENTRIES = EnumEntriesKt.enumEntries(values());
  }
}
