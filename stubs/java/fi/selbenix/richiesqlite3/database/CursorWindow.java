/*
 * Stand-in for the bundled SQLite build's cursor window (fi.selbenix.richiesqlite3), which cannot
 * be had: Android's own CursorWindow under the bundled name.
 */
package fi.selbenix.richiesqlite3.database;

public class CursorWindow extends android.database.CursorWindow {
  public CursorWindow(String name, long windowSizeBytes) {
    super(name, windowSizeBytes);
  }
}
