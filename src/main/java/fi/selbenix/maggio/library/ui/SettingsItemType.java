/*
 * Kinds of settings rows: a toggle, the app version or a button group; getEntries exposes them as
 * a list built once when the class loads.
 */
package fi.selbenix.maggio.library.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SettingsItemType {
  TOGGLE,
  APP_VERSION,
  BUTTON_GROUP;

  private static final EnumEntries $ENTRIES;

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  static {
    $ENTRIES = EnumEntriesKt.enumEntries(values());
  }
}
